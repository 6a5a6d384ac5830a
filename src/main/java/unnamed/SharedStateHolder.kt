/*
 * Lazily creates a shared state machine on the first await and reuses it afterwards. Creating it
 * also starts a collector on the attached holder node. Equality is identity, and hashCode is
 * constant, which stays consistent with that.
 */
package unnamed

class SharedStateHolder : SharedStateBase() {
    var state: SharedStateMachine? = null

    var holder: SharedStateNode? = null

    override fun createNode(): StateNode {
        return SharedStateNode(this)
    }

    override fun bind(node: StateNode) {
        // 节点无需随参数更新
    }

    override fun equals(other: Any?): Boolean = other === this

    suspend fun await() {
        val machine = state ?: createState().also {
            state = it
            val node = holder
            if (node != null && node.isAttached) {
                // The collector starts only when a holder is set and attached.
                node.collectorJob = Scopes.launchCollector(node, SharedStateCollector(node, 6, node.element))
            }
        }
        machine.awaitCompletion()
    }

    override fun hashCode(): Int = 234
}
