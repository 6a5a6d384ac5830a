/*
 * Shows a full-screen camera scanner for a six-digit pairing code, building the preview, an
 * overlay, a close button, a torch toggle and a manual-entry button in code. Once camera
 * permission is held and the TextureView has a surface, openCamera picks a camera, starts a
 * background HandlerThread and opens the device with a CameraStateCallback. Decoded text goes to
 * handleScannedText, which takes a code from either the raw text or a link's "code" query
 * parameter. Every exit goes through finishWithStatus, and resultDelivered lets ScanResultSink
 * receive at most one result map, with onDestroy sending "cancelled" if none was sent.
 */
package com.beldaza.qrscanner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.TypedValue
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.BarcodeFormat
import unnamed.CameraStateCallback
import unnamed.CodePattern
import unnamed.DecodeHint
import unnamed.ListFactory
import unnamed.MapFactory
import unnamed.PermissionHelper
import unnamed.ScanCallback
import unnamed.ScanOverlayView
import unnamed.ScanResultSink
import unnamed.ScanSignal
import unnamed.ScannerBaseActivity
import unnamed.SurfaceListener

class BeldazaQrScannerActivity : ScannerBaseActivity() {
    lateinit var textureView: TextureView
    lateinit var instructionView: TextView
    lateinit var torchButton: TextView

    /**
     * Created fresh in openCamera and used for camera callbacks and repeating requests;
     * releaseCamera quits the thread and nulls both fields.
     */
    var backgroundThread: HandlerThread? = null
    var backgroundHandler: Handler? = null
    /**
     * These stay null until the camera is running; the torch click does nothing while the session
     * or builder is null, and releaseCamera closes and nulls them.
     */
    var cameraDevice: CameraDevice? = null
    var captureSession: CameraCaptureSession? = null
    var captureRequestBuilder: CaptureRequest.Builder? = null
    var imageReader: ImageReader? = null
    var flashAvailable = false
    /**
     * Flipped only when a session and builder exist, so it tracks the last flash mode written into
     * the builder.
     */
    var torchEnabled = false
    var lastFrameTime = 0L
    /**
     * Limits the retry hint in handleScannedText to one update per 1800 ms; starting at 0 means
     * the first failed scan always shows it.
     */
    var lastHintTime = 0L
    /**
     * The one gate shared by finishWithStatus and onDestroy; compareAndSet lets only the first
     * caller submit, even when a scan and a close click race on different threads.
     */
    val resultDelivered = AtomicBoolean(false)
    val scanSignal = ScanSignal(1)
    /**
     * Names QR_CODE as the only possible format and turns on TRY_HARDER.
     */
    val decodeHints: Map<DecodeHint, Any> = MapFactory.create(
        DecodeHint.POSSIBLE_FORMATS to ListFactory.of(BarcodeFormat.QR_CODE),
        DecodeHint.TRY_HARDER to true
    )

