/*
 * Scheduler: when the session has neither a LAN link nor a relay socket, opens the relay. Kind 0
 * is the timer (fallback or relay reconnect); kind 1 follows the last failed LAN attempt and ends
 * the session when there is no relay.
 */
package unnamed;

public final class FallbackConnectTask implements Runnable {
    public final int kind;
    public final long sessionId;
    public final String relayUrl;

    public FallbackConnectTask(int kind, long sessionId, String relayUrl) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.relayUrl = relayUrl;
    }

    @Override
    public void run() {
        if (VideoStreamClient.sessionId.get() != sessionId) return;
        if (VideoStreamClient.lanSocket != null || VideoStreamClient.webSocket != null) return;
        if (relayUrl != null) {
            VideoStreamClient.reconnectRelay(sessionId, relayUrl);
        } else if (kind == 1) {
            VideoStreamClient.setConnectionState(ConnectionState.DISCONNECTED, "No LAN host answered.");
        }
    }
}
