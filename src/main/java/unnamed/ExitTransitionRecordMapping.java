/* Descriptor of ExitTransitionRecord; none of its properties is used here. */
package unnamed;

import expo.modules.ui.ExitTransitionRecord;

public final class ExitTransitionRecordMapping {
    public static final ClassDescriptor definition = new ClassDescriptor(ExitTransitionRecord.class,
            EmptyDescriptorArrays.NO_ANNOTATIONS, new PropertyDescriptor[0], EmptyDescriptorArrays.NO_FUNCTIONS);
}
