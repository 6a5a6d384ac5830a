/*
 * Main thread: applies the peer's cursor shape and, unless the user moved the cursor in the last
 * 250 ms, the peer's cursor position, then updates the overlay.
 */
package unnamed;

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteScreenView;

public final class CursorShapeTask implements Runnable {
    public final float x;
    public final float y;
    public final int kind;
    public final CursorShape shape;

    public CursorShapeTask(float x, float y, int kind, CursorShape shape) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.shape = shape;
    }

    @Override
    public void run() {
        VideoStreamClient.cursorShape = shape;
        if (System.currentTimeMillis() - VideoStreamClient.lastCursorUpdateTime > 250L) {
            VideoStreamClient.cursorX = MathUtils.clamp(x, 0f, 1f);
            VideoStreamClient.cursorY = MathUtils.clamp(y, 0f, 1f);
        }
        BeldazaRemoteScreenView sv = VideoStreamClient.screenView;
        if (sv != null) {
            sv.updateCursor(VideoStreamClient.cursorX, VideoStreamClient.cursorY, shape);
        }
    }
}
