/*
 * Clears HTTP response caches on demand through the sync "clear" function, with lifecycle hooks
 * when the module is created and destroyed. clearHttpCache clears three separate stores: the
 * platform HttpResponseCache, the OkHttp client cache and the "http-cache" directory.
 */
package unnamed

import android.content.Context
import android.net.http.HttpResponseCache
import android.os.Trace
import java.io.File
import java.util.concurrent.Executors

class NetworkCacheModule : ExpoModuleBase() {
    /**
     * Single-thread executor, so submitted work runs one task at a time.
     */
    val executor = Executors.newSingleThreadExecutor()

    override fun definition(): ModuleSpec {
        ModuleTracing.beginSection(".ModuleDefinition", "[ExpoModulesCore] ", NetworkCacheModule::class.java)
        return try {
            val builder = ModuleSpecBuilder(this, false)
            val lifecycleListeners = builder.lifecycleListeners
            builder.name = "BeldazaNetworkCache"
            lifecycleListeners[LifecycleEvent.MODULE_CREATE] = LifecycleListener(LifecycleEvent.MODULE_CREATE, NetworkCacheCreateAction(this, 0, builder))

            val returnTypes = ReturnTypeCache.types
            var clearReturnType = returnTypes[Any::class.java]
            if (clearReturnType == null) {
                clearReturnType = ReturnTypeInfo(TypeDescriptors.find(Any::class.java) ?: TypeDescriptors.create(Any::class.java, null))
                returnTypes[Any::class.java] = clearReturnType
            }
            builder.syncFunctions["clear"] = SyncCall("clear", emptyArray(), clearReturnType, ModuleCallback(29, this))

            lifecycleListeners[LifecycleEvent.MODULE_DESTROY] = LifecycleListener(LifecycleEvent.MODULE_DESTROY, ModuleDestroyAction(2, this))
            builder.build()
        } finally {
            Trace.endSection()
        }
    }

    fun clearHttpCache(context: Context) {
        // Each step sits in its own runCatching, so a failure in one never stops the others.
        runCatching {
            HttpResponseCache.getInstalled()?.delete()
        }

        runCatching {
            // Reached by reflection; invoke(null) needs getOkHttpClient to be static. A null
            // client or cache leaves the safe-call chain at null, so nothing is evicted.
            val client = NetworkClientProvider::class.java.getMethod("getOkHttpClient").invoke(null)
            val okHttpCache = client?.javaClass?.getMethod("cache")?.invoke(client)
            okHttpCache?.javaClass?.getMethod("evictAll")?.invoke(okHttpCache)
        }

        runCatching {
            val cacheDir = File(context.cacheDir, "http-cache")
            if (cacheDir.exists()) {
                // Deletes the directory along with everything under it.
                cacheDir.deleteRecursively()
            }
        }
    }
}
