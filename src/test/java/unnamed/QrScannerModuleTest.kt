/*
 * Runs the pairing-code QR scanner end to end under Robolectric. The module starts
 * BeldazaQrScannerActivity from a host activity, and the test opens that activity from the
 * recorded intent, hands it a surface and feeds it synthetic camera frames through a shadowed
 * ImageReader. One test decodes a pairing code from a frame. The other walks each way a scan can
 * end without a code and checks that the slot is free again afterwards.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraManager
import android.media.Image
import android.media.ImageReader
import android.os.Looper
import android.view.View
import com.beldaza.qrscanner.BeldazaQrScannerActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.exception.CodedException
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowImageReader

/** The camera's frames: each one posted to the reader's surface is the next queued image. */
@Implements(ImageReader::class)
class CameraFrameReader : ShadowImageReader() {
    /**
     * Returns and removes the oldest queued frame, or null when none is queued.
     */
    @Implementation
    fun acquireLatestImage(): Image? = frames.poll()

    companion object {
        // Kept in the companion so tests can fill it without a handle on the reader instance.
        val frames = ConcurrentLinkedQueue<Image>()
    }
}

/** A 640x480 luminance frame showing [text] as a QR code. */
fun qrFrame(text: String): Image {
    val width = 640
    val height = 480
    // The 400x400 code is centred: (640-400)/2 = 120 across and (480-400)/2 = 40 down, the offsets
    // subtracted below.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
    val y = ByteArray(width * height) { i ->
        val x = i % width - 120
        val row = i / width - 40
        // Dark modules are 0 and everything else is -1, that is 0xFF, so the frame shows a black
        // code on white.
        if (x in 0 until 400 && row in 0 until 400 && matrix[x, row]) 0 else -1
    }
    // Only the luminance plane is supplied, with one byte per pixel and rows exactly width bytes
    // long.
    val plane = object : Image.Plane() {
        override fun getRowStride() = width
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
    }
    return object : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = width
        override fun getHeight() = height
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(plane)
        override fun close() {}
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraFrameReader::class])
class QrScannerModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.setupActivity(Activity::class.java)
    /**
     * The module needs a current activity to launch the scanner from.
     */
    private val holder = ModuleHolder(QrScannerModule(), AppContext(ReactApplicationContext(app)).apply { currentActivity = host })

    /**
     * Builds the scanner from the intent the module started on the host, which consumes that
     * intent.
     */
    private fun openScanner(): BeldazaQrScannerActivity =
        Robolectric.buildActivity(BeldazaQrScannerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()

    /**
     * Gives asynchronous work about 15 seconds: 1500 rounds of idling the main looper and sleeping
     * 10 ms.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun BeldazaQrScannerActivity.show(text: String) {
        // The decoder drops frames while it is busy: wait until it has let the last one go.
        idleUntil { scanSignal.availablePermits() == 1 }
        // The shadowed reader hands this frame out on its next acquire.
        CameraFrameReader.frames.add(qrFrame(text))
        lastFrameTime = 0
        // Posting an empty canvas to the reader's surface announces a frame, so the activity
        // acquires the queued one.
        imageReader!!.surface.let { it.unlockCanvasAndPost(it.lockCanvas(null)) }
    }

    private fun BeldazaQrScannerActivity.click(label: String) {
        val found = ArrayList<View>()
        // Matches on visible text or content description; single() fails unless exactly one view
        // matches.
        window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
    }

    @Test
    fun scanPairingCodeReadsTheCodeFromCameraFrames() {
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera.any", true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // With the camera feature, the permission and a camera registered, isAvailable reports
        // true.
        assertEquals(true, holder.call("isAvailable").get())

        val scan = holder.call("scanPairingCode")
        // While the first scan is open, a second one fails with ERR_QR_SCANNER_BUSY rather than
        // waiting.
        val busy = try { holder.call("scanPairingCode").get(); null } catch (e: ExecutionException) { (e.cause as CodedException).code }
        assertEquals("ERR_QR_SCANNER_BUSY", busy)
        val scanner = openScanner()
        scanner.textureView.setSurfaceTexture(SurfaceTexture(0))
        // The listener is called by hand with a 1280x720 size, which opens the camera and later
        // the capture session.
        scanner.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(scanner.textureView.surfaceTexture!!, 1280, 720)
        idleUntil { scanner.captureSession != null }

        scanner.show("hello")
        // Text that is not a pairing code changes the instruction text instead of ending the scan.
        idleUntil { scanner.instructionView.text.startsWith("没有识别到") }
        scanner.show("https://x/pair?code=123-456")
        // Only the digits of the code parameter are kept, so "123-456" becomes "123456", while raw
        // keeps the whole scanned text.
        assertEquals(mapOf("status" to "scanned", "code" to "123456", "raw" to "https://x/pair?code=123-456"), scan.get(15, TimeUnit.SECONDS))
    }

    @Test
    fun everyOtherEndGivesOneStatusAndFreesTheSlot() {
        // Without the camera feature, the scan ends at once as unavailable.
        assertEquals(mapOf("status" to "unavailable"), holder.call("scanPairingCode").get())
        shadowOf(app.packageManager).setSystemFeature("android.hardware.camera.any", true)

        var scan = holder.call("scanPairingCode")
        var scanner = openScanner()
        val request = shadowOf(scanner).lastRequestedPermission
        // Denying the permission the activity asked for resolves the scan as permission_denied.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(mapOf("status" to "permission_denied"), scan.get())

        // Each button ends the scan with its own status. A new scanPairingCode succeeding after
        // each one shows the slot was freed.
        for ((label, status) in listOf("关闭扫码" to "cancelled", "手动输入 6 位配对码" to "manual")) {
            scan = holder.call("scanPairingCode")
            scanner = openScanner()
            scanner.click(label)
            assertEquals(mapOf("status" to status), scan.get())
        }
    }
}
