/*
 * Nodes bound to a state source, and the shared one-shot state behind SharedStateHolder: awaiters
 * suspend until a collector, run in the attached holder node's scope, completes the state.
 */
package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** What a StateNode is bound to; compared by identity. */
typealias StateSource = Any

open class StateNode : ModifierNode() {
    lateinit var stateSource: StateSource
}

/** An element whose updates rebind its node through bind. */
abstract class SharedStateBase : ModifierElement() {
    abstract override fun createNode(): StateNode

    abstract fun bind(node: StateNode)

    final override fun updateNode(n: ModifierNode) = bind(n as StateNode)

    fun createState() = SharedStateMachine()
}

class SharedStateMachine {
    private val done = CompletableDeferred<Unit>()

    fun complete() {
        done.complete(Unit)
    }

    suspend fun awaitCompletion() = done.await()
}

/** The holder's node: once attached it is the holder's, and it runs the collector for a state made before. */
class SharedStateNode(val element: SharedStateHolder) : StateNode() {
    var collectorJob: Job? = null

    override fun onAttach() {
        element.holder = this
        if (element.state != null && collectorJob == null) {
            collectorJob = Scopes.launchCollector(this, SharedStateCollector(this, 6, element))
        }
    }

    override fun onDetach() {
        if (element.holder === this) element.holder = null
        collectorJob = null
    }
}

object Scopes {
    fun launchCollector(node: ModifierNode, block: SharedStateCollector): Job = node.nodeScope().launch(block = block)
}

/** Completes the element's state from its node's scope; variant tells merged lambdas apart. */
class SharedStateCollector(
    private val node: SharedStateNode,
    variant: Int,
    private val element: SharedStateHolder,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        element.state?.complete()
    }
}
