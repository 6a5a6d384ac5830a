/*
 * BeldazaAppUpdater's sync function bodies, chosen by index: 0 getInstalledVersion, 1
 * canInstallPackages, 2 openInstallPermissionSettings, 3 cancelDownload.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

class AppUpdaterSyncBody(val module: AppUpdaterModule, val index: Int) : (Array<out Any?>) -> Any? {
    override fun invoke(args: Array<out Any?>): Any? {
        // Cancel is handled before the context lookup, so it works even when no React context is
        // available.
        if (index == 3) {
            // The running download sees the flag before its next read and rejects with E_CANCELLED.
            module.cancelRequested.set(true)
            return null
        }
        val context = module.appContext.reactContext ?: error("Android application context is unavailable")
        return when (index) {
            0 -> {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                @Suppress("DEPRECATION")
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
                // The version code is passed as a Double; values up to 2^53 stay exact.
                mapOf("versionName" to info.versionName, "versionCode" to versionCode.toDouble())
            }
            // Before Android O, installing unknown packages was governed by a global setting, so
            // this reports true; from O on, the per-app permission decides.
            1 -> Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
            2 -> {
                // From Android O on, this opens the unknown-sources page for this package; older
                // versions fall back to the general security settings.
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                } else {
                    Intent(Settings.ACTION_SECURITY_SETTINGS)
                }
                // NEW_TASK is needed because an activity is started from a non-activity context.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                null
            }
            else -> throw IllegalArgumentException("No updater function $index")
        }
    }
}
