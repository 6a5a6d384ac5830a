/*
 * Drives a LAN socket through one of three jobs picked by mode. Mode 0 promotes a connected socket
 * to VideoStreamClient's active link, drops the rival candidates and the relay, then starts a mode 1 reader.
 * Mode 1 reads length-prefixed encrypted frames until the session ends or a read fails, closes the
 * socket and posts a mode 2 task that reports the closure. Modes 0 and 1 compare generation with
 * VideoStreamClient.sessionId, so work from an older session is dropped or stopped.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.util.concurrent.Future;

public final class LanConnectionTask implements Runnable {
    /**
     * 0 promotes, 1 reads frames, any other value reports the closure; fixed at construction.
     */
    public final int mode;
    public final Socket socket;
    /**
     * Session generation this task belongs to, compared with VideoStreamClient.sessionId before acting.
     */
    public final long generation;
    public final String relayUrl;

    /**
     * Always builds a mode 1 reader; modes 0 and 2 need the four-argument constructor.
     */
    public LanConnectionTask(long generation, String relayUrl, Socket socket) {
        this.mode = 1;
        this.socket = socket;
        this.generation = generation;
        this.relayUrl = relayUrl;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    long generation = this.generation;
                    Socket socket = this.socket;
                    String relayUrl = this.relayUrl;
                    // Only the first socket to finish for the live generation is promoted; a stale
                    // generation or an already installed LAN socket goes to the close branch.
                    if (VideoStreamClient.sessionId.get() == generation && VideoStreamClient.lanSocket == null) {
                        Future pendingAttempt = VideoStreamClient.fallbackTask;
                        if (pendingAttempt != null) {
                            // Cancels the pending attempt without interrupting it, since a socket
                            // has already won.
                            pendingAttempt.cancel(false);
                        }
                        VideoStreamClient.fallbackTask = null;
                        try {
                            socket.setTcpNoDelay(true);
                            socket.setKeepAlive(true);
                            // After this, a read that waits more than 10000 ms throws, which ends
                            // the mode 1 reader loop; failures to set options are ignored.
                            socket.setSoTimeout(10000);
                        } catch (Throwable unused) {
                        }
                        // Setting lanSocket first makes any later promotion for this generation
                        // fail the check above and close its socket.
                        VideoStreamClient.lanSocket = socket;
                        VideoStreamClient.socketOutput = socket.getOutputStream();
                        // Drop every other candidate socket now that this one is in use.
                        for (Socket candidate : VideoStreamClient.sockets) {
                            if (candidate != socket) {
                                try {
                                    candidate.close();
                                } catch (Throwable unused) {
                                }
                            }
                        }
                        VideoStreamClient.sockets.clear();
                        try {
                            okhttp3.WebSocket relay = VideoStreamClient.webSocket;
                            if (relay != null) {
                                relay.close(1000, "lan_promoted");
                            }
                        } catch (Throwable unused) {
                        }
                        VideoStreamClient.webSocket = null;
                        VideoStreamClient.setConnectionState(ConnectionState.LAN, null);
                        // Starts the mode 1 reader for this socket on its own executor, before the
                        // first send and the flush of pending data.
                        VideoStreamClient.socketExecutor.execute(new LanConnectionTask(generation, relayUrl, socket));
                        VideoStreamClient.sendBytes(false, new byte[]{22});
                        VideoStreamClient.flushPending();
                        VideoStreamClient.onConnected(generation);
                    } else {
                        try {
                            socket.close();
                        } catch (Throwable unused) {
                        }
                    }
                    return;
                }
                case 1: {
                    long generation = this.generation;
                    Socket socket = this.socket;
                    String relayUrl = this.relayUrl;
                    // Any read failure, including end of stream or a socket timeout in readFully,
                    // leaves the loop through the catch below and goes on to the close.
                    try {
                        DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 65536));
                        byte[] header = new byte[4];
                        // Starts at 64 KiB and is reused for every frame, growing only when a
                        // frame is larger.
                        byte[] buffer = new byte[65536];
                        // Checked once per frame, so a session change is seen only when the
                        // current read returns or fails.
                        while (VideoStreamClient.sessionId.get() == generation && !socket.isClosed()) {
                            dataInputStream.readFully(header);
                            long highByte = header[0] & 255;
                            // Big-endian 32-bit length built in a long so a high first byte stays
                            // positive; header 00 00 01 00 gives 256.
                            long frameLength = (highByte << 24) | ((header[1] & 255) << 16) | ((header[2] & 255) << 8) | (header[3] & 255);
                            int length = (int) frameLength;
                            // Lengths under 28 or above 8388608 (8 MiB) end the reader; a length
                            // of 2^31 or more turns negative in the int cast and fails the first
                            // test too.
                            if (length < 28 || frameLength > 8388608) {
                                break;
                            }
                            if (buffer.length < length) {
                                buffer = new byte[length];
                            }
                            dataInputStream.readFully(buffer, 0, length);
                            StreamCipher streamCipher = VideoStreamClient.streamCipher;
                            // Without a cipher no frame can be read, so the reader stops.
                            if (streamCipher == null) {
                                break;
                            }
                            byte[] packet = streamCipher.decrypt(length, buffer);
                            // Empty decrypted packets are dropped; a first byte of 1 is queued
                            // straight from this reader thread, and any other packet is posted to
                            // the scheduler as an InboundPacketTask.
                            if (packet.length != 0) {
                                if ((packet[0] & 255) == 1) {
                                    VideoStreamClient.enqueuePacket(generation, packet);
                                } else {
                                    VideoStreamClient.scheduler.execute(new InboundPacketTask(generation, socket, packet, 2));
                                }
                            }
                        }
                    } catch (Throwable unused) {
                    }
                    try {
                        // Every way out of the loop closes the socket before the closure is
                        // reported.
                        socket.close();
                    } catch (Throwable unused2) {
                    }
                    VideoStreamClient.scheduler.execute(new LanConnectionTask(generation, socket, relayUrl, 2));
                    return;
                }
                default:
                    // Mode 2 hands generation, relayUrl and socket to VideoStreamClient.onLanSocketClosed.
                    VideoStreamClient.onLanSocketClosed(this.generation, this.relayUrl, this.socket);
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public LanConnectionTask(long generation, Socket socket, String relayUrl, int mode) {
        this.mode = mode;
        this.generation = generation;
        this.socket = socket;
        this.relayUrl = relayUrl;
    }

    // Rethrows checked exceptions from the socket calls unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
