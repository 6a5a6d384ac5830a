/*
 * What a dropdown needs to size its menu: the anchor's coordinates in the window, held in state
 * values. Sizes are packed ints (width << 32 | height); offsets and float sizes packed float bits.
 */
package unnamed

import android.view.View

class WindowViewHolder(@JvmField val view: View)

class MutableValue(var value: Any?)

interface IntValue

class IntValueImpl(var int: Int) : IntValue

/** The coordinates of a laid-out View. */
class Coordinates(private val view: View) {
    val size: Long
        get() = (view.width.toLong() shl 32) or view.height.toLong()

    val isAttached: Boolean
        get() = view.isAttachedToWindow

    fun toWindow(offset: Long): Long {
        val at = IntArray(2)
        view.getLocationInWindow(at)
        return RectMath.pack(at[0] + RectMath.first(offset), at[1] + RectMath.second(offset))
    }
}

object RectMath {
    @JvmStatic
    fun fromOffsetAndSize(offset: Long, size: Long): BoundsRect {
        val left = first(offset)
        val top = second(offset)
        return BoundsRect(left, top, left + first(size), top + second(size))
    }

    fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

    fun first(packed: Long): Float = Float.fromBits((packed shr 32).toInt())

    fun second(packed: Long): Float = Float.fromBits(packed.toInt())
}

object SizeMath {
    /** Int size to float size. */
    @JvmStatic
    fun toSize(size: Long): Long = RectMath.pack((size shr 32).toInt().toFloat(), size.toInt().toFloat())
}
