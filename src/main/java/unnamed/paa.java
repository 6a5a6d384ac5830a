/*
 * Base of the app's iterators; kind tells which iterator a subclass is.
 */
package unnamed;

import java.util.Iterator;

public abstract class paa implements Iterator {
    public final int kind;

    public paa(int kind) {
        this.kind = kind;
    }
}
