/*
 * Exercises AppUpdaterModule against a local HTTPS MockWebServer. setUp trusts the server's own
 * certificate through the default HttpsURLConnection socket factory, which tearDown restores, and
 * collects every event body the module sends. Helpers enqueue the 200,000-byte payload, hash it,
 * and call the async download with a 20 second wait. Tests cover version and install-permission
 * queries, a verified download that goes to the installer and is then reused, rejected downloads,
 * and cancellation, checking that failures leave the app-updates cache directory empty.
 */
package unnamed

import android.content.Intent
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.exception.CodedException
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUpdaterModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory()
    private val events = CopyOnWriteArrayList<Map<String, Any?>>()
    /**
     * Each byte is i*31 truncated to a byte, so the content is fixed and its SHA-256 can be
     * compared.
     */
    private val apk = ByteArray(200_000) { (it * 31).toByte() }
    private val updates = File(app.cacheDir, "app-updates")
    private lateinit var holder: ModuleHolder

    @Before
    fun setUp() {
        // The update host: local HTTPS with a certificate that only this test trusts.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(InetAddress.getByName("localhost").canonicalHostName).build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory())
        HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
        server.start()
        val appContext = AppContext(ReactApplicationContext(app))
        // Every event body is kept whatever the event name, and the listener expects the body to
        // be non-null.
        appContext.eventListener = { _, _, body -> events += body!! }
        holder = ModuleHolder(AppUpdaterModule(), appContext)
    }

    @After
    fun tearDown() {
        holder.destroy()
        server.close()
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets)
    }

    /**
     * Lowercase hex with two digits per byte.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Enqueues one response, and each download that reaches the server consumes one.
     */
    private fun serve(response: MockResponse.Builder = MockResponse.Builder()) = server.enqueue(response.body(Buffer().write(apk)).build())

    private fun download(vararg args: Any?) = holder.call("downloadAndInstallApk", *args).get(20, TimeUnit.SECONDS)

    private fun rejection(vararg args: Any?) =
        (runCatching { download(*args) }.exceptionOrNull() as ExecutionException).cause as CodedException

    @Test
    fun syncFunctionsReadVersionAndInstallPermission() {
        // Numbers cross the module boundary as Double, so the version code reads 1.0.
        assertEquals(mapOf("versionName" to "1.0.0", "versionCode" to 1.0), holder.callSync("getInstalledVersion"))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        assertEquals(false, holder.callSync("canInstallPackages"))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        assertEquals(true, holder.callSync("canInstallPackages"))
        holder.callSync("openInstallPermissionSettings")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The data URI names the app's own package.
        assertEquals("package:com.ixdafen.beldaza.mobile", intent.dataString)
    }

    @Test
    fun downloadChecksHashThenStartsInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        serve()
        // A matching hash makes the call resolve installing once the installer activity is
        // started.
        assertEquals("installing", download(server.url("/a.apk").toString(), sha256(apk)))
        // The last progress event reports the full 200,000 bytes, as Doubles, with progress 1.0.
        assertEquals(mapOf("downloadedBytes" to 200_000.0, "totalBytes" to 200_000.0, "progress" to 1.0), events.last())
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The intent's content URI serves exactly the downloaded bytes.
        assertArrayEquals(apk, app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() })

        // The finished file is reused: no second request, one last event, then the installer.
        events.clear()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // With installs disallowed, the same URL and hash resolve permission_required instead.
        assertEquals("permission_required", download(server.url("/a.apk").toString(), sha256(apk)))
        assertEquals(1, server.requestCount)
        assertEquals(1, events.size)
        assertEquals("permission_required", holder.call("installDownloadedApk", sha256(apk)).get(20, TimeUnit.SECONDS))
    }

    @Test
    fun badDownloadsAreRejectedAndLeaveNoFile() {
        // A plain http URL is refused before any request, so no response is enqueued for it.
        val insecure = rejection("http://localhost/a.apk", null)
        assertEquals("E_UPDATE_FAILED" to "Blocked insecure download url", insecure.code to insecure.message)
        serve()
        // A mismatching hash fails the download, and no file remains in the updates directory
        // afterwards.
        val wrongHash = rejection(server.url("/a.apk").toString(), sha256(byteArrayOf(1)))
        assertEquals("E_UPDATE_FAILED" to "安装包完整性校验未通过，请重试", wrongHash.code to wrongHash.message)
        assertEquals(0, updates.listFiles()!!.size)
    }

    @Test
    fun cancelStopsTheDownload() {
        // At 8,192 bytes per 100 ms, the 200,000-byte body takes about 2.4 seconds, which leaves
        // time to cancel mid-transfer.
        serve(MockResponse.Builder().throttleBody(8_192, 100, TimeUnit.MILLISECONDS))
        val result = holder.call("downloadAndInstallApk", server.url("/a.apk").toString(), sha256(apk))
        // Waiting for the first progress event makes sure the transfer has begun before
        // cancelling.
        while (events.isEmpty()) Thread.sleep(10)
        holder.callSync("cancelDownload")
        val cancelled = (runCatching { result.get(20, TimeUnit.SECONDS) }.exceptionOrNull() as ExecutionException).cause as CodedException
        assertEquals("E_CANCELLED" to "已取消下载", cancelled.code to cancelled.message)
        // The last progress seen stays below 1.0, so the cancel landed before the body finished.
        assertTrue((events.last()["progress"] as Double) < 1.0)
        assertEquals(0, updates.listFiles()!!.size)
    }
}
