/*
 * The QR scan's single result slot: BeldazaQrScannerActivity.sharedCallback, claimed by a scan call
 * and handed one result map.
 */
package unnamed

import com.beldaza.qrscanner.BeldazaQrScannerActivity
import expo.modules.kotlin.Promise

/** Index 1 resolves the scan's promise with the result map. */
class ScanCallback(val promise: Promise, val index: Int) : (Map<String, Any?>) -> Unit {
    override fun invoke(result: Map<String, Any?>) = when (index) {
        1 -> promise.resolve(result)
        else -> throw IllegalArgumentException("No scan callback $index")
    }
}

object ScanResultSink {
    /** Frees the slot under the lock, then passes the result to the callback that held it. */
    @JvmStatic
    fun submit(result: Map<String, Any?>) {
        val callback = synchronized(BeldazaQrScannerActivity.lock) {
            BeldazaQrScannerActivity.sharedCallback.also { BeldazaQrScannerActivity.sharedCallback = null }
        }
        callback?.invoke(result)
    }
}
