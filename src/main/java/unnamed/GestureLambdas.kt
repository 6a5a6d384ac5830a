/*
 * The clock dial's gesture callbacks. The int first arguments only tell merged lambdas apart. Drag
 * deltas and taps launch a PointerUpdateLambda in the owner's scope; the end of a drag settles the
 * hand and switches to minutes when the owner auto-switches.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.launch

class GestureNoOpLambda(id: Int) : (Long) -> Unit {
    override fun invoke(position: Long) {}
}

class GestureCancelLambda(id: Int) : () -> Unit {
    override fun invoke() {}
}

class GestureEndLambda(id: Int, private val owner: PointerGestureOwner) : () -> Unit {
    override fun invoke() {
        owner.nodeScope().launch {
            val state = owner.state
            if (owner.autoSwitchToMinute && state.selection == 0) state.selection = 1
            state.animateToCurrent(owner.animationSpec)
        }
    }
}

class GestureDragLambda(id: Int, private val owner: PointerGestureOwner) : (PointerEventData, Long) -> Unit {
    override fun invoke(change: PointerEventData, delta: Long) {
        owner.nodeScope().launch { PointerUpdateLambda(owner, PointerInput(delta), 0).invokeSuspend() }
    }
}

class PressGestureBlock(private val owner: PointerGestureOwner, completion: Continuation<*>?) : (Long) -> Unit {
    override fun invoke(position: Long) {
        owner.dragX = offsetX(position)
        owner.dragY = offsetY(position)
    }
}

class TapLambda(id: Int, private val owner: PointerGestureOwner) : (Long) -> Unit {
    override fun invoke(position: Long) {
        owner.nodeScope().launch { PointerUpdateLambda(owner, PointerInput(position), 1).invokeSuspend() }
    }
}
