/*
 * When called with connected true, it holds the lock and walks the list
 * ImageLoaderCollections.copyWithoutNulls builds from state.requests. Each task that is neither
 * complete nor cleared is cleared, then added to state.pendingRequests if state.paused is set or
 * run with begin() at once. Calls with false do nothing.
 */
package unnamed;

import java.util.ArrayList;

public final class PendingTaskFlusher implements ConnectivityChangeListener {
    public final ImageRequestManager lock;
    public final ImageRequestTracker state;

    public PendingTaskFlusher(ImageRequestManager lock, ImageRequestTracker state) {
        this.lock = lock;
        this.state = state;
    }

    @Override
    public final void onConnectivityChanged(boolean connected) {
        if (connected) {
            ImageRequestManager lock = this.lock;
            synchronized (lock) {
                ImageRequestTracker state = this.state;
                for (ImageLoadRequest task : (ArrayList<ImageLoadRequest>) ImageLoaderCollections.copyWithoutNulls(state.requests)) {
                    if (task.isComplete() || task.isCleared()) continue;
                    task.clear();
                    if (state.paused) {
                        state.pendingRequests.add(task);
                        continue;
                    }
                    task.begin();
                }
            }
        }
    }
}
