/*
 * Decode thread: the callbacks of one decoder generation. Free input buffers feed drainQueue,
 * decoded frames are rendered, and an error rebuilds the decoder from a new keyframe. Callbacks of
 * an older generation are ignored; nothing may escape, or the decode thread would die.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

public final class CodecCallback extends MediaCodec.Callback {
    public final long generation;

    public CodecCallback(long generation) {
        this.generation = generation;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        try {
            if (generation != VideoStreamClient.decoderGeneration) return;
            VideoStreamClient.inputBufferIndices.addLast(index);
            VideoStreamClient.drainQueue();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            if (generation == VideoStreamClient.decoderGeneration) codec.releaseOutputBuffer(index, true);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        try {
            if (generation != VideoStreamClient.decoderGeneration) return;
            VideoStreamClient.resetDecoder();
            VideoStreamClient.awaitingKeyFrame = true;
            VideoStreamClient.requestKeyFrameThrottled(150L);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}
