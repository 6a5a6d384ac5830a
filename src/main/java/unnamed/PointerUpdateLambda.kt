/*
 * Turns a pointer input into a new rotation and position for the owner. Both float coordinates are
 * packed in one Long, with x in the high 32 bits and y in the low 32. Case 0 adds a drag delta to
 * dragX and dragY, rotates toward the drag point and then positions the owner. The other case
 * animates straight to the touched point.
 */
package unnamed

class PointerUpdateLambda(private val owner: PointerOwner, private val input: PointerInput, private val caseIndex: Int) {
    suspend fun invokeSuspend() {
        when (caseIndex) {
            0 -> {
                val center = owner.centerState
                owner.dragX = Float.fromBits((input.packedValue shr 32).toInt()) + owner.dragX
                owner.dragY = Float.fromBits((input.packedValue and 0xFFFFFFFFL).toInt()) + owner.dragY
                val rotation = owner.rotation
                run {
                    val dy = owner.dragY - (center.value.packedValue and 0xFFFFFFFFL).toInt()
                    val dx = owner.dragX - (center.value.packedValue shr 32).toInt()
                    // 角度偏移 π/2 并归一到 [0, 2π)
                    var angle = Math.atan2(dy.toDouble(), dx.toDouble()).toFloat() - 1.5707964f
                    if (angle < 0.0f) angle += 6.2831855f
                    angle
                }.let { target -> rotation.rotateTo(target, owner.animationSpec, false) }
                PointerMath.applyPosition(owner.rotation, owner.dragX, owner.dragY, owner.radius(), center.value.packedValue)
            }
            else -> {
                val rotation = owner.rotation
                val x = Float.fromBits((input.packedValue shr 32).toInt())
                val y = Float.fromBits((input.packedValue and 0xFFFFFFFFL).toInt())
                val radius = owner.radius()
                val enabled = owner.enabled
                val center = owner.centerState.value.packedValue
                PointerMath.animatePosition(rotation, x, y, radius, enabled, center, owner.animationSpec)
            }
        }
    }
}
