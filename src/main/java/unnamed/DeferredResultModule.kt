/*
 * Results loaded once, on first request: promises that ask before loading ends wait for it; later
 * ones get the results at once, or an empty list when loading found none.
 */
package unnamed

import expo.modules.kotlin.Promise
import kotlin.concurrent.thread

class DeferredResultModule(private val loader: () -> List<Any?>) {
    enum class State { IDLE, LOADED, EMPTY }

    @JvmField
    @Volatile
    var state = State.IDLE

    @JvmField
    val waitingPromises: MutableList<Promise> = ArrayList()
    private var results: List<Any?> = emptyList()
    private var loading = false

    fun getResults() = results

    @Synchronized
    fun startLoading() {
        if (loading) return
        loading = true
        thread {
            val loaded = runCatching(loader).getOrDefault(emptyList())
            val waiting = synchronized(this) {
                results = loaded
                state = if (loaded.isEmpty()) State.EMPTY else State.LOADED
                waitingPromises.toList().also { waitingPromises.clear() }
            }
            waiting.forEach { it.resolve(loaded) }
        }
    }
}
