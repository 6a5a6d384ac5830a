/*
 * Tracks image requests: w holds the live ones (weakly), x those waiting while v (paused) is set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class iw8 {
    public final Set w = Collections.newSetFromMap(new WeakHashMap());
    public final HashSet x = new HashSet();
    public boolean v;
}
