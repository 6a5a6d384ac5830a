/* The coroutine suspension marker, the same object the Kotlin runtime returns. */
package unnamed

object CoroutineMarker {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
