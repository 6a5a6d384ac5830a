/*
 * Safe-area insets for React Native: the provider view, edge insets and frame (px), and the event
 * that carries three inset sets (in the order the provider gives them) and the frame to JS.
 */
package unnamed

import android.content.Context
import android.widget.FrameLayout

open class InsetsProviderView(context: Context) : FrameLayout(context)

data class InsetValues(val top: Float, val right: Float, val bottom: Float, val left: Float)

data class FrameBounds(val x: Float, val y: Float, val width: Float, val height: Float)

data class InsetsChangeEvent(
    val surfaceId: Int,
    val viewId: Int,
    val insets: InsetValues,
    val secondInsets: InsetValues,
    val thirdInsets: InsetValues,
    val frame: FrameBounds,
)

/** Home of handleOnInsetsChange, the method InsetsChangeFunction stands for. */
class InsetsHandlers
