/*
 * Receives loudness codec updates on behalf of LoudnessCodecHelper and hands the given parameter
 * bundle back to the controller unchanged.
 */
package unnamed;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

public final class LoudnessListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {

    public final LoudnessCodecHelper owner;

    @Override
    public Bundle onLoudnessCodecUpdate(MediaCodec mediaCodec, Bundle bundle) {
        owner.reporter.getClass();
        return bundle;
    }

    public LoudnessListener(LoudnessCodecHelper owner) {
        this.owner = owner;
    }

}
