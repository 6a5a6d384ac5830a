/*
 * Modifier nodes and the elements that make them. A node has an attached state and a coroutine scope
 * that lives while it is attached; Unconfined keeps the node's launches in call order.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class ModifierNode {
    private var scope: CoroutineScope? = null

    var isAttached = false
        private set

    fun nodeScope(): CoroutineScope =
        scope ?: CoroutineScope(SupervisorJob() + Dispatchers.Unconfined).also { scope = it }

    fun attach() {
        isAttached = true
        onAttach()
    }

    fun detach() {
        onDetach()
        isAttached = false
        scope?.cancel()
        scope = null
    }

    open fun onAttach() {}

    open fun onDetach() {}

    open fun onReset() {}
}

/** Makes a node for its values, or rebinds an existing node to them. */
abstract class ModifierElement {
    abstract fun createNode(): ModifierNode

    abstract fun updateNode(n: ModifierNode)
}
