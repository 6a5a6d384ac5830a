/*
 * Weak reference to an aq2 resource, registered with the given queue, that keeps a strong field to
 * its uy4 key so the entry can still be identified after the resource is cleared.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class WeakKeyRef extends WeakReference {
    public final uy4 key;
    public s68 value;
    public final boolean retained;

    public WeakKeyRef(uy4 key, aq2 resource, ReferenceQueue referenceQueue) {
        super(resource, referenceQueue);
        pq1.j("Argument must not be null", key);
        this.key = key;
        boolean isRetained = resource.u;
        // value always starts null, and retained copies the resource's u flag at construction, so
        // later changes to u are not seen.
        this.value = null;
        this.retained = isRetained;
    }
}
