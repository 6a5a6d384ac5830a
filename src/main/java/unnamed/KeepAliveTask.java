/*
 * Link health timers of a session. Kind 1 (every 2 s): sends a keep-alive, or refreshes the
 * connection after two went unanswered. Kind 2 (every 0.5 s): asks for a keyframe when video
 * stopped for 2 s. Kind 0 (2.4 s after a refresh, arg = the last echo time before it): no echo
 * since then ends the session.
 */
package unnamed;

public final class KeepAliveTask implements Runnable {
    public final long arg;
    public final int kind;

    public KeepAliveTask(long arg, int kind) {
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        switch (kind) {
            case 1:
                if (VideoStreamClient.sessionId.get() != arg) return;
                if (VideoStreamClient.pendingKeepAlives >= 2) {
                    VideoStreamClient.refreshConnection(arg);
                    return;
                }
                VideoStreamClient.pendingKeepAlives++;
                VideoStreamClient.sendKeepAlive();
                return;
            case 2:
                if (VideoStreamClient.sessionId.get() != arg) return;
                VideoStreamClient.lastStatsTime = now;
                if (VideoStreamClient.receivedPacket && now - VideoStreamClient.lastPacketTime > 2000L) {
                    VideoStreamClient.requestKeyFrameThrottled(2000L);
                }
                return;
            default:
                if (VideoStreamClient.lastKeepAliveTime <= arg) {
                    VideoStreamClient.disconnect(true, true);
                }
        }
    }
}
