/*
 * A focus tree: nodes with bounds, the root's owner holding the active node, and searches for the
 * next node to focus. Directions: 1 next, 2 previous, 3 left, 4 right, 5 up, 6 down.
 */
package unnamed

class FocusOwnerImpl {
    var activeNode: FocusNode? = null
}

class FocusNode(@JvmField val bounds: BoundsRect, @JvmField val parent: FocusNode?) {
    @JvmField
    val children = ArrayList<FocusNode>()

    /** Set on the root only. */
    var focusOwner: FocusOwnerImpl? = null

    init {
        parent?.children?.add(this)
    }
}

/** Told of the node a search found; answers whether it took focus. */
fun interface FocusVisitor {
    fun visit(node: FocusNode): Boolean
}

fun interface BoundsScope {
    fun hasMoreContent(): Boolean
}

object Nodes {
    /** The root of [node]'s tree, which holds the focus owner. */
    @JvmStatic
    fun requireOwner(node: FocusNode): FocusNode {
        var root = node
        while (root.parent != null) root = root.parent!!
        checkNotNull(root.focusOwner) { "requireOwner called on an unattached node" }
        return root
    }
}

object FocusSearch {
    /** In [node]'s children, the one after (1) or before (2) [target]. */
    @JvmStatic
    fun searchBeyond(node: FocusNode, target: FocusNode, direction: Int, visitor: FocusVisitor): Boolean {
        val i = node.children.indexOf(target)
        val found = node.children.getOrNull(if (direction == 1) i + 1 else if (i < 0) -1 else i - 1)
        return found != null && visitor.visit(found)
    }
}

object RectFocusSearch {
    /** In [node]'s children, the nearest one wholly beyond [bounds] in [direction] (3-6). */
    @JvmStatic
    fun search(direction: Int, visitor: FocusVisitor, node: FocusNode, bounds: BoundsRect): Boolean {
        val gap: (BoundsRect) -> Float = when (direction) {
            3 -> { r -> bounds.left - r.right }
            4 -> { r -> r.left - bounds.right }
            5 -> { r -> bounds.top - r.bottom }
            6 -> { r -> r.top - bounds.bottom }
            else -> throw IllegalArgumentException("Not a two-dimensional focus direction: $direction")
        }
        val found = node.children.filter { gap(it.bounds) >= 0 }.minByOrNull { gap(it.bounds) }
        return found != null && visitor.visit(found)
    }
}
