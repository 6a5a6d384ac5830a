/*
 * Measure-and-place layout over Android Views. A policy measures the children in a scope and returns
 * a result whose placement block places them later. Sizes are px; constraints are packed (see
 * ConstraintsUtil).
 */
package unnamed

import android.view.View

interface LayoutMeasurePolicy {
    fun measure(scope: LayoutMeasureScope, list: List<*>, constraints: Long): LayoutMeasureResult
}

class LayoutMeasureScope(private val density: Float) {
    fun roundToPx(dp: Float): Int = Math.round(dp * density)

    fun layout(width: Int, height: Int, alignmentLines: Map<*, *>, placement: (PlacementContext) -> Unit) =
        LayoutMeasureResult(width, height, alignmentLines, placement)
}

class LayoutMeasureResult(
    @JvmField val width: Int,
    @JvmField val height: Int,
    val alignmentLines: Map<*, *>,
    private val placement: (PlacementContext) -> Unit,
) {
    fun placeChildren(context: PlacementContext) = placement(context)
}

/** One child: a View and its layout id (a name, a ClockFaceLayoutId or null). */
class LayoutMeasurable(val view: View, val layoutId: Any?) {
    fun maxIntrinsicWidth(height: Int): Int {
        view.measure(spec(0, Int.MAX_VALUE), spec(0, height))
        return view.measuredWidth
    }

    fun intrinsicHeight(width: Int): Int {
        view.measure(spec(width, width), spec(0, Int.MAX_VALUE))
        return view.measuredHeight
    }

    fun measure(constraints: Long): LayoutPlaceable {
        view.measure(
            spec(ConstraintsUtil.minWidth(constraints), ConstraintsUtil.maxWidth(constraints)),
            spec(ConstraintsUtil.minHeight(constraints), ConstraintsUtil.maxHeight(constraints)),
        )
        return LayoutPlaceable(
            view,
            ConstraintsOps.constrainWidth(view.measuredWidth, constraints),
            ConstraintsOps.constrainHeight(view.measuredHeight, constraints),
        )
    }

    private fun spec(min: Int, max: Int) = when {
        max == ConstraintsUtil.INFINITY -> View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        min == max -> View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY)
        else -> View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST)
    }
}

/** A measured child, placed through PlacementContext. */
class LayoutPlaceable(@JvmField val view: View, @JvmField val width: Int, @JvmField val height: Int)

object LayoutIds {
    @JvmStatic
    fun layoutIdOf(measurable: LayoutMeasurable): Any? = measurable.layoutId
}

enum class ClockFaceLayoutId { Selector, InnerCircle }
