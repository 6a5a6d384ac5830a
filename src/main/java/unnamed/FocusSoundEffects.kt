/*
 * Focus navigation: Compose focus directions as View focus directions, and the sound each plays.
 */
package unnamed

import android.view.SoundEffectConstants
import android.view.View

/** A focus direction: 1 next, 2 previous, 3 left, 4 right, 5 up, 6 down, 7 enter, 8 exit. */
class FocusDirectionValue(@JvmField val value: Int)

object FocusDirectionMapper {
    /** Enter, exit and unknown values have no View direction. */
    @JvmStatic
    fun toAndroidFocusDirection(direction: Int): Int? = when (direction) {
        1 -> View.FOCUS_FORWARD
        2 -> View.FOCUS_BACKWARD
        3 -> View.FOCUS_LEFT
        4 -> View.FOCUS_RIGHT
        5 -> View.FOCUS_UP
        6 -> View.FOCUS_DOWN
        else -> null
    }
}

object FocusSoundEffects {
    fun getSoundEffectConstant(direction: Int, repeating: Boolean): Int =
        SoundEffectConstants.getConstantForFocusDirection(direction, repeating)
}
