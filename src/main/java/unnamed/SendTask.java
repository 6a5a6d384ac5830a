/*
 * LAN writer thread: encrypts one message and writes it as a u32 big-endian length and the frame.
 * A failed write closes the socket, whose reader then reports the loss.
 */
package unnamed;

import java.io.OutputStream;
import java.net.Socket;

public final class SendTask implements Runnable {
    public final long sessionId;
    public final Socket socket;
    public final StreamCipher cipher;
    public final byte[] bytes;
    public final OutputStream out;

    public SendTask(long sessionId, Socket socket, StreamCipher cipher, byte[] bytes,
                    OutputStream out) {
        this.sessionId = sessionId;
        this.socket = socket;
        this.cipher = cipher;
        this.bytes = bytes;
        this.out = out;
    }

    @Override
    public void run() {
        try {
            byte[] frame = cipher.encrypt(bytes);
            byte[] message = new byte[frame.length + 4];
            ByteUtils.writeInt(message, 0, frame.length);
            System.arraycopy(frame, 0, message, 4, frame.length);
            out.write(message);
            out.flush();
        } catch (Throwable e) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
        } finally {
            VideoStreamClient.inFlightSends.decrementAndGet();
        }
    }
}
