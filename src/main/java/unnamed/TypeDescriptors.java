/* Type descriptors: the common ones and builders for the others. */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class TypeDescriptors {
    public static final TypeArgument BOOLEAN = simpleType(Boolean.class, false, null);
    public static final TypeArgument STRING = simpleType(String.class, false, null);
    public static final TypeArgument NULLABLE_STRING = simpleType(String.class, true, null);

    public static TypeArgument genericType(Class<?> type, boolean nullable, List<TypeArgument> arguments) {
        return new TypeArgument(type, nullable, arguments, null);
    }

    public static TypeArgument simpleType(Class<?> type, boolean nullable, ClassDescriptor descriptor) {
        return new TypeArgument(type, nullable, Collections.emptyList(), descriptor);
    }
}
