/*
 * Calls AsyncFunctionInvoker cases by id against real module or view instances under Robolectric,
 * then checks what each leaves behind: a rendered PNG, played sounds, clipboard text, a recreated
 * activity, forwarded legacy calls, cached deferred results and a video source. Modules that need
 * one get a fresh AppContext through attached before use. Results are read from FuturePromise
 * futures, which complete when the invoked code resolves the promise.
 */
package unnamed

import android.content.ClipData
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.SoundEffectConstants
import androidx.compose.ui.platform.AndroidComposeView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.clipboard.GetStringOptions
import expo.modules.clipboard.StringFormat
import expo.modules.font.RenderToImageOptions
import expo.modules.kotlin.FuturePromise
import expo.modules.kotlin.exception.UnexpectedException
import expo.modules.kotlin.jni.JavaCallback
import expo.modules.kotlin.jni.PromiseImpl
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.types.Either
import expo.modules.video.player.VideoPlayer
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A legacy native module the proxy forwards to. */
class LegacyGreeter {
    /**
     * Resolves the promise directly with the greeting, so forwarding can be checked by value.
     */
    fun greet(name: String, promise: com.facebook.react.bridge.Promise) = promise.resolve("hi $name")
}

@RunWith(RobolectricTestRunner::class)
class AsyncFunctionInvokerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives the module its own AppContext over the test application and returns the module for
     * chaining.
     */
    private fun <M : Module> M.attached() = apply { appContext = AppContext(ReactApplicationContext(app)) }

    @Test
    @Config(qualifiers = "xhdpi")
    fun rendersTextToAPngInTheCache() {
        val promise = FuturePromise()
        AsyncFunctionInvoker(0, FontUtilsModule().attached()).invoke(arrayOf("Hi", RenderToImageOptions(size = 16f, lineHeight = 30)), promise)
        val result = promise.future.get() as Map<*, *>
        val file = File(Uri.parse(result["uri"] as String).path!!)
        assertEquals(app.cacheDir, file.parentFile)
        val png = BitmapFactory.decodeFile(file.path)
        // The line height of 30 times scale 2 gives 60 pixels.
        assertEquals(60, png.height)
        // Width and height are reported in density-independent units, pixel size divided by the
        // scale, and the uri is left out of the comparison.
        assertEquals(mapOf("scale" to 2f, "width" to png.width / 2f, "height" to 30f), result - "uri")
    }

    @Test
    fun arrowFocusMovesPlayTheirNavigationSound() {
        val played = ArrayList<Int>()
        // Overriding playSoundEffect records the sounds instead of playing them.
        val view = object : AndroidComposeView(app) {
            override fun playSoundEffect(soundConstant: Int) {
                played += soundConstant
            }
        }
        AsyncFunctionInvoker(1, view).invoke(FocusDirectionValue(6), false)
        AsyncFunctionInvoker(1, view).invoke(FocusDirectionValue(3), true)
        AsyncFunctionInvoker(1, view).invoke(FocusDirectionValue(7), false)
        // Only two of the three calls play a sound, and the list fixes which constants are played
        // and in what order.
        assertEquals(listOf(SoundEffectConstants.NAVIGATION_DOWN, SoundEffectConstants.NAVIGATION_REPEAT_LEFT), played)
    }

    @Test
    fun readsTheClipboardAsPlainTextOrHtml() {
        val module = ClipboardModule().attached()
        fun read(format: StringFormat) = FuturePromise().also { AsyncFunctionInvoker(2, module).invoke(arrayOf(GetStringOptions(format)), it) }.future.get()
        // An empty clipboard reads as an empty string.
        assertEquals("", read(StringFormat.PLAIN))
        module.clipboard.setPrimaryClip(ClipData.newPlainText("l", "copied"))
        assertEquals("copied", read(StringFormat.PLAIN))
        // An HTML-only item, as another app's clip can hold; the public constructors insist on plain text too.
        val htmlOnly = ClipData.Item("", "<b>bold</b> text").apply { ClipData.Item::class.java.getDeclaredField("mText").also { it.isAccessible = true }.set(this, null) }
        module.clipboard.setPrimaryClip(ClipData("l", arrayOf("text/html"), htmlOnly))
        // PLAIN falls back to the HTML with its tags removed, while HTML returns the markup
        // unchanged.
        assertEquals("bold text", read(StringFormat.PLAIN))
        assertEquals("<b>bold</b> text", read(StringFormat.HTML))
    }

    @Test
    fun reloadRecreatesTheHostActivity() {
        val controller = Robolectric.buildActivity(ReactHostActivity::class.java).setup()
        val first = controller.get()
        val module = ReloadModule().attached().apply { appContext.currentActivity = first }
        AsyncFunctionInvoker(3, module).invoke(arrayOf<Any?>(null), FuturePromise())
        // Running queued main-looper work lets the recreation take effect before the controller is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(first, controller.get())
    }

    @Test
    fun forwardsLegacyCallsThroughTheModulesProxy() {
        val module = NativeModulesProxyModule().attached()
        val args = arrayOf("Greeter", "greet", ReadableArray(listOf("Ada")))
        val proxy = NativeModulesProxy(mapOf("Greeter" to LegacyGreeter()))
        // Without a proxy holder on the AppContext, the call throws UnexpectedException at once
        // instead of rejecting the promise.
        assertThrows(UnexpectedException::class.java) { AsyncFunctionInvoker(7, module).invoke(args, FuturePromise()) }
        module.appContext.legacyModulesProxyHolder = WeakReference(proxy)

        val promise = FuturePromise()
        AsyncFunctionInvoker(7, module).invoke(args, promise)
        assertEquals("hi Ada", promise.future.get())
        var resolved: Any? = null
        // PromiseImpl behaves the same way: its resolve callback receives the greeting.
        AsyncFunctionInvoker(7, module).invoke(args, PromiseImpl(JavaCallback { resolved = it }, JavaCallback {}))
        assertEquals("hi Ada", resolved)
    }

    @Test
    fun deferredResultsWaitForTheFirstLoad() {
        val module = DeferredResultModule { listOf("a", "b") }
        val waiting = FuturePromise()
        // The first call has to wait for the load, so the future is read with a timeout.
        AsyncFunctionInvoker(8, module).invoke(emptyArray<Any?>(), waiting)
        assertEquals(listOf("a", "b"), waiting.future.get(5, TimeUnit.SECONDS))
        val later = FuturePromise()
        AsyncFunctionInvoker(8, module).invoke(emptyArray<Any?>(), later)
        // getNow returns the list only if it is already resolved, so the later call is answered
        // from the finished load without waiting.
        assertEquals(listOf("a", "b"), later.future.getNow(null))

        val empty = DeferredResultModule { emptyList() }
        AsyncFunctionInvoker(8, empty).invoke(emptyArray<Any?>(), FuturePromise())
        // Polls until the load leaves IDLE, so the next call meets a finished load that yielded
        // nothing.
        while (empty.state == DeferredResultModule.State.IDLE) Thread.sleep(5)
        val none = FuturePromise()
        AsyncFunctionInvoker(8, empty).invoke(emptyArray<Any?>(), none)
        // An empty result still resolves at once, as an empty list rather than leaving the promise
        // pending.
        assertEquals(emptyList<Any?>(), none.future.getNow(null))
    }

    @Test
    fun videoPlayerCallReplacesTheSource() {
        val player = VideoPlayer()
        val promise = FuturePromise()
        // The Either carries a plain string URL as the new source.
        AsyncFunctionInvoker(9, VideoPlayerActions()).invoke(arrayOf(player, Either<String, Any>("https://v/a.mp4")), promise)
        assertEquals("https://v/a.mp4", player.source)
        // The call resolves with null once the source is set.
        assertNull(promise.future.get())
    }
}
