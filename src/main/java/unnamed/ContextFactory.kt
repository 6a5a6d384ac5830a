package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.SupervisorJob

/** The parent context of a service's coroutine scope: one failed child does not cancel the rest. */
object ContextFactory {
  fun create(): CoroutineContext = SupervisorJob()
}
