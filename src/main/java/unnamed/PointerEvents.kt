/*
 * Pointer events and hover interactions. An event has a type (1 press, 2 release, 3 move, 4 enter,
 * 5 exit) and a position packed like PointerInput. Listeners get each event once per pass.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow

interface PointerListener {
    fun onUpdate(event: PointerEventData, pass: PointerPass, size: Long)
}

enum class PointerPass { Initial, Main, Final }

class PointerEventData(val type: Int, val position: Long = 0L)

class HoverEnter

class HoverExit(val enter: HoverEnter)

typealias InteractionSink = MutableSharedFlow<Any>

/** Packs two floats as PointerInput does: x bits high, y bits low. */
fun packOffset(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

fun offsetX(packed: Long): Float = Float.fromBits((packed shr 32).toInt())

fun offsetY(packed: Long): Float = Float.fromBits((packed and 0xFFFFFFFFL).toInt())
