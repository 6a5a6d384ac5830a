/*
 * Main thread: gives a new video size (kind 2 new decoder, 0 size change) to the screen view and
 * the decoder listener.
 */
package unnamed;

import com.ixdafen.beldaza.remotescreen.BeldazaRemoteScreenView;

public final class ResolutionTask implements Runnable {
    public final int width;
    public final int height;
    public final int kind;

    public ResolutionTask(int width, int height, int kind) {
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public void run() {
        BeldazaRemoteScreenView sv = VideoStreamClient.screenView;
        if (sv != null) sv.setVideoSize(width, height);
        DecoderListener listener = VideoStreamClient.decoderListener;
        if (listener != null) listener.onVideoSize(width, height);
    }
}
