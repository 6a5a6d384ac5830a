/*
 * The stream client's small jobs, picked by index: 6 ends the session and 7 asks the peer for a
 * keyframe (scheduler), 8 moves the cursor overlay and 16 centers the cursor (main), 13 clears the
 * stream state, 14 drains the packet queue and 15 resets the decoder (decode thread).
 */
package unnamed;

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteScreenView;

public final class IndexedRunnable implements Runnable {
    public final int index;

    public IndexedRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 6:
                VideoStreamClient.running = false;
                VideoStreamClient.disconnect(true, true);
                return;
            case 7:
                VideoStreamClient.sendBytes(false, new byte[]{22});
                return;
            case 8: {
                BeldazaRemoteScreenView sv = VideoStreamClient.screenView;
                if (sv != null) {
                    sv.updateCursor(VideoStreamClient.cursorX, VideoStreamClient.cursorY,
                            VideoStreamClient.cursorShape);
                }
                return;
            }
            case 16:
                VideoStreamClient.setCursorPosition(0.5f, 0.5f);
                return;
            case 13:
                VideoStreamClient.resetDecoder();
                VideoStreamClient.spsBytes = null;
                VideoStreamClient.ppsBytes = null;
                VideoStreamClient.awaitingKeyFrame = true;
                return;
            case 14:
                synchronized (VideoStreamClient.queueLock) {
                    VideoStreamClient.drainPosted = false;
                }
                VideoStreamClient.drainQueue();
                return;
            case 15:
                VideoStreamClient.resetDecoder();
                return;
            default:
                AssertionHelper.fail();
        }
    }
}
