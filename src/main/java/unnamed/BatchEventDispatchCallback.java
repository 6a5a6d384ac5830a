/*
 * Frame callback run on the UI thread. When delayed is set, it clears callbackPending; otherwise
 * it re-posts the dispatcher's frameCallback for the TIMERS_EVENTS phase. Either way it then tells
 * every batch listener that a batch was dispatched, inside a trace section.
 */
package unnamed;

import android.os.Trace;
import android.view.Choreographer;

import com.facebook.react.bridge.UiThreadUtil;

import java.util.Iterator;

public final class BatchEventDispatchCallback implements Choreographer.FrameCallback {
    /**
     * Volatile, so the false written in doFrame is visible to other threads that read it.
     */
    public volatile boolean callbackPending;
    public boolean delayed;
    public final BatchEventDispatcher dispatcher;

    public BatchEventDispatchCallback(BatchEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        UiThreadUtil.assertOnUiThread();
        if (this.delayed) {
            this.callbackPending = false;
        } else {
            ChoreographerHub choreographer = ChoreographerHub.instance;
            // Without an initialized ChoreographerHub, the assertion is raised and no listener is
            // notified for this frame.
            if (choreographer == null) {
                AssertionHelper.assertionFailed("ReactChoreographer needs to be initialized.");
                return;
            }
            choreographer.postFrameCallback(FrameCallbackType.TIMERS_EVENTS, this.dispatcher.frameCallback);
        }
        Trace.beginSection(ModuleLifecycle.traceSectionName("BatchEventDispatchedListeners"));
        try {
            Iterator it = this.dispatcher.batchListeners.iterator();
            while (it.hasNext()) {
                ((BatchDispatchListener) it.next()).onBatchEventDispatched();
            }
        } finally {
            // Ending the section in finally keeps trace begin and end balanced even if a listener
            // throws.
            Trace.endSection();
        }
    }
}
