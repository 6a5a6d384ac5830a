/*
 * Modifier element that creates or rebinds a StateNode to one StateSource; equality and hashing
 * follow that source, compared by identity, not by value.
 */
package unnamed

internal class StateFactory(val source: StateSource) : ModifierElement() {
    override fun createNode(): ModifierNode = StateNode().apply { stateSource = source }

    override fun updateNode(n: ModifierNode) {
        (n as StateNode).stateSource = source
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StateFactory) return false
        return source === other.source
    }

    override fun hashCode(): Int = source.hashCode()
}
