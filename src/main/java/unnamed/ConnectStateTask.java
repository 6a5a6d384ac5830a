/*
 * Decode thread, at the start of a session: unless the stream is kept, the decoder and parameter
 * sets go and decoding waits for a keyframe.
 */
package unnamed;

public final class ConnectStateTask implements Runnable {
    public final boolean preserve;

    public ConnectStateTask(boolean preserve) {
        this.preserve = preserve;
    }

    @Override
    public void run() {
        if (preserve) return;
        VideoStreamClient.resetDecoder();
        VideoStreamClient.spsBytes = null;
        VideoStreamClient.ppsBytes = null;
        VideoStreamClient.awaitingKeyFrame = true;
    }
}
