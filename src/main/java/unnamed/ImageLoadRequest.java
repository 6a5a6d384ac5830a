/*
 * An image request that tells whether it is complete or cleared; clear() stops it and begin()
 * begins it.
 */
package unnamed;

public interface ImageLoadRequest {
    boolean isComplete();

    boolean isCleared();

    void clear();

    void begin();
}
