/*
 * Scheduler: a scroll delta, sent as a type 18 pointer state with buttons 4 and modifiers
 * (momentumPhase << 4 | phase). Forced (move) deltas of one phase add up and go out 16 ms later;
 * phase changes go out at once.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class PointerScrollTask implements Runnable {
    public final float x;
    public final float y;
    public final float dx;
    public final float dy;
    public final int phase;
    public final int momentumPhase;
    public final boolean force;

    public PointerScrollTask(float x, float y, float dx, float dy, int phase, int momentumPhase,
                             boolean force) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.phase = phase;
        this.momentumPhase = momentumPhase;
        this.force = force;
    }

    @Override
    public void run() {
        int code = momentumPhase << 4 | phase;
        if (VideoStreamClient.scrollDirty && VideoStreamClient.pendingModifiers != code) {
            VideoStreamClient.flushPointer(true);
        }
        VideoStreamClient.pendingButtons = 4;
        VideoStreamClient.pendingModifiers = code;
        VideoStreamClient.pointerX = x;
        VideoStreamClient.pointerY = y;
        VideoStreamClient.pendingWheelX += dx;
        VideoStreamClient.pendingWheelY += dy;
        VideoStreamClient.pointerDirty = true;
        if (!force) {
            VideoStreamClient.flushPointer(false);
        } else if (VideoStreamClient.scrollTask == null) {
            VideoStreamClient.scrollDirty = true;
            VideoStreamClient.scrollTask = VideoStreamClient.scheduler.schedule(
                    () -> VideoStreamClient.flushPointer(true), 16L, TimeUnit.MILLISECONDS);
        }
    }
}
