/*
 * Scheduler: sends a key to the peer as [19, keyCode i32, modifiers i32, action i32] (big-endian;
 * the message code is this app's choice).
 */
package unnamed;

public final class IntTripleTask implements Runnable {
    public final int first;
    public final int second;
    public final int third;

    public IntTripleTask(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void run() {
        byte[] packet = new byte[13];
        packet[0] = 19;
        ByteUtils.writeInt(packet, 1, first);
        ByteUtils.writeInt(packet, 5, second);
        ByteUtils.writeInt(packet, 9, third);
        VideoStreamClient.sendBytes(false, packet);
    }
}
