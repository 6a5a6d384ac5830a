/*
 * Main thread: shows or hides the remote cursor overlay of the screen view, fading over the given
 * milliseconds (0: at once).
 */
package unnamed;

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteScreenView;

public final class ToggleTask implements Runnable {
    public final boolean enabled;
    public final double value;

    public ToggleTask(boolean enabled, double value) {
        this.enabled = enabled;
        this.value = value;
    }

    @Override
    public void run() {
        BeldazaRemoteScreenView sv = VideoStreamClient.screenView;
        if (sv != null) {
            sv.getArrowView().animate().alpha(enabled ? 1f : 0f).setDuration((long) value);
        }
    }
}
