/*
 * Runs two EventLambda variants. One colours a view's background through a composer; the other
 * sends a file-transfer module's download progress to the app context's event listener.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventLambdaTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun colourItemIsDrawnWhenItsColourChangesAndSkippedWhenTheSame() {
        val view = View(app)
        val item = EventLambda(0, ColorItemHolder(view))
        val composer = UiComposerImpl(true)
        // Puts the ARGB value in the high 32 bits of the colour value.
        val colour = { argb: Int -> ColorValue(argb.toLong() shl 32) }
        val background = { (view.background as ColorDrawable).color }
        item.invoke(colour(Color.RED), composer, 16)
        assertEquals(Color.RED, background())
        view.setBackgroundColor(Color.BLACK)
        // The colour matches the last call, so the item is skipped and the manually set black
        // background survives.
        item.invoke(colour(Color.RED), composer, 16)
        assertEquals(Color.BLACK, background())
        // A different colour is drawn again.
        item.invoke(colour(Color.GREEN), composer, 16)
        assertEquals(Color.GREEN, background())
    }

    @Test
    fun downloadProgressIsSentAsAnEvent() {
        val appContext = AppContext(ReactApplicationContext(app))
        val events = ArrayList<String>()
        appContext.eventListener = { module, name, body -> events += "$module.$name $body" }
        val module = FileTransferModule()
        // Registering the module with a holder ties it to appContext, whose listener receives the
        // event.
        ModuleHolder(module, appContext)
        // The event body nests bytesWritten and totalBytes under data, next to the uuid.
        EventLambda(1, module).invoke("u1", 512L, 2048L)
        assertEquals(listOf("BeldazaFileTransfer.downloadProgress {uuid=u1, data={bytesWritten=512, totalBytes=2048}}"), events)
    }
}
