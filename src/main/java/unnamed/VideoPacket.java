/*
 * One received video packet with its keyframe flag and the session it arrived in.
 */
package unnamed;

public final class VideoPacket {
    public final byte[] data;
    public final boolean keyFrame;
    public final long sessionId;

    public VideoPacket(byte[] data, boolean keyFrame, long sessionId) {
        this.data = data;
        this.keyFrame = keyFrame;
        this.sessionId = sessionId;
    }
}
