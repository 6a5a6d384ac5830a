/*
 * Module destroy hooks chosen by index: 0 stops BeldazaAppUpdater's download and its executor,
 * 2 stops BeldazaNetworkCache's executor.
 */
package unnamed

class ModuleDestroyAction(val index: Int, val receiver: Any) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> (receiver as AppUpdaterModule).run {
                cancelRequested.set(true)
                executor.shutdown()
            }
            2 -> (receiver as NetworkCacheModule).executor.shutdown()
            else -> throw IllegalArgumentException("No destroy action $index")
        }
    }
}
