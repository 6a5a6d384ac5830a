/*
 * Starts a coroutine body, given as a function of (scope, continuation), in a scope.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object TaskLauncher {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun launch(scope: CoroutineScope, block: Function2<CoroutineScope, kotlin.coroutines.Continuation<Unit>, Any?>): Job =
        scope.launch(block = block as suspend CoroutineScope.() -> Unit)
}
