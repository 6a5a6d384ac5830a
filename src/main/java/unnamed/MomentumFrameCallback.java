/*
 * Choreographer frames of a trackpad's scroll momentum: each frame sends the velocity times the
 * frame time as a momentum scroll (phase 1 the first, 2 later) and decays the velocity; below
 * 20 dp/s momentum ends with its closing event.
 */
package unnamed;

import android.view.Choreographer;

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteTrackpadView;

public final class MomentumFrameCallback implements Choreographer.FrameCallback {
    public final BeldazaRemoteTrackpadView view;

    public MomentumFrameCallback(BeldazaRemoteTrackpadView view) {
        this.view = view;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        BeldazaRemoteTrackpadView v = view;
        if (!v.momentumRunning) return;
        long last = v.momentumLastFrameNs;
        v.momentumLastFrameNs = frameTimeNanos;
        if (last != 0L) {
            float dt = MathUtils.clamp((frameTimeNanos - last) / 1e9f, 0.001f, 0.05f);
            if (Math.hypot(v.scrollVelX, v.scrollVelY) < 20.0) {
                v.cancelMomentum(true);
                return;
            }
            VideoStreamClient.sendScrollEvent(v.scrollVelX * dt * 2.15f, 0,
                    v.scrollVelY * dt * 2.15f, v.momentumStarted ? 2 : 1);
            v.momentumStarted = true;
            float decay = (float) Math.exp(-dt / 0.325f);
            v.scrollVelX *= decay;
            v.scrollVelY *= decay;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
