/*
 * The scanner's camera pipeline: once the camera opens, a repeating preview request feeds the
 * TextureView and an ImageReader; each frame's luminance plane is decoded with ZXing, one frame
 * at a time and at most every 150 ms, and decoded text goes to handleScannedText.
 */
package unnamed

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.view.Surface
import com.beldaza.qrscanner.BeldazaQrScannerActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

class CameraStateCallback(val activity: BeldazaQrScannerActivity, val handler: Handler) : CameraDevice.StateCallback() {
    override fun onOpened(camera: CameraDevice) {
        activity.cameraDevice = camera
        try {
            val reader = ImageReader.newInstance(1280, 720, ImageFormat.YUV_420_888, 2)
            activity.imageReader = reader
            reader.setOnImageAvailableListener(::onFrame, handler)
            val texture = activity.textureView.surfaceTexture!!
            texture.setDefaultBufferSize(1280, 720)
            val preview = Surface(texture)
            val builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            builder.addTarget(preview)
            builder.addTarget(reader.surface)
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            @Suppress("DEPRECATION")
            camera.createCaptureSession(listOf(preview, reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    activity.captureSession = session
                    activity.captureRequestBuilder = builder
                    session.setRepeatingRequest(builder.build(), null, handler)
                }

                override fun onConfigureFailed(session: CameraCaptureSession) = fail()
            }, handler)
        } catch (e: Exception) {
            fail()
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        camera.close()
        fail()
    }

    override fun onError(camera: CameraDevice, error: Int) = onDisconnected(camera)

    private fun fail() = activity.finishWithStatus(mapOf("status" to "unavailable"))

    private fun onFrame(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        try {
            val now = System.currentTimeMillis()
            if (now - activity.lastFrameTime < 150 || !activity.scanSignal.tryAcquire()) return
            activity.lastFrameTime = now
            try {
                val plane = image.planes[0]
                // The plane's last row may stop at the image width, so the copy is padded to whole rows.
                val luminance = ByteArray(plane.rowStride * image.height)
                plane.buffer.get(luminance, 0, minOf(plane.buffer.remaining(), luminance.size))
                val source = PlanarYUVLuminanceSource(luminance, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
                val text = MultiFormatReader().apply { setHints(activity.decodeHints) }.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
                activity.handleScannedText(text)
            } catch (e: ReaderException) {
                // No code in this frame: the next one is tried.
            } finally {
                activity.scanSignal.release()
            }
        } finally {
            image.close()
        }
    }
}
