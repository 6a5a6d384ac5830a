/*
 * Checks that LayoutTextNavigator splits text into pages as tall as the view behind its
 * SemanticNode. Ten lines are laid out with no padding and the view is three lines high, so each
 * segment spans three lines from the line it starts in. A view that was never laid out gives null.
 */
package unnamed

import android.app.Activity
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class PageTextNavigatorTest {
    @Test
    fun textIsSplitIntoPagesOfTheNodeHeight() {
        val text = (0 until 10).joinToString("\n") { "line $it" }
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(), 500).setIncludePad(false).build()
        val lineHeight = layout.getLineTop(1)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(100, 3 * lineHeight))
        // Idling the main looper runs layout, so the view has its three-line height before the
        // navigator reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val navigator = LayoutTextNavigator().apply {
            initialize(text)
            layoutResult = TextLayout(layout)
            node = SemanticNode(view)
        }
        assertArrayEquals(intArrayOf(0, layout.getLineStart(3)), navigator.getPrecedingSegment(0))
        assertArrayEquals(intArrayOf(layout.getLineStart(2) + 1, layout.getLineStart(5)), navigator.getPrecedingSegment(layout.getLineStart(2) + 1))
        // At the end of the text, the segment covers the last three lines, 7 to 9.
        assertArrayEquals(intArrayOf(layout.getLineStart(7), text.length), navigator.getFollowingSegment(text.length))
        assertNull(navigator.getPrecedingSegment(text.length))
        // This view was never added or laid out, so it has no height and no page can be cut.
        navigator.node = SemanticNode(View(activity))
        assertNull(navigator.getFollowingSegment(5))
    }
}
