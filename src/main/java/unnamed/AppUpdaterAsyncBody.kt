/*
 * BeldazaAppUpdater's async function bodies, chosen by index; each takes its arguments and the
 * promise it settles. 0 downloadAndInstallApk(url, sha256) starts an ApkUpdateDownloadTask on the
 * module's executor; 1 installDownloadedApk(sha256) installs the package an earlier download left.
 */
package unnamed

import com.facebook.react.bridge.ReactApplicationContext
import java.io.File

class AppUpdaterAsyncBody(val module: AppUpdaterModule, val index: Int) : (Array<out Any?>, ResultPromise) -> Unit {
    override fun invoke(args: Array<out Any?>, promise: ResultPromise) {
        val context = module.appContext.reactContext ?: error("Android application context is unavailable")
        when (index) {
            0 -> {
                // A cancel belongs to the download it was made for, not to this one. Downloads run
                // one at a time on the executor; the task clears the flag when it ends.
                module.cancelRequested.set(false)
                module.downloading.set(true)
                module.executor.execute(ApkUpdateDownloadTask(context, args[1] as String?, module, promise, args[0] as String))
            }
            1 -> module.executor.execute { installDownloaded(context, args[0] as String?, promise) }
            else -> throw IllegalArgumentException("No updater function $index")
        }
    }

    private fun installDownloaded(context: ReactApplicationContext, sha256: String?, promise: ResultPromise) {
        try {
            val file = File(File(context.cacheDir, "app-updates"), "app-update.apk")
            if (!file.isFile || file.length() == 0L) {
                promise.reject("E_UPDATE_FAILED", "安装包不存在，请重新下载", null)
            } else if (sha256 != null && module.sha256Of(file) != sha256) {
                file.delete()
                promise.reject("E_UPDATE_FAILED", "安装包完整性校验未通过，请重试", null)
            } else {
                module.installApk(context, file, promise)
            }
        } catch (e: Throwable) {
            promise.reject("E_UPDATE_FAILED", e.message ?: "Update install failed", e)
        }
    }
}
