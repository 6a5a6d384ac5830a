/*
 * Range clamps.
 */
package unnamed;

import kotlin.ranges.RangesKt;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * Values outside the range become min or max; a min above max throws IllegalArgumentException.
     */
    public static float clamp(float value, float min, float max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /**
     * Double form: clamp(1.5, 0.0, 1.0) returns 1.0.
     */
    public static double clamp(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }
}
