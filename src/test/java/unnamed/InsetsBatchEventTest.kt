/*
 * Checks two React event paths. An insets change on a provider view becomes an InsetsChangeEvent
 * on the dispatcher of the view's themed context. A batch dispatcher tells its listeners once per
 * Choreographer frame for as long as frames keep being scheduled. The second test drives frames by
 * pausing Robolectric's Choreographer and idling the main looper.
 */
package unnamed

import android.os.Looper
import android.view.View
import com.facebook.react.uimanager.ThemedReactContext
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class InsetsBatchEventTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun insetsChangeReachesTheContextDispatcher() {
        val context = ThemedReactContext(app, 1)
        val view = InsetsProviderView(context).apply { id = 42 }
        val events = mutableListOf<InsetsChangeEvent>()
        EventDispatchers.dispatcherFor(context).eventListeners.add { events.add(it) }
        val insets = InsetValues(24f, 0f, 16f, 0f)
        val frame = FrameBounds(0f, 0f, 320f, 640f)
        assertSame(Unit, InsetsChangeFunction.handler.invoke(view, insets, insets, insets, frame))
        // The event carries the context's surface id 1 and the view id 42, along with the three
        // inset sets and the frame.
        assertEquals(listOf(InsetsChangeEvent(1, 42, insets, insets, insets, frame)), events)
        // A view built on the bare application context, not a ThemedReactContext, makes the
        // handler throw.
        assertThrows(ClassCastException::class.java) {
            InsetsChangeFunction.handler.invoke(InsetsProviderView(app), insets, insets, insets, frame)
        }
    }

    @Test
    fun batchListenersAreToldOnEveryFrameUntilDelayed() {
        val dispatcher = BatchEventDispatcher()
        var told = 0
        repeat(2) { dispatcher.batchListeners.add(BatchDispatchListener { told++ }) }
        ChoreographerHub.instance = null
        // With no Choreographer hub, a frame fails before any listener is told.
        assertThrows(AssertionError::class.java) { dispatcher.frameCallback.doFrame(0L) }
        assertEquals(0, told)
        ChoreographerHub.initialize()
        ShadowChoreographer.setPaused(true)
        // While paused with a 16 ms delay, frames run only when the main looper is idled.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val none = InsetValues(0f, 0f, 0f, 0f)
        // Dispatching an event schedules the frame callback.
        dispatcher.dispatchEvent(InsetsChangeEvent(-1, View.NO_ID, none, none, none, FrameBounds(0f, 0f, 0f, 0f)))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(16))
        // Each 16 ms frame tells both listeners once.
        assertEquals(2, told)
        looper.idleFor(Duration.ofMillis(16))
        assertEquals(4, told)
        dispatcher.frameCallback.delayed = true
        // Once delayed is set, only one more frame runs in 100 ms, bringing the count to 6, and no
        // callback is left pending.
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(6, told)
        assertFalse(dispatcher.frameCallback.callbackPending)
    }
}
