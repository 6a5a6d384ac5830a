/*
 * Scheduler (kind 3): sends typed text to the peer as [21, pressEnter 0/1, UTF-8 bytes]. The
 * message code is this app's choice; the peer stand-in reads the same layout.
 */
package unnamed;

public final class BytesTask implements Runnable {
    public final byte[] bytes;
    public final boolean flag;

    public BytesTask(byte[] bytes, boolean flag, int kind) {
        this.bytes = bytes;
        this.flag = flag;
    }

    @Override
    public void run() {
        byte[] packet = new byte[bytes.length + 2];
        packet[0] = 21;
        packet[1] = (byte) (flag ? 1 : 0);
        System.arraycopy(bytes, 0, packet, 2, bytes.length);
        VideoStreamClient.sendBytes(false, packet);
    }
}
