// Stand-in for the other phone that streams its screen: a LAN host on loopback and a relay WebSocket peer.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Speaks the viewer's protocol. LAN: u32 big-endian length + AES-256-GCM frame (12-byte nonce,
 * ciphertext, 16-byte tag) under a random 32-byte key. Relay: one plain binary message per packet.
 * It records every packet the viewer sends, answers a keep-alive [23, t] with the echo [3, t]
 * after echoDelayMs, answers the stream request [22] with the packets in onRequest, and sends the
 * packets it is given.
 */
public final class StreamPeer implements AutoCloseable {
    public final byte[] key = new byte[32];
    public final ServerSocket server;
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    public final List<byte[]> onRequest = new CopyOnWriteArrayList<>();
    public final CountDownLatch lanClosed = new CountDownLatch(1);
    public volatile long echoDelayMs;
    private final SecureRandom random = new SecureRandom();
    private volatile OutputStream lanOut;
    private volatile WebSocket relay;

    public StreamPeer() throws IOException {
        random.nextBytes(key);
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serveLan, "stream-peer");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public String keyBase64() {
        return Base64.getEncoder().encodeToString(key);
    }

    /** The relay side: give it to a WebSocket server (mockwebserver3's webSocketUpgrade). */
    public WebSocketListener relayListener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                relay = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                record(bytes.toByteArray());
            }
        };
    }

    private void serveLan() {
        try (Socket socket = server.accept()) {
            lanOut = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, frame, 0, 12));
                record(c.doFinal(frame, 12, frame.length - 12));
            }
        } catch (IOException | GeneralSecurityException e) {
            lanClosed.countDown();
        }
    }

    private void record(byte[] packet) {
        received.add(packet);
        if (packet[0] == 22) {
            for (byte[] p : onRequest) send(p);
        } else if (packet[0] == 23) {
            byte[] echo = packet.clone();
            echo[0] = 3;
            new Thread(() -> {
                try {
                    Thread.sleep(echoDelayMs);
                } catch (InterruptedException ignored) {
                }
                send(echo);
            }).start();
        }
    }

    /** Sends one packet over the relay when it is open, else over the LAN link. */
    public synchronized void send(byte[] packet) {
        try {
            if (relay != null) {
                relay.send(ByteString.of(packet));
                return;
            }
            byte[] nonce = new byte[12];
            random.nextBytes(nonce);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = c.doFinal(packet);
            lanOut.write(ByteBuffer.allocate(16 + sealed.length).putInt(12 + sealed.length)
                    .put(nonce).put(sealed).array());
            lanOut.flush();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A video packet: [1, flags, width u16, height u16, ms u32, (SPS/PPS with u16 lengths), AVCC NALs]. */
    public static byte[] video(boolean key, int width, int height, int ms, byte[] sps, byte[] pps, byte[]... nals) {
        int size = 10 + (sps != null ? 4 + sps.length + pps.length : 0);
        for (byte[] nal : nals) size += 4 + nal.length;
        ByteBuffer b = ByteBuffer.allocate(size).put((byte) 1)
                .put((byte) ((key ? 1 : 0) | (sps != null ? 2 : 0)))
                .putShort((short) width).putShort((short) height).putInt(ms);
        if (sps != null) b.putShort((short) sps.length).put(sps).putShort((short) pps.length).put(pps);
        for (byte[] nal : nals) b.putInt(nal.length).put(nal);
        return b.array();
    }

    /** A cursor packet: [2, shape, x f32, y f32]. */
    public static byte[] cursor(int shape, float x, float y) {
        return ByteBuffer.allocate(10).put((byte) 2).put((byte) shape).putFloat(x).putFloat(y).array();
    }

    /** The next recorded packet of the given type, waiting up to 5 s; null if none came. */
    public byte[] next(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000L;
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            byte[] p = received.poll(left, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (p != null && p[0] == type) return p;
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
