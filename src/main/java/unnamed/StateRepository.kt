/*
 * Keyed values that observers follow, and a store whose stream pushes one-off values. Every set
 * bumps version, so FlowSources re-reads its reader; a RepositoryReader reads one key.
 */
package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class StateRepository {
    private val values = HashMap<Int, Any?>()

    val version = MutableStateFlow(0)

    val store = RepositoryStore()

    operator fun get(key: Int): Any? = synchronized(values) { values[key] }

    operator fun set(key: Int, value: Any?) {
        synchronized(values) { values[key] = value }
        version.update { it + 1 }
    }
}

class RepositoryStore {
    val stream = MutableSharedFlow<Any?>(extraBufferCapacity = 64)
}

class RepositoryReader(val repository: StateRepository, val key: Int) : () -> Any? {
    override fun invoke(): Any? = repository[key]
}
