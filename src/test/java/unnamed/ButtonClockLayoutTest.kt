/*
 * Checks one measure policy in two modes, chosen by its second constructor argument. With 0 it
 * lays a leading and a trailing button in a row, found by layout id. With 1 it places items on a
 * circle and sets the selector apart. Each test measures fixed-size views, runs placeChildren,
 * then reads the resulting view bounds.
 */
package unnamed

import android.content.Context
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ButtonClockLayoutTest {
    private class Box(context: Context, private val w: Int, private val h: Int) : View(context) {
        /**
         * resolveSize applies the parent's measure spec, so the box keeps its fixed size unless
         * the spec caps or fixes it.
         */
        override fun onMeasure(widthSpec: Int, heightSpec: Int) = setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec))
    }

    private fun child(w: Int, h: Int, id: Any?) = LayoutMeasurable(Box(RuntimeEnvironment.getApplication(), w, h), id)

    @Test
    fun buttonRowPutsTrailingAfterLeadingAndGap() {
        val trailing = child(80, 40, "TrailingButton")
        val leading = child(200, 48, "LeadingButton")
        val policy = ButtonLayoutMeasurePolicy(8f, 0)
        // Trailing comes first in the list, yet the bounds below put leading at x 0, so the policy
        // finds children by id rather than by list order.
        val result = policy.measure(LayoutMeasureScope(1f), listOf(trailing, leading), ConstraintsUtil.of(0, 400, 0, 100))
        result.placeChildren(PlacementContext())
        // Width 288 is leading 200 plus the gap 8 plus trailing 80, and height 48 is the taller
        // child's height.
        assertEquals(288, result.width)
        assertEquals(48, result.height)
        assertEquals(listOf(0, 0, 200, 48), with(leading.view) { listOf(left, top, right, bottom) })
        // Trailing starts at 200 + 8 = 208 and spans the full row height of 48, not its own 40.
        assertEquals(listOf(208, 0, 288, 48), with(trailing.view) { listOf(left, top, right, bottom) })
        // With no child carrying the trailing id, measuring throws NoSuchElementException.
        assertThrows(NoSuchElementException::class.java) {
            policy.measure(LayoutMeasureScope(1f), listOf(leading), ConstraintsUtil.of(0, 400, 0, 100))
        }
    }

    @Test
    fun clockFacePutsItemsRoundTheCenter() {
        val items = List(12) { child(20, 20, null) }
        val selector = child(10, 10, ClockFaceLayoutId.Selector)
        val constraints = ConstraintsUtil.of(0, 256, 0, 256)
        // Twelve 20-px items follow the selector, which is listed first.
        val result = ButtonLayoutMeasurePolicy(0.4f, 1).measure(LayoutMeasureScope(1f), listOf(selector) + items, constraints)
        result.placeChildren(PlacementContext())
        assertEquals(256, result.width)
        // The selector keeps its measured 10x10 size at the origin.
        assertEquals(listOf(0, 0, 10, 10), with(selector.view) { listOf(left, top, right, bottom) })
        // Item 0 sits at the top: left 118 centres it on x 128, and its centre y of 26 is 102
        // above the centre.
        assertEquals(listOf(118, 16), with(items[0].view) { listOf(left, top) })
        // Items 3 and 6 land 102 to the right of and 102 below the centre, so the items run
        // clockwise from the top at an equal radius.
        assertEquals(listOf(220, 118), with(items[3].view) { listOf(left, top) })
        assertEquals(listOf(118, 220), with(items[6].view) { listOf(left, top) })
    }
}
