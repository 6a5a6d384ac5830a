/*
 * Module destroy hooks chosen by index: 2 stops BeldazaNetworkCache's executor.
 */
package unnamed

class ModuleDestroyAction(val index: Int, val receiver: Any) : () -> Unit {
    override fun invoke() {
        when (index) {
            2 -> (receiver as NetworkCacheModule).executor.shutdown()
            else -> throw IllegalArgumentException("No destroy action $index")
        }
    }
}
