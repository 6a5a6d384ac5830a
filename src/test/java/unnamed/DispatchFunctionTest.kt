/*
 * Exercises several DispatchFunction constructors, each bundling one behaviour that invoke runs.
 * The behaviours are placing column items across the cross axis, building a content swap
 * transition, sizing a dropdown around its anchor, moving focus, failing billing calls, and
 * registering a bundle segment. Each test builds the function with its inputs, calls invoke with a
 * matching scope or receiver, then checks the views, values or callbacks it changed.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.android.billingclient.api.BillingClient
import com.facebook.react.bridge.Callback
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance
import java.io.File
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DispatchFunctionTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun placesColumnItemsAcrossTheAxis() {
        val plain = PlacedItem(View(context), 20, 10, null)
        val atEnd = PlacedItem(View(context), 40, 15, ItemLayoutData(CrossAlignment(BiasAlignment(1f))))
        val policy = LinearMeasurePolicy(BiasAlignment(0f))
        val positions = intArrayOf(0, 10)
        // Width is 100 and the y positions are 0 and 10. plain has no layout data, so the policy's
        // centre bias gives x = (100 - 20) / 2 = 40. atEnd's own bias of 1 overrides that, giving
        // x = 100 - 40 = 60.
        DispatchFunction(arrayOf(plain, atEnd), policy, MeasuringScope(LayoutDir.Ltr), 100, positions, 0).invoke(PlacementContext())
        assertEquals(listOf(40, 0, 60, 10, 100, 25), listOf(plain.view.left, plain.view.top, atEnd.view.left, atEnd.view.top, atEnd.view.right, atEnd.view.bottom))
        // Right to left mirrors bias 1 to the start edge, so atEnd moves to x 0.
        DispatchFunction(arrayOf(plain, atEnd), policy, MeasuringScope(LayoutDir.Rtl), 100, positions, 0).invoke(PlacementContext())
        assertEquals(0, atEnd.view.left)
    }

    @Test
    fun contentSwapSlidesByDirection() {
        val slide = AnimSpec(300)
        val size = AnimSpec(200)
        fun swap(direction: Int) = DispatchFunction(slide, AnimSpec(220), AnimSpec(90), 24, size, 1)
            .invoke(ContentSwapScope(SwapState(direction))) as ContentSwap
        // Puts width 400 in the high 32 bits and height 700 in the low ones.
        val width = 400L shl 32 or 700L
        val forward = swap(1)
        // Going forward, the new content slides in from a full width to the right and the old
        // content slides 24 to the left; y stays 0.
        assertEquals(400L shl 32, forward.enter.data.slide!!.offset(width))
        assertEquals(-24L shl 32, forward.exit.data.slide!!.offset(width))
        // The enter and exit fades take their own specs, 220 and 90 ms.
        assertEquals(220, forward.enter.data.fade!!.spec.durationMillis)
        assertEquals(90, forward.exit.data.fade!!.spec.durationMillis)
        assertSame(slide, forward.exit.data.slide!!.spec)
        // The size transform returns the size spec it was given.
        assertSame(size, forward.size!!.spec(0L, width))
        val back = swap(0)
        // Direction 0 swaps the two offsets.
        assertEquals(-24L shl 32, back.enter.data.slide!!.offset(width))
        assertEquals(400L shl 32, back.exit.data.slide!!.offset(width))
    }

    @Test
    fun dropdownHeightUsesTheLargerSpaceAroundTheAnchor() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val root = FrameLayout(activity)
        val anchor = View(activity)
        root.addView(anchor, FrameLayout.LayoutParams(300, 50).apply { topMargin = 100 })
        activity.setContentView(root)
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 320, 470)
        // The function writes the chosen width and height into these holders.
        val width = IntValueImpl(0)
        val height = IntValueImpl(0)
        val state = MutableValue(null)
        // Visible frame 0..470 with margins 16; the anchor sits at 156..206 in the window.
        DispatchFunction(WindowViewHolder(root), state, width, 16, height, 2).invoke(Coordinates(anchor))
        // The width copies the anchor's 300.
        assertEquals(300, width.int)
        // Space below is 470 - 16 = 454 minus the anchor bottom 206, which is 248. Space above is
        // 156 - 16 = 140, so the larger space below sets the height.
        assertEquals(454 - 206, height.int)
    }

    @Test
    fun focusSearchesMoveFocusToTheNextNode() {
        val owner = FocusOwnerImpl()
        val root = FocusNode(BoundsRect(0f, 0f, 300f, 300f), null).apply { focusOwner = owner }
        val first = FocusNode(BoundsRect(0f, 0f, 100f, 100f), root)
        val far = FocusNode(BoundsRect(0f, 250f, 100f, 300f), root)
        val below = FocusNode(BoundsRect(0f, 120f, 100f, 200f), root)
        owner.activeNode = first
        // The visitor makes whatever node it is given active and reports success.
        val visitor = FocusVisitor { owner.activeNode = it; true }
        val more = BoundsScope { true }
        // From first, this search lands on far rather than on the nearer below.
        assertEquals(true, DispatchFunction(first, root, first, 1, visitor, 3).invoke(more))
        assertSame(far, owner.activeNode)
        // From far, the search with the second set of arguments reaches below.
        assertEquals(true, DispatchFunction(far, root, far.bounds, 5, visitor, 7).invoke(more))
        assertSame(below, owner.activeNode)
        // When no node is found, the result follows the scope: null if it answers true, false if
        // it answers false.
        assertNull(DispatchFunction(below, root, below.bounds, 3, visitor, 7).invoke(more))
        assertEquals(false, DispatchFunction(below, root, below.bounds, 3, visitor, 7).invoke(BoundsScope { false }))
        // With the owner's active node now below, repeating the first search still returns true
        // but leaves below active.
        assertEquals(true, DispatchFunction(first, root, first, 1, visitor, 3).invoke(more))
        assertSame(below, owner.activeNode)
    }

    @Test
    fun billingProgramCallsAreUnsupportedWithoutPlayBilling() {
        val host = BillingHost()
        // Both calls use a BillingClient with no Play billing behind it.
        val availability = DispatchFunction(BillingClient(), 1, host, ProgramRequest(1), ResultCallback { _, available -> available }, 4)
        val dialog = DispatchFunction(1, DialogArgs("token"), BillingClient(), null, host)
        for (call in listOf(availability, dialog)) {
            // suspendCoroutine turns whatever each call hands to ResultSink into a return value or
            // a thrown error, which runCatching keeps.
            val result = runBlocking { runCatching { suspendCoroutine<Any?> { call.invoke(ResultSink(it)) } } }
            assertTrue(result.exceptionOrNull() is IapError.Unsupported)
        }
    }

    @Test
    fun registersABundleSegmentThenCallsBack() {
        val segment = File.createTempFile("segment", ".js").apply { writeText("globalThis.seg = 7;") }
        val host = ReactHostImpl()
        val instance = ReactInstance()
        var called = 0
        // Invoking with the instance records one Execute state under the given name, loads the
        // file text as segment 7, and calls the callback once.
        DispatchFunction(host, "registerSegment", 7, segment.path, Callback { called++ }, 6).invoke(instance)
        assertEquals(listOf("registerSegment: Execute"), host.stateTracker.states)
        assertEquals("globalThis.seg = 7;", instance.segments[7])
        assertEquals(1, called)
    }
}
