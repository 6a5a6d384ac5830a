/*
 * Event dispatcher of one React context. It hands each event to its event listeners and posts its
 * frame callback once; from then on the callback tells the batch listeners on every frame.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class BatchEventDispatcher {
    public final BatchEventDispatchCallback frameCallback = new BatchEventDispatchCallback(this);
    public final CopyOnWriteArrayList<BatchDispatchListener> batchListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Consumer<InsetsChangeEvent>> eventListeners = new CopyOnWriteArrayList<>();

    public void dispatchEvent(InsetsChangeEvent event) {
        for (Consumer<InsetsChangeEvent> listener : eventListeners) {
            listener.accept(event);
        }
        if (!frameCallback.callbackPending) {
            frameCallback.callbackPending = true;
            ChoreographerHub.instance.postFrameCallback(FrameCallbackType.TIMERS_EVENTS, frameCallback);
        }
    }
}
