/* Describes one annotation: its type, flags and arguments. */
package unnamed;

import java.util.Map;

public final class AnnotationDescriptor {
    public final Class<?> type;
    public final int flags;
    public final Map<?, ?> arguments;

    public AnnotationDescriptor(Class<?> type, int flags, Map<?, ?> arguments) {
        this.type = type;
        this.flags = flags;
        this.arguments = arguments;
    }
}
