/*
 * Base of the app's iterators; kind tells which iterator a subclass is.
 */
package unnamed;

import java.util.Iterator;

public abstract class KindedIterator implements Iterator {
    public final int kind;

    public KindedIterator(int kind) {
        this.kind = kind;
    }
}
