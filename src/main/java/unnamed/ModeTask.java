/*
 * Scheduler: asks the peer for a stream mode as [24, mode]: 1 smooth, 2 sharp, 0 any other style
 * (the message code is this app's choice).
 */
package unnamed;

public final class ModeTask implements Runnable {
    public final int mode;

    public ModeTask(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        VideoStreamClient.sendBytes(false, new byte[]{24, (byte) mode});
    }
}
