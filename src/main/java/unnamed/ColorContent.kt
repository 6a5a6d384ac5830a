/*
 * A composable colour item and the composer it runs in: the composer remembers the last colour
 * and, while recomposing, lets a group whose inputs are the same be skipped.
 */
package unnamed

import android.view.View

class ColorValue(@JvmField val value: Long)

open class UiComposer

class UiComposerImpl(@JvmField var skipping: Boolean) : UiComposer() {
    private var remembered: Long? = null

    /** True when [value] differs from the one remembered, which it then replaces. */
    fun changed(value: Long): Boolean = (remembered != value).also { remembered = value }

    fun shouldExecute(force: Int, changed: Boolean) = changed || force != 0 || !skipping

    fun skipToGroupEnd() {}
}

class ColorItemHolder(@JvmField val item: Any)

object ColorContent {
    /** Paints [item], a View, in [color]: a packed sRGB colour whose upper 32 bits are ARGB. */
    @JvmStatic
    fun draw(item: Any, color: Long, composer: UiComposerImpl, flags: Int) {
        (item as View).setBackgroundColor((color ushr 32).toInt())
    }
}
