/*
 * Pointer node that turns main-pass pointer events into paired hover enter and exit interactions
 * sent through sender. pending holds the current enter. It is set only after the enter is emitted
 * and cleared after the matching exit. This keeps at most one enter open.
 */
package unnamed

import kotlinx.coroutines.launch

class LifecycleNode : ModifierNode(), PointerListener {
    lateinit var sender: InteractionSink

    var pending: HoverEnter? = null

    private suspend fun ensurePending() {
        if (pending != null) return

        val enter = HoverEnter()
        sender.emit(enter)
        pending = enter
    }

    private suspend fun releasePending() {
        val enter = pending ?: return
        val exit = HoverExit(enter)
        sender.emit(exit)
        pending = null
    }

    override fun onDetach() {
        cancelPending()
    }

    override fun onReset() {
        cancelPending()
    }

    fun cancelPending() {
        val enter = pending ?: return
        val exit = HoverExit(enter)
        // Uses tryEmit because detach and reset cannot suspend; pending is cleared even if the
        // exit is not delivered.
        sender.tryEmit(exit)
        pending = null
    }

    override fun onUpdate(event: PointerEventData, pass: PointerPass, size: Long) {
        if (pass != PointerPass.Main) return

        // Type 4 opens a hover and type 5 closes it; other types are ignored.
        when (event.type) {
            4 -> {
                nodeScope().launch { ensurePending() }
            }
            5 -> {
                nodeScope().launch { releasePending() }
            }
        }
    }
}
