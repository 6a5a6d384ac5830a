/*
 * Checks that the network cache module's clear call does three things: empties the OkHttp client's
 * cache, uninstalls the platform HttpResponseCache, and removes the http-cache directory. It also
 * checks that destroying the module shuts its executor down. Before each check, an empty task
 * waits for work queued on the module's executor.
 */
package unnamed

import android.net.http.HttpResponseCache
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.ModuleHolder
import java.io.File
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkCacheModuleTest {
    @Test
    fun clearEmptiesTheThreeCaches() {
        val app = RuntimeEnvironment.getApplication()
        val module = NetworkCacheModule()
        val holder = ModuleHolder(module, AppContext(ReactApplicationContext(app)))
        // The empty task finishes only after earlier queued work, so the cache installed at
        // creation is visible next.
        module.executor.submit {}.get()
        assertNotNull(HttpResponseCache.getInstalled())
        val httpCacheDir = File(app.cacheDir, "http-cache")
        File(httpCacheDir, "stale").apply { parentFile!!.mkdirs() }.writeText("stale")

        val client = OkHttpClient.Builder().cache(Cache(File(app.cacheDir, "okhttp"), 1L shl 20)).build()
        NetworkClientProvider.okHttpClient = client
        MockWebServer().use { server ->
            server.enqueue(MockResponse.Builder().body("cached").setHeader("Cache-Control", "max-age=600").build())
            server.start()
            client.newCall(Request.Builder().url(server.url("/a")).build()).execute().use { it.body.string() }
        }
        assertTrue(client.cache!!.urls().hasNext())

        // clear resolves to null, and the emptying is checked only after the executor has drained
        // again.
        assertNull(holder.call("clear").get())
        module.executor.submit {}.get()
        assertFalse(client.cache!!.urls().hasNext())
        assertNull(HttpResponseCache.getInstalled())
        assertFalse(httpCacheDir.exists())
        holder.destroy()
        assertTrue(module.executor.isShutdown)
    }
}
