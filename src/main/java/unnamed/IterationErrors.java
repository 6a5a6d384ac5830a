/*
 * Errors raised by iterators.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IterationErrors {
    private IterationErrors() {}

    // Called when next() runs past the last element.
    public static void noSuchElement() {
        throw new NoSuchElementException();
    }
}
