/*
 * Connects one LAN candidate socket. The first to connect is promoted on the scheduler; when the
 * last attempt fails, the session goes to the relay at once.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnectTask implements Runnable {
    public final Socket socket;
    public final String host;
    public final int port;
    public final long sessionId;
    public final String relayUrl;
    public final ConnectCounter counter;

    public SocketConnectTask(Socket socket, String host, int port, long sessionId,
                             String relayUrl, ConnectCounter counter) {
        this.socket = socket;
        this.host = host;
        this.port = port;
        this.sessionId = sessionId;
        this.relayUrl = relayUrl;
        this.counter = counter;
    }

    @Override
    public void run() {
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
        } catch (Throwable e) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
            if (counter.failed.incrementAndGet() >= counter.total) {
                VideoStreamClient.scheduler.execute(new FallbackConnectTask(1, sessionId, relayUrl));
            }
            return;
        }
        VideoStreamClient.scheduler.execute(new LanConnectionTask(sessionId, socket, relayUrl, 0));
    }
}
