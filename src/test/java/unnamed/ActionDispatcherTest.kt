/*
 * Drives ActionDispatcher through its numbered cases and checks each result against Robolectric
 * state or shared singletons. A small helper builds a dispatcher for an id and hands it the
 * argument array. The image test chains edits on one ImageManipulatorContext and reads sizes back
 * through two further cases. The locale test swaps the default LocaleList, the motion test reads
 * MotionSettings after each call, and the last test feeds descriptor, lazy-value and signature
 * objects to the remaining cases.
 */
package unnamed

import android.graphics.Bitmap
import android.os.LocaleList
import expo.modules.imagemanipulator.CropRect
import expo.modules.imagemanipulator.FlipType
import expo.modules.imagemanipulator.ImageManipulatorContext
import expo.modules.imagemanipulator.ImageRef
import expo.modules.imagemanipulator.ResizeOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActionDispatcherTest {
    private fun dispatch(id: Int, vararg args: Any?) = ActionDispatcher(id).invoke(args)

    /** Robolectric's bitmaps keep no pixels through a matrix, but record the size and the steps that made them. */
    @Test
    fun imageManipulatorChainsRotateFlipResizeCropAndReset() {
        // The task's source is a 2 x 1 bitmap, and every edit below starts from it, so the reset
        // at the end can be checked against this size.
        val context = ImageManipulatorContext(ImageTask(CoroutineScope(Dispatchers.Default)) {
            Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        })
        // Renders the task afresh on each call and formats the two dispatched values as width x
        // height; the 90 degree rotation turns 2x1 into 1x2.
        val size = { ImageRef(context.task.render()).let { "${dispatch(0, it)}x${dispatch(1, it)}" } }
        assertSame(context, dispatch(5, context, 90.0))
        assertEquals("1x2", size())
        dispatch(6, context, FlipType.Vertical)
        // A null width with height 8 keeps the rotated 1:2 ratio, giving 4x8.
        dispatch(4, context, ResizeOptions(null, 8.0))
        assertEquals("4x8", size())
        // The crop's last two values become the size, 3x5, with its origin at (1,2) as the
        // description below records.
        dispatch(2, context, CropRect(1.0, 2.0, 3.0, 5.0))
        assertEquals("3x5", size())
        // The shadow description lists each transform in the order applied: rotate, vertical flip
        // as scale 1 -1, resize, then crop.
        assertEquals("Bitmap (2 x 1) at (0,0) with width 2 and height 1 using matrix Matrix[pre=[], set={}, post=[rotate 90.0]] " +
            "with filter at (0,0) with width 1 and height 2 using matrix Matrix[pre=[scale 1.0 -1.0], set={}, post=[]] " +
            "with filter scaled to 4 x 8 with filter true at (1,2) with width 3 and height 5", shadowOf(context.task.render()).description)
        // Reset returns the same context and drops every recorded step, leaving only the source
        // bitmap.
        assertSame(context, dispatch(3, context))
        assertEquals("Bitmap (2 x 1)", shadowOf(context.task.render()).description)
    }

    @Test
    fun localesDescribeEachSystemLocaleInOrder() {
        // The default list is process-wide, so it is restored in finally even if an assertion
        // fails.
        val saved = LocaleList.getDefault()
        LocaleList.setDefault(LocaleList.forLanguageTags("en-US,de-DE"))
        try {
            // One map per locale, in the order of the default list; destructuring needs at least
            // two entries.
            val (en, de) = dispatch(8) as List<*>
            assertEquals(
                "{languageTag=en-US, regionCode=US, languageRegionCode=US, textDirection=ltr, languageCode=en, languageScriptCode=null, " +
                    "decimalSeparator=., digitGroupingSeparator=,, measurementSystem=us, temperatureUnit=fahrenheit, currencyCode=USD, currencySymbol=$}",
                en.toString(),
            )
            assertEquals(listOf("de", ",", ".", "metric", "celsius", "EUR"),
                listOf("languageCode", "decimalSeparator", "digitGroupingSeparator", "measurementSystem", "temperatureUnit", "currencyCode").map { (de as Map<*, *>)[it] })
        } finally {
            LocaleList.setDefault(saved)
        }
    }

    @Test
    fun motionSettingsAreClampedKeptWhenNotFiniteAndZeroedWhenDisabled() {
        // 1.7 clamps to 1.0, 3.0 to 2.5 and -2.0 to -1.5, while the flag is stored as given.
        dispatch(10, 1.7, 3.0, -2.0, true)
        assertEquals(listOf(1.0, 2.5, -1.5, true), listOf(MotionSettings.level, MotionSettings.offsetX, MotionSettings.offsetY, MotionSettings.enabled))
        // NaN keeps the previous level of 1.0, and disabling zeroes both offsets even though 1.0
        // and 0.5 were passed.
        dispatch(10, Double.NaN, 1.0, 0.5, false)
        assertEquals(listOf(1.0, 0.0, 0.0, false), listOf(MotionSettings.level, MotionSettings.offsetX, MotionSettings.offsetY, MotionSettings.enabled))
    }

    @Test
    fun reflectCasesCheckDescriptorsMakeLazyValuesAndDeclareSignatures() {
        val intParameter = FunctionDescriptor(listOf(SimpleTypeReference("kotlin/Int")))
        // Case 7 answers true for a single kotlin/Int parameter and false for a String parameter
        // or for two parameters.
        assertEquals(true, ActionDispatcher(7).invoke(intParameter))
        assertEquals(false, ActionDispatcher(7).invoke(FunctionDescriptor(listOf(SimpleTypeReference("kotlin/String")))))
        assertEquals(false, ActionDispatcher(7).invoke(FunctionDescriptor(listOf(intParameter.getType(), intParameter.getType()))))
        assertSame(intParameter, ActionDispatcher(27).invoke(intParameter))
        assertSame(intParameter, ActionDispatcher(28).invoke(intParameter))
        var made = 0
        val lazy = LazyValue { ++made }
        ActionDispatcher(9).invoke(lazy)
        // The supplier runs again on the second call, so the count reaches 2 and that value is
        // returned.
        assertEquals(2, ActionDispatcher(9).invoke(lazy))
        val builder = SignatureBuilder()
        ActionDispatcher(29).invoke(builder)
        assertEquals(mapOf("java/util/Spliterator" to listOf(TypeFlags.DEFAULT, TypeFlags.DEFAULT)), builder.declared)
        // Results equal to Unit map to null, so the list shows which ids return a Boolean and
        // which return nothing.
        assertEquals(listOf(true, false, null, null), listOf(11, 23, 24, 25).map { dispatch(it) }.map { it.takeUnless { it == Unit } })
    }
}
