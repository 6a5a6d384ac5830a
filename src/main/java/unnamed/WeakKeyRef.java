/*
 * Weak reference to an ActiveImageResource, registered with the given queue, that keeps a strong
 * field to its ImageCacheKey so the entry can still be identified after the resource is cleared.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class WeakKeyRef extends WeakReference {
    public final ImageCacheKey key;
    public ImageCacheResource value;
    public final boolean retained;

    public WeakKeyRef(ImageCacheKey key, ActiveImageResource resource, ReferenceQueue referenceQueue) {
        super(resource, referenceQueue);
        ArgumentChecks.checkNotNull("Argument must not be null", key);
        this.key = key;
        boolean isRetained = resource.memoryCacheable;
        // value always starts null, and retained copies the resource's memoryCacheable flag at
        // construction, so later changes to memoryCacheable are not seen.
        this.value = null;
        this.retained = isRetained;
    }
}
