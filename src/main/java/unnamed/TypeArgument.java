/* Describes a type: its class, whether it is nullable, its type arguments and, for records, their descriptor. */
package unnamed;

import java.util.List;

public final class TypeArgument {
    public final Class<?> type;
    public final boolean nullable;
    public final List<TypeArgument> arguments;
    public final ClassDescriptor descriptor;

    public TypeArgument(Class<?> type, boolean nullable, List<TypeArgument> arguments, ClassDescriptor descriptor) {
        this.type = type;
        this.nullable = nullable;
        this.arguments = arguments;
        this.descriptor = descriptor;
    }
}
