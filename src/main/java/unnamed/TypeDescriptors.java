/*
 * Type descriptors for module definitions, one per class: find gives the one already made, create
 * makes one (the Kotlin class) and keeps it.
 */
package unnamed;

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
}
