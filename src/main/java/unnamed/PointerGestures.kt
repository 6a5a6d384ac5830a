/*
 * Gesture detectors over a PointerScope. Drags: a press starts, each move reports its delta, the
 * release ends it, a cancellation mid-drag cancels it. Taps: a press, then the release reports the tap,
 * unless the pointer moved past the touch slop in between.
 * Both run until their coroutine is cancelled.
 */
package unnamed

import android.content.res.Resources
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.math.hypot

object DragGestures {
    @JvmStatic
    suspend fun detectDrags(
        scope: PointerScope,
        onStart: (Long) -> Unit,
        onEnd: () -> Unit,
        onCancel: () -> Unit,
        onDrag: (PointerEventData, Long) -> Unit,
    ) {
        while (true) {
            val down = scope.awaitEvent()
            if (down.type != 1) continue
            onStart(down.position)
            var last = down.position
            try {
                while (true) {
                    val event = scope.awaitEvent()
                    if (event.type == 2) break
                    if (event.type != 3) continue
                    onDrag(event, packOffset(offsetX(event.position) - offsetX(last), offsetY(event.position) - offsetY(last)))
                    last = event.position
                }
            } catch (e: CancellationException) {
                onCancel()
                throw e
            }
            onEnd()
        }
    }
}

object TapGestures {
    /** defaults is the mask of the left-out optional callbacks (double tap, long press); none is kept here. */
    @JvmStatic
    fun detectTaps(scope: PointerScope, onPress: (Long) -> Unit, onTap: (Long) -> Unit, continuation: Continuation<Unit>, defaults: Int): Any? =
        suspend {
            while (true) {
                val down = scope.awaitEvent()
                if (down.type != 1) continue
                onPress(down.position)
                var moved = false
                var up: PointerEventData
                do {
                    up = scope.awaitEvent()
                    val travel = hypot(offsetX(up.position) - offsetX(down.position), offsetY(up.position) - offsetY(down.position))
                    if ((up.type == 2 || up.type == 3) && travel > touchSlop()) moved = true
                } while (up.type != 2)
                if (!moved) onTap(up.position)
            }
        }.startCoroutineUninterceptedOrReturn(continuation)

    /** The platform's touch slop, 8 dp, in px: a pointer that travels past it drags rather than taps. */
    private fun touchSlop() = 8f * Resources.getSystem().displayMetrics.density
}
