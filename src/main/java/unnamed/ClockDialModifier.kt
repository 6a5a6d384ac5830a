/*
 * Modifier element carrying a clock dial's state, auto-switch flag, selected part and animation
 * spec into a ClockDialNode. A new node gets all four values. An existing node is updated in
 * place. A change of selection also launches a DialAnimationTask in the node's scope.
 */
package unnamed

import kotlinx.coroutines.launch

class ClockDialModifier(
    val state: ClockDialState,
    val autoSwitchToMinute: Boolean,
    val selection: Int,
    animationSpec: DialMotionSpec,
) : ModifierElement() {
    val animationSpec: MotionSpec = animationSpec

    override fun createNode(): ModifierNode = ClockDialNode(state, autoSwitchToMinute, selection, animationSpec)

    override fun updateNode(n: ModifierNode) {
        val node = n as ClockDialNode
        node.state = state
        node.autoSwitchToMinute = autoSwitchToMinute
        node.animationSpec = animationSpec
        val lastSelection = node.selection

        // The animation starts only when the selection differs from the node's previous one;
        // updates to the other fields alone never animate.
        if (lastSelection != selection) {
            node.selection = selection
            node.nodeScope().launch(block = DialAnimationTask(state, animationSpec, null, 20))
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ClockDialModifier) return false

        if (state != other.state) return false
        if (autoSwitchToMinute != other.autoSwitchToMinute) return false
        if (selection != other.selection) return false
        if (animationSpec != other.animationSpec) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash combines state, flag, selection and spec with multiplier 31, in step with the
        // four fields compared by equals.
        val result = HashSteps.mixBoolean(state.hashCode() * 31, 31, autoSwitchToMinute)
        val combined = SharedHelpers.mixInt(selection, result, 31)
        return animationSpec.hashCode() + combined
    }

    /**
     * Selection 0 prints as Hour and 1 as Minute; any other value prints empty.
     */
    override fun toString() =
        "ClockDialModifier(state=$state, autoSwitchToMinute=$autoSwitchToMinute, selection=${when(selection) {
        0 -> "Hour"
        1 -> "Minute"
        else -> ""
    }}, animationSpec=$animationSpec)"
}
