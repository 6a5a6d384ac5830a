/*
 * Placement blocks. A button row puts the leading button at the left and the trailing one after it
 * and the gap, both centred in the row height. A clock face puts the selector at the top left, the
 * items round the centre at radius (item 0 at the top, then clockwise by angleStep) and the inner
 * circle in the middle.
 */
package unnamed

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class ButtonRowPlacement(
    private val leading: LayoutPlaceable,
    private val layoutHeight: Int,
    private val trailing: LayoutPlaceable,
    private val spacing: Int,
) : (PlacementContext) -> Unit {
    override fun invoke(context: PlacementContext) {
        PlacementContext.place(context, leading, 0, (layoutHeight - leading.height) / 2)
        PlacementContext.place(context, trailing, leading.width + spacing, (layoutHeight - trailing.height) / 2)
    }
}

class ClockFacePlacement(
    private val selector: LayoutPlaceable?,
    private val items: List<*>,
    private val innerCircle: LayoutPlaceable?,
    private val constraints: Long,
    private val radius: Float,
    private val angleStep: Float,
) : (PlacementContext) -> Unit {
    override fun invoke(context: PlacementContext) {
        val centerX = ConstraintsUtil.maxWidth(constraints) / 2
        val centerY = ConstraintsUtil.maxHeight(constraints) / 2
        if (selector != null) PlacementContext.place(context, selector, 0, 0)
        items.forEachIndexed { i, item ->
            item as LayoutPlaceable
            val angle = i * angleStep - Math.PI / 2
            val x = centerX - item.width / 2 + radius * cos(angle)
            val y = centerY - item.height / 2 + radius * sin(angle)
            PlacementContext.place(context, item, x.roundToInt(), y.roundToInt())
        }
        if (innerCircle != null) {
            PlacementContext.place(context, innerCircle, centerX - innerCircle.width / 2, centerY - innerCircle.height / 2)
        }
    }
}
