/*
 * UI-thread tasks chosen by index, run against an activity: 24 opens the QR scanner screen.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.beldaza.qrscanner.BeldazaQrScannerActivity

class ActivityTask(val index: Int, val activity: Activity) : Runnable {
    override fun run() {
        when (index) {
            // A screen that cannot be opened ends the claimed scan, so the slot is free again.
            24 -> try {
                activity.startActivity(Intent(activity, BeldazaQrScannerActivity::class.java))
            } catch (e: Exception) {
                ScanResultSink.submit(mapOf("status" to "unavailable"))
            }
            else -> throw IllegalArgumentException("No activity task $index")
        }
    }
}
