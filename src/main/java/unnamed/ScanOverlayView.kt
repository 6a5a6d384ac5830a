/*
 * Dims the camera preview around a central square where the code is to be held, and outlines it.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

class ScanOverlayView(context: Context) : View(context) {
    private val dim = Paint().apply { color = 0x99000000.toInt() }
    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        val side = minOf(width, height) * 0.7f
        val square = RectF((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(square, Path.Direction.CW)
        }
        canvas.drawPath(outside, dim)
        canvas.drawRect(square, frame)
    }
}
