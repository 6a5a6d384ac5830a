/* Descriptor of EnterTransitionRecord; none of its properties is used here. */
package unnamed;

import expo.modules.ui.EnterTransitionRecord;

public final class EnterTransitionRecordMapping {
    public static final ClassDescriptor definition = new ClassDescriptor(EnterTransitionRecord.class,
            EmptyDescriptorArrays.NO_ANNOTATIONS, new PropertyDescriptor[0], EmptyDescriptorArrays.NO_FUNCTIONS);
}
