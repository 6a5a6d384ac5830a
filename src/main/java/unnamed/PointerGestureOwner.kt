/*
 * The clock dial node: its dial state, auto-switch flag, selected part and motion spec, the point a
 * drag has reached, and the dial center that its gesture callbacks measure against.
 */
package unnamed

import android.content.res.Resources
import kotlinx.coroutines.flow.MutableStateFlow

class PointerGestureOwner(
    var state: ClockDialState,
    var autoSwitchToMinute: Boolean,
    var selection: Int,
    var animationSpec: MotionSpec,
) : ModifierNode() {
    /** Center of the dial in px, as two ints (x high, y low). */
    val centerState = MutableStateFlow(PointerInput(0L))

    var dragX = 0f

    var dragY = 0f

    val rotation: ClockDialState get() = state

    val enabled: Boolean get() = autoSwitchToMinute

    /** Distance from the center, in px (74 dp), inside which a 24-hour dial picks the inner ring. */
    fun radius(): Float = 74f * Resources.getSystem().displayMetrics.density
}

typealias ClockDialNode = PointerGestureOwner

typealias PointerOwner = PointerGestureOwner
