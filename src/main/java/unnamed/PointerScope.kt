/*
 * The pointer events of one node, queued on the main pass for its gesture detectors, which await
 * them one by one. handle runs a pointer input handler on these events as the node's coroutine.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.Channel

class PointerScope : PointerListener {
    private val events = Channel<PointerEventData>(Channel.UNLIMITED)

    override fun onUpdate(event: PointerEventData, pass: PointerPass, size: Long) {
        if (pass == PointerPass.Main) events.trySend(event)
    }

    suspend fun awaitEvent(): PointerEventData = events.receive()

    suspend fun handle(handler: PointerInputEventHandler) {
        suspendCoroutineUninterceptedOrReturn<Unit> { handler.invoke(this, SuspendContinuation(it)) }
    }
}

/** The continuation a pointer input handler gets: that of the coroutine running it. */
class SuspendContinuation(caller: Continuation<Unit>) : Continuation<Unit> by caller
