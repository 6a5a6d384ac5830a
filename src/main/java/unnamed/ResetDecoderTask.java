/*
 * Kind 5 (decode thread): resets the decoder and releases the waiting latch. Kind 2 (scheduler):
 * sends a trackpad gesture or shortcut to the peer as [20, gesture value].
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class ResetDecoderTask implements Runnable {
    public final int kind;
    public final Object arg;

    public ResetDecoderTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 5) {
            VideoStreamClient.resetDecoder();
            ((CountDownLatch) arg).countDown();
        } else {
            VideoStreamClient.sendBytes(false, new byte[]{20, (byte) ((GestureType) arg).getValue()});
        }
    }
}
