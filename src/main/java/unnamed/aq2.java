/*
 * An image resource in active use; u tells whether it may go to the memory cache.
 */
package unnamed;

public class aq2 {
    public boolean u;

    public aq2(boolean memoryCacheable) {
        this.u = memoryCacheable;
    }
}
