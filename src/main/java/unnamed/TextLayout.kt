/*
 * Laid-out text over android.text.Layout: line positions (ParagraphsLayout), paragraph direction
 * and line starts. A SemanticNode gives the bounds of the View that shows it.
 */
package unnamed

import android.text.Layout
import android.view.View

class TextLayout(private val layout: Layout) {
    @JvmField
    val paragraphs = ParagraphsLayout(layout)

    fun paragraphDirection(offset: Int): TextFlowDirection =
        if (layout.getParagraphDirection(layout.getLineForOffset(offset)) == Layout.DIR_RIGHT_TO_LEFT) TextFlowDirection.Rtl else TextFlowDirection.Ltr

    fun lineStart(line: Int) = layout.getLineStart(line)
}

class ParagraphsLayout(private val layout: Layout) {
    @JvmField
    val lineCount = layout.lineCount

    fun lineForOffset(offset: Int) = layout.getLineForOffset(offset)

    fun lineTop(line: Int) = layout.getLineTop(line).toFloat()

    fun lineForVerticalPosition(y: Float) = layout.getLineForVertical(y.toInt())

    fun lineEnd(line: Int, visibleEnd: Boolean) = if (visibleEnd) layout.getLineVisibleEnd(line) else layout.getLineEnd(line)
}

enum class TextFlowDirection { Ltr, Rtl }

class SemanticNode(private val view: View) {
    /** Bounds in the window's root; only a View in a window has them. */
    fun boundsInRoot(): BoundsRect {
        check(view.isAttachedToWindow) { "The node is not attached" }
        val at = IntArray(2)
        view.getLocationInWindow(at)
        return BoundsRect(at[0].toFloat(), at[1].toFloat(), (at[0] + view.width).toFloat(), (at[1] + view.height).toFloat())
    }
}
