/*
 * When called with active true, it holds the lock and walks the list ifa.K builds from state.w.
 * Each task for which neither c() nor j() holds is cleared, then added to state.x if state.v is
 * set or run with k() at once. Calls with false do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class PendingTaskFlusher implements je1 {
    public final n58 lock;
    public final iw8 state;

    public PendingTaskFlusher(n58 lock, iw8 state) {
        this.lock = lock;
        this.state = state;
    }

    @Override
    public final void a(boolean active) {
        if (active) {
            n58 lock = this.lock;
            synchronized (lock) {
                iw8 state = this.state;
                for (b58 task : (ArrayList<b58>) ifa.K((Set) state.w)) {
                    if (task.c() || task.j()) continue;
                    task.clear();
                    if (state.v) {
                        ((HashSet) state.x).add(task);
                        continue;
                    }
                    task.k();
                }
            }
        }
    }
}
