/*
 * Callbacks of one relay WebSocket; one binary message is one packet. Open makes the relay the
 * session's link unless a LAN socket won; a close or failure of the current relay reconnects it
 * while running, else ends the session.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class RelayListener extends WebSocketListener {
    /**
     * Compared with VideoStreamClient.sessionId so that callbacks from an older session's socket
     * are ignored.
     */
    public final long sessionId;
    public final String relayUrl;

    public RelayListener(long sessionId, String relayUrl) {
        this.sessionId = sessionId;
        this.relayUrl = relayUrl;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Moves the work from the OkHttp callback thread onto the client's scheduler.
        VideoStreamClient.scheduler.execute(() -> {
            if (VideoStreamClient.sessionId.get() != sessionId || VideoStreamClient.webSocket != webSocket
                    || VideoStreamClient.lanSocket != null) return;
            VideoStreamClient.setConnectionState(ConnectionState.RELAY, null);
            // A one-byte packet of 22 goes out first, then whatever was queued before the link was
            // up, and only then is the session reported connected.
            VideoStreamClient.sendBytes(false, new byte[]{22});
            VideoStreamClient.flushPending();
            VideoStreamClient.onConnected(sessionId);
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        byte[] packet = bytes.toByteArray();
        if (packet.length == 0) return;
        // Type 1 packets go to enqueuePacket; every other nonempty packet becomes an
        // InboundPacketTask with source 2.
        if (packet[0] == 1) {
            VideoStreamClient.enqueuePacket(sessionId, packet);
        } else {
            VideoStreamClient.scheduler.execute(new InboundPacketTask(sessionId, null, packet, 2));
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the peer's close with a normal close (1000) and handles the loss at once; a
        // later onClosed finds the client's webSocket already cleared and stops in lost.
        webSocket.close(1000, null);
        onClosed(webSocket, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        VideoStreamClient.scheduler.execute(() -> lost(webSocket));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        VideoStreamClient.scheduler.execute(() -> lost(webSocket));
    }

    public void lost(WebSocket webSocket) {
        // Only the current socket of the current session counts, so stale or repeated calls return
        // here.
        if (VideoStreamClient.sessionId.get() != sessionId || VideoStreamClient.webSocket != webSocket) return;
        VideoStreamClient.webSocket = null;
        if (VideoStreamClient.running) {
            VideoStreamClient.setConnectionState(ConnectionState.CONNECTING, null);
            // Retries one second later through FallbackConnectTask for the same session and relay
            // URL, keeping the handle in reconnectTask.
            VideoStreamClient.reconnectTask = VideoStreamClient.scheduler.schedule(
                    new FallbackConnectTask(0, sessionId, relayUrl), 1000L, TimeUnit.MILLISECONDS);
        } else {
            VideoStreamClient.setConnectionState(ConnectionState.DISCONNECTED, "Relay connection closed.");
        }
    }
}
