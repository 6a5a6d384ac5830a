/* Small helpers shared by several classes. */
package unnamed;

import java.util.NoSuchElementException;

public final class CommonUtils {
    /** The exception for a search that found nothing; the caller throws it. */
    public static RuntimeException noSuchElement(String message) {
        return new NoSuchElementException(message);
    }
}
