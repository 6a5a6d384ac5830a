/*
 * Type descriptors for module definitions, one per class: find gives the one already made, create
 * makes one (the Kotlin class) and keeps it; the common type arguments and builders for the others.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.JvmClassMappingKt;

public final class TypeDescriptors {
    private static final Map<Class<?>, Object> CREATED = new ConcurrentHashMap<>();

    public static Object find(Class<?> type) {
        return CREATED.get(type);
    }

    public static Object create(Class<?> type, Object arguments) {
        Object descriptor = JvmClassMappingKt.getKotlinClass(type);
        CREATED.put(type, descriptor);
        return descriptor;
    }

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