    /**
     * Builds the whole view tree before checking permission, so the TextureView is already in the
     * content view when startCameraWhenReady reads isAvailable.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val previewLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textureView = TextureView(this).apply {
            layoutParams = previewLayoutParams
        }
        root.addView(textureView)

        root.addView(
            ScanOverlayView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        )

        // A 56 dp bar placed 42 dp below the top edge, holding the close button, the title and the
        // torch button.
        val topBar = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                toPx(56),
                Gravity.TOP
            ).also {
                it.topMargin = toPx(42)
                it.leftMargin = toPx(16)
                it.rightMargin = toPx(16)
            }
        }

        topBar.addView(
            TextView(this).apply {
                text = "✕"
                textSize = 18f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // ARGB colour: alpha 0x73 over black gives a translucent dark circle.
                    setColor(0x73000000)
                }
                contentDescription = "关闭扫码"
                layoutParams = FrameLayout.LayoutParams(
                    toPx(40),
                    toPx(40),
                    Gravity.START or Gravity.CENTER_VERTICAL
                )
                // Closing by hand reports "cancelled" through the same single-result gate.
                setOnClickListener { finishWithStatus(mapOf("status" to "cancelled")) }
            }
        )

        topBar.addView(
            TextView(this).apply {
                text = "扫码连接手机"
                textSize = 17f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            }
        )

        torchButton = TextView(this).apply {
            text = "手电"
            textSize = 12f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            // Hidden until openCamera finds that the chosen camera has a flash unit.
            visibility = View.GONE
            background = GradientDrawable().apply {
                cornerRadius = toPx(20).toFloat()
                setColor(0x73000000)
            }
            layoutParams = FrameLayout.LayoutParams(
                toPx(56),
                toPx(36),
                Gravity.END or Gravity.CENTER_VERTICAL
            )
            // Rewrites FLASH_MODE on the shared builder and reissues the repeating request on the
            // background handler; an exception from setRepeatingRequest is swallowed by
            // runCatching.
            setOnClickListener {
                val session = captureSession
                val builder = captureRequestBuilder
                if (session != null && builder != null) {
                    torchEnabled = !torchEnabled
                    builder.set(
                        CaptureRequest.FLASH_MODE,
                        if (torchEnabled) CaptureRequest.FLASH_MODE_TORCH else CaptureRequest.FLASH_MODE_OFF
                    )
                    runCatching { session.setRepeatingRequest(builder.build(), null, backgroundHandler) }
                }
            }
        }
        topBar.addView(torchButton)
        root.addView(topBar)

        instructionView = TextView(this).apply {
            text = "对准另一台手机 Beldaza Phone 上的二维码"
            textSize = 14f
            // The literal is outside Int range, so it is a Long; toInt keeps the same ARGB bits, a
            // mostly opaque white.
            setTextColor(0xdcffffff.toInt())
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            ).also {
                it.bottomMargin = toPx(124)
                it.leftMargin = toPx(24)
                it.rightMargin = toPx(24)
            }
        }
        root.addView(instructionView)

        root.addView(
            TextView(this).apply {
                text = "手动输入 6 位配对码"
                textSize = 15f
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(toPx(22), toPx(12), toPx(22), toPx(12))
                background = GradientDrawable().apply {
                    cornerRadius = toPx(24).toFloat()
                    setColor(0x2bffffff)
                }
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                ).also { it.bottomMargin = toPx(52) }
                // The manual-entry choice ends the scan with a "manual" status and no code.
                setOnClickListener { finishWithStatus(mapOf("status" to "manual")) }
            }
        )

        setContentView(root)
        if (PermissionHelper.check(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraWhenReady()
        } else {
            PermissionHelper.request(this, arrayOf(Manifest.permission.CAMERA), requestCameraPermission)
        }
    }

    /**
     * The camera is released first, then "cancelled" is sent only if no other result went out, so
     * leaving by the back button still yields exactly one result.
     */
    override fun onDestroy() {
        releaseCamera()
        if (resultDelivered.compareAndSet(false, true)) {
            ScanResultSink.submit(mapOf("status" to "cancelled"))
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only CAMERA is requested, so only the first grant result counts; an empty array, as from
        // a dismissed dialog, makes firstOrNull null and reports "permission_denied".
        if (requestCode == requestCameraPermission) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                startCameraWhenReady()
            } else {
                finishWithStatus(mapOf("status" to "permission_denied"))
            }
        }
    }

    /**
     * With no surface yet it opens nothing and only installs a SurfaceListener built with this
     * activity.
     */
    fun startCameraWhenReady() {
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = SurfaceListener(this)
        }
    }

    fun openCamera() {
        // The safe cast yields null instead of throwing, which becomes the "unavailable" result.
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        if (cameraManager == null) {
            finishWithStatus(mapOf("status" to "unavailable"))
            return
        }

        // Prefer the back-facing camera, otherwise fall back to the first one listed
        val cameraIds = runCatching { cameraManager.cameraIdList }.getOrNull()
        // A camera whose characteristics fail to load counts as not back-facing; if none is
        // back-facing the first id is used, and an empty or unreadable id list ends with
        // "unavailable".
        val cameraId = cameraIds?.firstOrNull { id ->
            val facing = runCatching {
                cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            }.getOrNull()
            facing == CameraCharacteristics.LENS_FACING_BACK
        } ?: cameraIds?.firstOrNull()
        if (cameraId == null) {
            finishWithStatus(mapOf("status" to "unavailable"))
            return
        }

        val characteristics = runCatching { cameraManager.getCameraCharacteristics(cameraId) }.getOrNull()
        // True only when the characteristic reads true; missing characteristics or a null value
        // leave the torch hidden. The view update is posted with runOnUiThread so it runs on the
        // UI thread whatever thread calls openCamera.
        flashAvailable = characteristics
            ?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        runOnUiThread {
            torchButton.visibility = if (flashAvailable) View.VISIBLE else View.GONE
        }

        // A new thread is started on each open; releaseCamera is what stops it.
        val thread = HandlerThread("BeldazaQrCamera").also { it.start() }
        backgroundThread = thread
        val handler = Handler(thread.looper)
        backgroundHandler = handler
        try {
            // Any Throwable here, such as a SecurityException or CameraAccessException, ends the
            // scan with "unavailable".
            cameraManager.openCamera(cameraId, CameraStateCallback(this, handler), handler)
        } catch (e: Throwable) {
            finishWithStatus(mapOf("status" to "unavailable"))
        }
    }

    fun handleScannedText(text: String) {
        val rawCode = text.trim()
        val pairingCode = sequenceOf(
            rawCode
                .takeIf { pairingCodePattern.matches(it) }
                ?.filter { it.isDigit() }
                ?.takeIf { it.length == 6 },
            runCatching { Uri.parse(rawCode) }.getOrNull()?.let { uri ->
                val scheme = uri.scheme?.lowercase(Locale.ROOT)
                if (scheme == "https" || scheme == "http" || scheme == "beldaza") {
                    uri.getQueryParameter("code")
                        ?.trim()
                        ?.takeIf { pairingCodePattern.matches(it) }
                        ?.filter { it.isDigit() }
                        ?.takeIf { it.length == 6 }
                } else {
                    null
                }
            }
        ).firstOrNull { it != null }

        // The reported "raw" is the original untrimmed text, while "code" holds only the six
        // digits.
        if (pairingCode != null) {
            finishWithStatus(mapOf("status" to "scanned", "code" to pairingCode, "raw" to text))
            return
        }

        // Example: with lastHintTime 4000 and now 5000 the gap is 1000, so the hint is left alone;
        // at 5801 it is shown again.
        val now = System.currentTimeMillis()
        if (now - lastHintTime > 1800) {
            lastHintTime = now
            runOnUiThread {
                instructionView.text = "没有识别到 6 位配对码，请重新对准二维码"
            }
        }
    }

    /**
     * The order is gate, release, submit, then finish on the UI thread; a second call returns at
     * once, so a late scan after a cancel sends nothing.
     */
    fun finishWithStatus(result: Map<String, Any?>) {
        if (!resultDelivered.compareAndSet(false, true)) return
        releaseCamera()
        ScanResultSink.submit(result)
        runOnUiThread { finish() }
    }

    /**
     * Each close sits in its own runCatching so one failure does not skip the rest, and the
     * session is closed before its device; a second call finds only nulls and does nothing.
     */
    fun releaseCamera() {
        runCatching { captureSession?.close() }
        captureSession = null
        runCatching { cameraDevice?.close() }
        cameraDevice = null
        runCatching { imageReader?.close() }
        imageReader = null
        runCatching { backgroundThread?.quitSafely() }
        backgroundThread = null
        backgroundHandler = null
    }

    /**
     * Converts dp to pixels and truncates; at density 2.75, 56 dp gives 154 px.
     */
    private fun toPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult to pick out this activity's camera request.
         */
        private const val requestCameraPermission = 4109

        /**
         * Read as a regex, it accepts optional leading spaces or hyphens, then exactly six digits,
         * each optionally followed by spaces or hyphens, and nothing else; the callers then keep
         * only the digits.
         */
        private val pairingCodePattern = CodePattern("^[\\s-]*(\\d[\\s-]*){6}$")

        @JvmField
        val lock = Any()

        @JvmField
        var sharedCallback: ScanCallback? = null
    }
}
