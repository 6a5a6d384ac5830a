/*
 * Dial placement from a pointer position. applyPosition picks a 24-hour dial's inner ring when the
 * point is closer to the center than maxDist. animatePosition handles a tap: it snaps the angle to the
 * nearest hour or 5-minute mark, moves the hand there, then switches to minutes when asked.
 */
package unnamed

import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.roundToInt

object PointerMath {
    fun applyPosition(state: ClockDialState, x: Float, y: Float, maxDist: Float, center: Long) {
        if (state.selection == 0 && state.is24Hour) {
            state.isInnerCircle = hypot(x - (center shr 32).toInt(), y - center.toInt()) < maxDist
        }
    }

    suspend fun animatePosition(state: ClockDialState, x: Float, y: Float, maxDist: Float, autoSwitch: Boolean, center: Long, spec: MotionSpec) {
        var angle = atan2(y - center.toInt(), x - (center shr 32).toInt()) - ClockDialState.FULL_CIRCLE / 4
        if (angle < 0f) angle += ClockDialState.FULL_CIRCLE
        val step = ClockDialState.HOUR_STEP
        applyPosition(state, x, y, maxDist, center)
        state.rotateTo((angle / step).roundToInt() * step % ClockDialState.FULL_CIRCLE, spec, false)
        if (autoSwitch && state.selection == 0) {
            state.selection = 1
            state.animateToCurrent(spec)
        }
    }
}
