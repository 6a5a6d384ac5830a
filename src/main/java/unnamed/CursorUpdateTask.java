/*
 * Scheduler: sends the local cursor position as [17, x f32, y f32], at most one message every
 * 16 ms; later positions within that time replace the pending one. Nothing is sent until a link
 * is up, when flushPending sends the pending position.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class CursorUpdateTask implements Runnable {
    public final float x;
    public final float y;

    public CursorUpdateTask(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        VideoStreamClient.pendingCursorX = x;
        VideoStreamClient.pendingCursorY = y;
        VideoStreamClient.cursorPending = true;
        if (VideoStreamClient.cursorTask != null) return;
        long wait = VideoStreamClient.lastCursorSendTime + 16L - System.currentTimeMillis();
        if (wait > 0L) {
            VideoStreamClient.cursorTask = VideoStreamClient.scheduler.schedule(
                    CursorUpdateTask::send, wait, TimeUnit.MILLISECONDS);
        } else {
            send();
        }
    }

    public static void send() {
        VideoStreamClient.cursorTask = null;
        if (!VideoStreamClient.cursorPending || VideoStreamClient.connectionState.ordinal() < 2) return;
        VideoStreamClient.cursorPending = false;
        VideoStreamClient.cursorSent = true;
        VideoStreamClient.lastCursorSendTime = System.currentTimeMillis();
        byte[] bytes = new byte[9];
        bytes[0] = 17;
        ByteUtils.writeInt(bytes, 1, Float.floatToRawIntBits(VideoStreamClient.pendingCursorX));
        ByteUtils.writeInt(bytes, 5, Float.floatToRawIntBits(VideoStreamClient.pendingCursorY));
        VideoStreamClient.sendBytes(true, bytes);
    }
}
