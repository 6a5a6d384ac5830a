/*
 * One map per class, created on first use and shared after that.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassMaps {
    private static final Map<Class, Map> maps = new ConcurrentHashMap<>();

    private ClassMaps() {}

    public static Map forClass(Class type) {
        return maps.computeIfAbsent(type, key -> new ConcurrentHashMap());
    }
}
