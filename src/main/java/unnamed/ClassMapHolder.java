/*
 * Stores the map ClassMaps.forClass returns for a class, and the getClass() call rejects a null
 * class.
 */
package unnamed;

import java.util.Map;

public final class ClassMapHolder {
    public final Map typeMap;

    public ClassMapHolder(Class type) {
        type.getClass();
        this.typeMap = ClassMaps.forClass(type);
    }
}
