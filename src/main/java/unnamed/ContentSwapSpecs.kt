/*
 * A content swap: how new content enters (slide and fade) and old content leaves, and the animation
 * of the container's size between them. Sizes and offsets are packed ints (x << 32 | y).
 */
package unnamed

class AnimSpec(@JvmField val durationMillis: Int)

class FadeSpec(@JvmField val alpha: Float, @JvmField val spec: AnimSpec)

/** Horizontal slide offset for a content size: (offsetX(width), 0); kind 1 slides in, 3 slides out. */
class SlideOffset(@JvmField val kind: Int, private val offsetX: (Int) -> Int) : (Long) -> Long {
    override fun invoke(size: Long): Long = offsetX((size shr 32).toInt()).toLong() shl 32
}

/** The full width: content slides from or to the far side. [index] is the lambda's case, 14. */
class OffsetLambda(index: Int) : (Int) -> Int {
    override fun invoke(width: Int): Int = width
}

/** A fixed [distance] towards the start, whatever the width. [index] is the lambda's case, 3. */
class IntLambda(private val distance: Int, index: Int) : (Int) -> Int {
    override fun invoke(width: Int): Int = -distance
}

class SlideSpec(@JvmField val offset: SlideOffset, @JvmField val spec: AnimSpec)

/** A transition's parts; only fade and slide are kept. [defaults] marks the parts left out. */
class TransitionSpecData(@JvmField val fade: FadeSpec?, @JvmField val slide: SlideSpec?, changeSize: Any?, scale: Any?, hold: Any?, defaults: Int)

/** The sum keeps this transition's parts and takes the missing ones from [other]. */
class EnterAnim(@JvmField val data: TransitionSpecData) {
    operator fun plus(other: EnterAnim) =
        EnterAnim(TransitionSpecData(data.fade ?: other.data.fade, data.slide ?: other.data.slide, null, null, null, 0))
}

class ExitAnim(@JvmField val data: TransitionSpecData) {
    operator fun plus(other: ExitAnim) =
        ExitAnim(TransitionSpecData(data.fade ?: other.data.fade, data.slide ?: other.data.slide, null, null, null, 0))
}

object Anims {
    /** Fade in from [alpha]. */
    @JvmStatic
    fun enter(spec: AnimSpec, alpha: Float, defaults: Int) = EnterAnim(TransitionSpecData(FadeSpec(alpha, spec), null, null, null, null, defaults))

    /** Fade out to [alpha]. */
    @JvmStatic
    fun exit(spec: AnimSpec, alpha: Float, defaults: Int) = ExitAnim(TransitionSpecData(FadeSpec(alpha, spec), null, null, null, null, defaults))
}

/** The size animation for any pair of sizes: always [spec]. [index] is the lambda's case, 11. */
class CaseLambda(index: Int, private val spec: AnimSpec) : (Long, Long) -> AnimSpec {
    override fun invoke(from: Long, to: Long): AnimSpec = spec
}

class SizeSpec(@JvmField val spec: (Long, Long) -> AnimSpec)

class ContentSwap(@JvmField val enter: EnterAnim, @JvmField val exit: ExitAnim) {
    @JvmField
    var size: SizeSpec? = null
}

/** The swap in progress; [state] is what the content shows (a SwapState). */
class ContentSwapScope(val state: Any?) {
    fun withSize(swap: ContentSwap, size: SizeSpec): ContentSwap = swap.also { it.size = size }
}

/** Direction 1 moves forward; any other value back. */
class SwapState(@JvmField val direction: Int)
