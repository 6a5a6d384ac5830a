/*
 * Sync function bodies chosen by index, run against the module they were built for: 29 is
 * BeldazaNetworkCache.clear, which clears the caches on the module's executor.
 */
package unnamed

class ModuleCallback(val index: Int, val receiver: Any) : (Array<out Any?>) -> Any? {
    override fun invoke(args: Array<out Any?>): Any? = when (index) {
        29 -> {
            val module = receiver as NetworkCacheModule
            val context = module.appContext.reactContext ?: error("Android application context is unavailable")
            module.executor.execute { module.clearHttpCache(context) }
        }
        else -> throw IllegalArgumentException("No module callback $index")
    }
}
