/*
 * Column placement over Views: items stacked along the main axis at given positions, each offset
 * across the axis by its own alignment or the policy's.
 */
package unnamed

import android.view.View

enum class LayoutDir { Ltr, Rtl }

interface LayoutScope {
    val layoutDirection: LayoutDir
}

class MeasuringScope(override val layoutDirection: LayoutDir) : LayoutScope

/** Offset of an item of [size] in [space]: bias -1 start, 0 centre, 1 end; start is the right side in Rtl. */
class BiasAlignment(private val bias: Float) {
    fun align(size: Int, space: Int, layoutDirection: LayoutDir): Int =
        Math.round((space - size) / 2f * (1 + if (layoutDirection == LayoutDir.Ltr) bias else -bias))
}

class CrossAlignment(private val alignment: BiasAlignment) {
    fun position(space: Int, extent: Int, layoutDirection: LayoutDir): Int = alignment.align(extent, space, layoutDirection)
}

class ItemLayoutData(@JvmField val crossAlignment: CrossAlignment?)

class LinearMeasurePolicy(@JvmField val alignment: BiasAlignment)

/** A measured View: its extent across the axis, its length along it, and its layout data. */
class PlacedItem(@JvmField val view: View, @JvmField val extent: Int, @JvmField val length: Int, val layoutData: Any?)
