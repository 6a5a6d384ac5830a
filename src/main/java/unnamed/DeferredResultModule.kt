/*
 * Results loaded once, on first request: promises that ask before loading ends wait for it; later
 * ones get the results at once, or an empty list when loading found none.
 */
package unnamed

import expo.modules.kotlin.Promise
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class DeferredResultModule(private val loader: () -> List<Any?>) {
    enum class State { IDLE, LOADED, EMPTY }

    @JvmField
    @Volatile
    var state = State.IDLE

    @JvmField
    val waitingPromises: MutableList<Promise> = CopyOnWriteArrayList()

    @Volatile
    private var results: List<Any?> = emptyList()
    private var loading = false

    fun getResults() = results

    /** Starts the one load; a promise queued just as it ended is answered here. */
    @Synchronized
    fun startLoading() {
        if (!loading) {
            loading = true
            thread {
                results = runCatching(loader).getOrDefault(emptyList())
                state = if (results.isEmpty()) State.EMPTY else State.LOADED
                answerWaiting()
            }
        } else if (state != State.IDLE) {
            answerWaiting()
        }
    }

    private fun answerWaiting() = waitingPromises.forEach { if (waitingPromises.remove(it)) it.resolve(results) }
}
