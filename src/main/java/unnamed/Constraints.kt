/*
 * Layout constraints packed in one Long: min width, max width, min height, max height, 16 bits each
 * from the low end. 0xFFFF stands for INFINITY (no limit). Masks follow default arguments: a set bit
 * keeps the original value for that argument.
 */
package unnamed

object ConstraintsUtil {
    const val INFINITY = Int.MAX_VALUE

    @JvmStatic
    fun of(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long =
        pack(minWidth) or (pack(maxWidth) shl 16) or (pack(minHeight) shl 32) or (pack(maxHeight) shl 48)

    private fun pack(value: Int): Long = if (value == INFINITY) 0xFFFFL else value.coerceAtMost(0xFFFE).toLong()

    private fun field(constraints: Long, shift: Int): Int =
        ((constraints ushr shift) and 0xFFFFL).toInt().let { if (it == 0xFFFF) INFINITY else it }

    @JvmStatic fun minWidth(constraints: Long) = field(constraints, 0)

    @JvmStatic fun maxWidth(constraints: Long) = field(constraints, 16)

    @JvmStatic fun minHeight(constraints: Long) = field(constraints, 32)

    @JvmStatic fun maxHeight(constraints: Long) = field(constraints, 48)

    /** The size a layout takes when it fills its constraints. */
    @JvmStatic fun layoutWidth(constraints: Long) = maxWidth(constraints)

    @JvmStatic fun layoutHeight(constraints: Long) = maxHeight(constraints)

    /** Mask bits 1, 2, 4, 8 keep minWidth, maxWidth, minHeight, maxHeight. */
    @JvmStatic
    fun copy(constraints: Long, minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int, mask: Int): Long = of(
        if (mask and 1 != 0) minWidth(constraints) else minWidth,
        if (mask and 2 != 0) maxWidth(constraints) else maxWidth,
        if (mask and 4 != 0) minHeight(constraints) else minHeight,
        if (mask and 8 != 0) maxHeight(constraints) else maxHeight,
    )
}

object ConstraintsOps {
    @JvmStatic
    fun constrainWidth(width: Int, constraints: Long) =
        width.coerceIn(ConstraintsUtil.minWidth(constraints), ConstraintsUtil.maxWidth(constraints))

    @JvmStatic
    fun constrainHeight(height: Int, constraints: Long) =
        height.coerceIn(ConstraintsUtil.minHeight(constraints), ConstraintsUtil.maxHeight(constraints))

    /** Shifts the bounds by horizontal and vertical (mask bits 1, 2 make them 0), not below 0; INFINITY stays. */
    @JvmStatic
    fun offset(horizontal: Int, vertical: Int, mask: Int, constraints: Long): Long {
        val dx = if (mask and 1 != 0) 0 else horizontal
        val dy = if (mask and 2 != 0) 0 else vertical
        return ConstraintsUtil.of(
            maxOf(0, ConstraintsUtil.minWidth(constraints) + dx),
            shiftMax(ConstraintsUtil.maxWidth(constraints), dx),
            maxOf(0, ConstraintsUtil.minHeight(constraints) + dy),
            shiftMax(ConstraintsUtil.maxHeight(constraints), dy),
        )
    }

    private fun shiftMax(max: Int, delta: Int) = if (max == ConstraintsUtil.INFINITY) max else maxOf(0, max + delta)
}

object IntMath {
    /** What is left of total after used, not below 0. */
    @JvmStatic
    fun remaining(total: Int, used: Int) = maxOf(0, total - used)
}
