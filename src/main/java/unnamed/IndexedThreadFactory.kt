/*
 * Makes the worker thread of a module's single-thread executor, named after its index.
 */
package unnamed

import java.util.concurrent.ThreadFactory

class IndexedThreadFactory(val index: Int) : ThreadFactory {
    override fun newThread(runnable: Runnable) = Thread(runnable, "beldaza-module-$index")
}
