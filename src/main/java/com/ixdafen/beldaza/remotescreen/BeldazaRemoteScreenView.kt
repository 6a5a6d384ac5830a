/*
 * Shows the remote screen: a TextureView whose Surface the stream decoder renders into, fitted to
 * the stream's aspect ratio, and an ArrowView overlay for the remote cursor. While attached it is
 * the stream client's screen view; losing the surface resets the decoder.
 */
package com.ixdafen.beldaza.remotescreen

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import unnamed.ArrowView
import unnamed.CursorShape
import unnamed.VideoStreamClient

class BeldazaRemoteScreenView(context: Context, appContext: AppContext) : ExpoView(context, appContext),
    TextureView.SurfaceTextureListener {

    val textureView = TextureView(context)
    val arrowView = ArrowView(context, resources.displayMetrics.density)
    @Volatile private var surface: Surface? = null
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        textureView.surfaceTextureListener = this
        addView(textureView)
        addView(arrowView)
    }

    /** Read on the decode thread; null until the texture is available. */
    fun currentOutputSurface(): Surface? = surface

    /** Places the cursor tip at the normalized point of the video. */
    fun updateCursor(x: Float, y: Float, shape: CursorShape) {
        if (arrowView.style != shape) {
            arrowView.style = shape
            arrowView.invalidate()
        }
        arrowView.translationX = textureView.left + x * textureView.width - arrowView.center
        arrowView.translationY = textureView.top + y * textureView.height - arrowView.center
    }

    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        val h = b - t
        var vw = w
        var vh = h
        if (videoWidth > 0 && videoHeight > 0) {
            if (w.toLong() * videoHeight > h.toLong() * videoWidth) vw = h * videoWidth / videoHeight
            else vh = w * videoHeight / videoWidth
        }
        textureView.layout((w - vw) / 2, (h - vh) / 2, (w + vw) / 2, (h + vh) / 2)
        arrowView.layout(0, 0, arrowView.iconSize, arrowView.iconSize)
        updateCursor(VideoStreamClient.cursorX, VideoStreamClient.cursorY, VideoStreamClient.cursorShape)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        VideoStreamClient.screenView = this
    }

    override fun onDetachedFromWindow() {
        if (VideoStreamClient.screenView === this) VideoStreamClient.screenView = null
        super.onDetachedFromWindow()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        VideoStreamClient.resetDecoderSync()
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
