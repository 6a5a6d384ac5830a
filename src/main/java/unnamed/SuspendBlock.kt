/*
 * Base of hand-written suspend blocks: a continuation that runs invokeSuspend on each resumption and,
 * unless it suspends again, resumes its completion with the value or the exception. A resumption
 * value reaches invokeSuspend as a boxed kotlin.Result (see ResultChecks).
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

typealias TaskScope = kotlinx.coroutines.CoroutineScope

typealias TaskContinuation = Continuation<Any?>

abstract class SuspendBlock(val arity: Int, private val completion: TaskContinuation?) : TaskContinuation {
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun create(value: Any?, completion: TaskContinuation): TaskContinuation

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            invokeSuspend(result)
        } catch (e: Throwable) {
            completion!!.resumeWith(Result.failure(e))
            return
        }
        if (outcome !== CoroutineMarker.COROUTINE_SUSPENDED) completion!!.resumeWith(Result.success(outcome))
    }
}

object ResultChecks {
    /** Throws the exception of a failed kotlin.Result; any other value passes. */
    fun throwOnFailure(result: Any?) {
        (result as? Result<*>)?.getOrThrow()
    }
}
