/*
 * BeldazaNetworkCache's create hook: on the module's executor, installs the platform
 * HttpResponseCache in the cache's "http-cache" folder unless one is installed already.
 */
package unnamed

import android.net.http.HttpResponseCache
import java.io.File

class NetworkCacheCreateAction(val module: NetworkCacheModule, val index: Int, val builder: ModuleSpecBuilder) : () -> Unit {
    override fun invoke() {
        val context = module.appContext.reactContext ?: return
        module.executor.execute {
            if (HttpResponseCache.getInstalled() == null) {
                HttpResponseCache.install(File(context.cacheDir, "http-cache"), 10L * 1024 * 1024)
            }
        }
    }
}
