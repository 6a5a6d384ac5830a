/* Shared empty descriptor arrays. */
package unnamed;

/**
 * Zero-length arrays hold nothing to change, so one of each can be shared by any number of
 * descriptors.
 */
public final class EmptyDescriptorArrays {
    public static final AnnotationDescriptor[] NO_ANNOTATIONS = new AnnotationDescriptor[0];
    public static final FunctionDescriptor[] NO_FUNCTIONS = new FunctionDescriptor[0];
}
