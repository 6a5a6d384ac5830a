/*
 * Owns the loudness codec listener; reporter receives the loudness parameter updates.
 */
package unnamed;

public class LoudnessCodecHelper {
    public final ErrorReporter reporter;

    public LoudnessCodecHelper(ErrorReporter reporter) {
        this.reporter = reporter;
    }
}
