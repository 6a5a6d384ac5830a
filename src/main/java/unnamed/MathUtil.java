/* Float rounding. */
package unnamed;

import kotlin.math.MathKt;

public final class MathUtil {
    private MathUtil() {
    }

    /**
     * Halves round up, so -2.5f gives -2; NaN throws IllegalArgumentException.
     */
    public static int roundToInt(float value) {
        return MathKt.roundToInt(value);
    }
}
