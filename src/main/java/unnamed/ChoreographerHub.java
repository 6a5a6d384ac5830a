/* Posts frame callbacks to the UI thread's Choreographer; instance is null until initialize. */
package unnamed;

import android.view.Choreographer;

public final class ChoreographerHub {
    public static ChoreographerHub instance;

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new ChoreographerHub();
        }
    }

    public void postFrameCallback(FrameCallbackType type, Choreographer.FrameCallback callback) {
        Choreographer.getInstance().postFrameCallback(callback);
    }
}
