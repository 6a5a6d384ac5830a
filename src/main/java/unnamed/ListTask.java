/*
 * Scheduler: starts a stream session with the given LAN hosts, port, base64 key and relay URL,
 * keeping them for refreshConnection and the LAN-to-relay fallback.
 */
package unnamed;

import java.util.List;

public final class ListTask implements Runnable {
    public final List hosts;
    public final int port;
    public final String key;
    public final String relayPath;

    public ListTask(List hosts, int port, String key, String relayPath) {
        this.hosts = hosts;
        this.port = port;
        this.key = key;
        this.relayPath = relayPath;
    }

    @Override
    public void run() {
        VideoStreamClient.running = true;
        VideoStreamClient.hosts = hosts;
        VideoStreamClient.relayPort = port;
        VideoStreamClient.keyBase64 = key;
        VideoStreamClient.relayQuery = relayPath;
        VideoStreamClient.connect(hosts, port, key, relayPath, false);
    }
}
