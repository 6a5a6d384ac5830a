/*
 * Downloads an update package over HTTPS, checks its size and SHA-256, and hands it to the system
 * package installer, reporting progress to JavaScript as "onDownloadProgress" events. definition
 * registers four sync functions with no arguments and two async functions, and each one dispatches
 * to a body object by an integer index. downloadFile follows redirects itself and hashes the bytes
 * as they stream to disk. It polls cancelRequested before every connection and every buffer read.
 * installApk runs after a successful download, and sendProgress is the only place events are sent.
 */
package unnamed

import android.content.Intent
import android.os.Build
import android.os.Trace
import com.facebook.react.bridge.ReactApplicationContext
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.typeOf

class AppUpdaterModule : ExpoModuleBase() {
    /**
     * Single-thread executor, so tasks submitted to it run one at a time in submission order.
     */
    val executor = Executors.newSingleThreadExecutor(IndexedThreadFactory(1))
    /**
     * Atomic flags can be read and set from the bridge thread and the executor without a lock;
     * downloadFile polls this one before each connection attempt and each buffer read, so a
     * request to cancel takes effect within one read.
     */
    val cancelRequested = AtomicBoolean(false)
    val downloading = AtomicBoolean(false)

    override fun definition(): ModuleSpec {
        // The trace section opened here is closed in the finally block, so it ends even when
        // building the spec throws.
        ModuleTracing.beginSection(".ModuleDefinition", "[ExpoModulesCore] ", AppUpdaterModule::class.java)
        return try {
            val builder = ModuleSpecBuilder(this, false)
            val asyncFunctions = builder.asyncFunctions
            val syncFunctions = builder.syncFunctions
            val converterProvider = builder.converterProvider
            builder.name = "BeldazaAppUpdater"
            builder.events("onDownloadProgress")

            // Return type descriptors are cached per class; on a miss a descriptor for Any is
            // found or created and stored, so the later functions reuse that same entry.
            val returnTypes = ReturnTypeCache.types
            var versionReturnType = returnTypes[Any::class.java]
            if (versionReturnType == null) {
                versionReturnType = ReturnTypeInfo(TypeDescriptors.find(Any::class.java) ?: TypeDescriptors.create(Any::class.java, null))
                returnTypes[Any::class.java] = versionReturnType
            }
            // Each body object carries an integer index that picks which function runs; the four
            // sync functions use indexes 0 to 3 and take no arguments.
            syncFunctions["getInstalledVersion"] = SyncCall("getInstalledVersion", emptyArray(), versionReturnType, AppUpdaterSyncBody(this, 0))

            var canInstallReturnType = returnTypes[Any::class.java]
            if (canInstallReturnType == null) {
                canInstallReturnType = ReturnTypeInfo(TypeDescriptors.find(Any::class.java) ?: TypeDescriptors.create(Any::class.java, null))
                returnTypes[Any::class.java] = canInstallReturnType
            }
            syncFunctions["canInstallPackages"] = SyncCall("canInstallPackages", emptyArray(), canInstallReturnType, AppUpdaterSyncBody(this, 1))

            var settingsReturnType = returnTypes[Any::class.java]
            if (settingsReturnType == null) {
                settingsReturnType = ReturnTypeInfo(TypeDescriptors.find(Any::class.java) ?: TypeDescriptors.create(Any::class.java, null))
                returnTypes[Any::class.java] = settingsReturnType
            }
            syncFunctions["openInstallPermissionSettings"] = SyncCall("openInstallPermissionSettings", emptyArray(), settingsReturnType, AppUpdaterSyncBody(this, 2))

            var cancelReturnType = returnTypes[Any::class.java]
            if (cancelReturnType == null) {
                cancelReturnType = ReturnTypeInfo(TypeDescriptors.find(Any::class.java) ?: TypeDescriptors.create(Any::class.java, null))
                returnTypes[Any::class.java] = cancelReturnType
            }
            syncFunctions["cancelDownload"] = SyncCall("cancelDownload", emptyArray(), cancelReturnType, AppUpdaterSyncBody(this, 3))

            // If building the deferred type throws, runCatching yields null and the type is
            // derived from typeOf instead.
            var downloadStringType = ArgumentTypeCache.types[Pair(String::class, false)]
            if (downloadStringType == null) {
                val deferred = runCatching { DeferredType(TypeHandles.of(BuiltInTypes.string), ArgTypeProviders.DOWNLOAD_STRING) }.getOrNull()
                downloadStringType = ArgumentTypeInfo(deferred ?: DeferredTypes.fromKType(typeOf<String>()), converterProvider)
            }
            var downloadNullableStringType = ArgumentTypeCache.types[Pair(String::class, true)]
            if (downloadNullableStringType == null) {
                val deferred = runCatching { DeferredType(TypeHandles.of(BuiltInTypes.nullableString), ArgTypeProviders.DOWNLOAD_NULLABLE_STRING) }.getOrNull()
                downloadNullableStringType = ArgumentTypeInfo(deferred ?: DeferredTypes.fromKType(typeOf<String?>()), converterProvider)
            }
            // Arguments are converted in order: a required String first, then a nullable String.
            asyncFunctions["downloadAndInstallApk"] = AsyncCall("downloadAndInstallApk", arrayOf(downloadStringType, downloadNullableStringType), AppUpdaterAsyncBody(this, 0), 0)

            var installNullableStringType = ArgumentTypeCache.types[Pair(String::class, true)]
            if (installNullableStringType == null) {
                val deferred = runCatching { DeferredType(TypeHandles.of(BuiltInTypes.nullableString), ArgTypeProviders.INSTALL_NULLABLE_STRING) }.getOrNull()
                installNullableStringType = ArgumentTypeInfo(deferred ?: DeferredTypes.fromKType(typeOf<String?>()), converterProvider)
            }
            // Takes a single nullable String argument.
            asyncFunctions["installDownloadedApk"] = AsyncCall("installDownloadedApk", arrayOf(installNullableStringType), AppUpdaterAsyncBody(this, 1), 0)

            val lifecycleListeners = builder.lifecycleListeners
            // Registers a handler that runs when the module is destroyed.
            lifecycleListeners[LifecycleEvent.MODULE_DESTROY] = LifecycleListener(LifecycleEvent.MODULE_DESTROY, ModuleDestroyAction(0, this))
            builder.build()
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Reads the file in 32 KiB chunks, so a large package is never held in memory whole; the
     * digest is returned in the hex form produced by toHex.
     */
    fun sha256Of(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(32768)
        FileInputStream(file).use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        return UpdateSecurity.toHex(digest.digest())
    }

    fun downloadFile(urlString: String, file: File, expectedSha256: String?) {
        // Only https-style targets pass this check, and every redirect target is checked again
        // before it is connected to.
        if (!UpdateSecurity.isSecureUrl(urlString)) error("Blocked insecure download url")
        var currentUrl = urlString
        var redirects = 0

        while (true) {
            if (cancelRequested.get()) throw CancelledException()

            val connection = (URL(currentUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                // Automatic redirects are off because the loop below follows them by hand,
                // checking each target first.
                instanceFollowRedirects = false
                setRequestProperty("Accept-Encoding", "identity")
                setRequestProperty("Cache-Control", "no-cache")
            }

            val status = connection.responseCode

            // 手动跟随重定向，只允许安全的目标地址
            if (status in 300..308 && status != HttpURLConnection.HTTP_NOT_MODIFIED) {
                val location = connection.getHeaderField("Location")
                connection.disconnect()

                if (location.isNullOrBlank() || redirects >= 5) {
                    error("Redirect failed ($status)")
                }
                currentUrl = URL(URL(currentUrl), location).toString()
                if (!UpdateSecurity.isSecureUrl(currentUrl)) error("Blocked insecure redirect target")
                redirects++
                continue
            }

            if (status !in 200..299) {
                connection.disconnect()
                error("HTTP $status")
            }

            try {
                // This is -1 when the server sends no length; progress then stays 0.0 and the
                // completeness check below is skipped.
                val total = connection.contentLengthLong
                var downloaded = 0L
                var lastProgressAt = 0L
                // SHA-256 随读流同步更新
                val digest = MessageDigest.getInstance("SHA-256")

                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 4)
                        while (true) {
                            if (cancelRequested.get()) {
                                file.delete()
                                throw CancelledException()
                            }
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            digest.update(buffer, 0, read)
                            downloaded += read

                            // 进度事件最多每 120ms 发送一次
                            val now = System.currentTimeMillis()
                            if (now - lastProgressAt >= 120) {
                                // Example: 5,000,000 of 20,000,000 bytes gives 0.25. coerceIn
                                // keeps the value at 1.0 if the body runs longer than the declared
                                // length.
                                val progress = if (total > 0) (downloaded.toDouble() / total.toDouble()).coerceIn(0.0, 1.0) else 0.0
                                sendProgress(downloaded, total, progress)
                                lastProgressAt = now
                            }
                        }
                        output.flush()
                    }
                }

                // A body that differs from the declared length, for example a connection that
                // closed early, is rejected and the partial file is deleted.
                if (total > 0 && downloaded != total) {
                    file.delete()
                    error("安装包下载不完整，请重试")
                }
                // The comparison is exact string equality, so the expected value must use the same
                // hex format as toHex; passing null skips the check.
                if (expectedSha256 != null && UpdateSecurity.toHex(digest.digest()) != expectedSha256) {
                    file.delete()
                    error("安装包完整性校验未通过，请重试")
                }

                // The final event always reports 1.0; when the length was unknown, the total is
                // the number of bytes actually received.
                sendProgress(downloaded, if (total > 0) total else downloaded, 1.0)
                return
            } finally {
                // Runs on success, on the size and hash errors, and on cancellation alike.
                connection.disconnect()
            }
        }
    }

    fun installApk(context: ReactApplicationContext, file: File, promise: ResultPromise) {
        // On Android 8.0 and later, installing needs a permission the user grants; without it the
        // promise resolves with a status string instead of rejecting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            promise.resolve("permission_required")
            return
        }

        // The authority is built from the package name, so it must match a provider declared with
        // that same authority.
        val apkUri = ContentUriHelper.getUriForFile(context, "${context.packageName}.beldaza.updater.provider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; NEW_TASK is required to
            // start an activity from a context that is not an Activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        // Resolves as soon as the installer screen is launched, not when installation finishes.
        promise.resolve("installing")
    }

    fun sendProgress(downloadedBytes: Long, totalBytes: Long, progress: Double) {
        // Any error while emitting is swallowed, so a failed event never aborts the download loop.
        runCatching {
            sendEvent(
                "onDownloadProgress",
                mapOf(
                    "downloadedBytes" to downloadedBytes.toDouble(),
                    "totalBytes" to totalBytes.toDouble(),
                    "progress" to progress,
                )
            )
        }
    }

    /**
     * A dedicated type lets callers tell a user cancel apart from the other failures, which
     * error() raises as IllegalStateException.
     */
    class CancelledException : RuntimeException("已取消下载")
}
