/*
 * The chosen AVC decoder and its limits, computed once by VideoStreamClient.startDecoder.
 */
package unnamed;

import android.media.MediaCodecInfo;

/**
 * Immutable: every field is final and assigned once in the constructor, without validation, so
 * each value is exactly what the caller passed.
 */
public final class DecoderConfig {
    public final String codecName;
    public final boolean lowLatency;
    public final boolean adaptivePlayback;
    public final MediaCodecInfo.VideoCapabilities capabilities;
    public final int maxWidth;
    public final int maxHeight;
    public final int maxFrameRate;

    /**
     * The last three arguments are all ints, in the order width, height, frame rate, so swapping
     * two of them still compiles.
     */
    public DecoderConfig(String codecName, boolean lowLatency, boolean adaptivePlayback,
                         MediaCodecInfo.VideoCapabilities capabilities, int maxWidth,
                         int maxHeight, int maxFrameRate) {
        this.codecName = codecName;
        this.lowLatency = lowLatency;
        this.adaptivePlayback = adaptivePlayback;
        this.capabilities = capabilities;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxFrameRate = maxFrameRate;
    }
}
