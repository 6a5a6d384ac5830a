/*
 * Opens the scanner's camera once its preview TextureView has a surface.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.TextureView
import com.beldaza.qrscanner.BeldazaQrScannerActivity

class SurfaceListener(val activity: BeldazaQrScannerActivity) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = activity.openCamera()

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
