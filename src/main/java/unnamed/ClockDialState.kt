/*
 * State of an analog time dial: the selected part (0 hour, 1 minute), the hour and minute, whether a
 * 24-hour dial is on its inner ring, and the hand angle. Angles run clockwise from 6 o'clock, in
 * [0, 2π), as the dial's pointer code measures them: 12 o'clock is π. The hand jumps; specs are kept
 * for the callers.
 */
package unnamed

import kotlin.math.PI
import kotlin.math.roundToInt

class ClockDialState(val is24Hour: Boolean = false) {
    var selection = 0

    /** Hour on the dial face (0 to 11); the inner ring of a 24-hour dial adds 12. */
    var hourOnDial = 0

    val hour: Int get() = hourOnDial + if (is24Hour && isInnerCircle) 12 else 0

    var minute = 0

    var isInnerCircle = false

    var angle = 0f

    /** Points the hand at angle and sets the selected part to the value under it. */
    suspend fun rotateTo(angle: Float, spec: MotionSpec, immediate: Boolean) {
        this.angle = angle
        if (selection == 0) {
            hourOnDial = ((angle / HOUR_STEP).roundToInt() + 6) % 12
        } else {
            minute = ((angle / MINUTE_STEP).roundToInt() + 30) % 60
        }
    }

    /** Points the hand at the selected part's value. */
    suspend fun animateToCurrent(spec: MotionSpec) {
        val turn = if (selection == 0) (hourOnDial + 6) * HOUR_STEP else (minute + 30) * MINUTE_STEP
        angle = turn % FULL_CIRCLE
    }

    companion object {
        const val FULL_CIRCLE = (2 * PI).toFloat()
        const val HOUR_STEP = FULL_CIRCLE / 12
        const val MINUTE_STEP = FULL_CIRCLE / 60
    }
}

/** How the hand moves to a new angle. */
interface MotionSpec

class DialMotionSpec : MotionSpec

/** Moves the dial's hand to its selected part, in the node's scope. */
class DialAnimationTask(
    private val state: ClockDialState,
    private val spec: MotionSpec,
    completion: kotlin.coroutines.Continuation<*>?,
    id: Int,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = state.animateToCurrent(spec)
}
