/*
 * Scheduler: handles a non-video message of the current session.
 */
package unnamed;

import java.net.Socket;

public final class InboundPacketTask implements Runnable {
    public final long generation;
    public final Socket socket;
    public final byte[] packet;
    public final int kind;

    public InboundPacketTask(long generation, Socket socket, byte[] packet, int kind) {
        this.generation = generation;
        this.socket = socket;
        this.packet = packet;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The packet is handled only while its generation equals the current sessionId; otherwise
        // it belongs to another session and is dropped unhandled.
        if (VideoStreamClient.sessionId.get() == generation) {
            VideoStreamClient.handleMessage(packet);
        }
    }
}
