/*
 * Helpers shared across the app's classes: string building, small map factories and a search's failure.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public final class CommonUtils {
    private CommonUtils() {}

    // Appends the value and the tail, then returns the whole text.
    public static String finishString(StringBuilder sb, boolean value, String tail) {
        sb.append(value);
        sb.append(tail);
        return sb.toString();
    }

    public static StringBuilder concatBuilder(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        sb.append(third);
        return sb;
    }

    // A new map holding one annotation, keyed by its type.
    public static HashMap annotationMap(Class type, Object annotation) {
        HashMap map = new HashMap();
        map.put(type, annotation);
        return map;
    }

    public static Map unmodifiable(Map map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }

    /** The exception for a search that found nothing; the caller throws it. */
    public static RuntimeException noSuchElement(String message) {
        return new NoSuchElementException(message);
    }
}
