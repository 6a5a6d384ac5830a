/*
 * An image resource in active use; memoryCacheable tells whether it may go to the memory cache.
 */
package unnamed;

public class ActiveImageResource {
    public boolean memoryCacheable;

    public ActiveImageResource(boolean memoryCacheable) {
        this.memoryCacheable = memoryCacheable;
    }
}
