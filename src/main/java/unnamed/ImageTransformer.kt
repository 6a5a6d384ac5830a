/*
 * The image manipulator's transformations: each makes a new bitmap from the one before.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import expo.modules.imagemanipulator.CropRect
import expo.modules.imagemanipulator.FlipType
import expo.modules.imagemanipulator.ResizeOptions
import kotlin.math.roundToInt

/**
 * As a fun interface it lets a lambda act as a transformer; each call returns a bitmap made from
 * its input.
 */
fun interface ImageTransformer {
    fun transform(bitmap: Bitmap): Bitmap
}

class CropTransformer(private val rect: CropRect) : ImageTransformer {
    /**
     * Rounds the float rectangle to whole pixels; Bitmap.createBitmap throws when the rectangle
     * reaches outside the bitmap.
     */
    override fun transform(bitmap: Bitmap): Bitmap = Bitmap.createBitmap(
        bitmap, rect.originX.roundToInt(), rect.originY.roundToInt(), rect.width.roundToInt(), rect.height.roundToInt())
}

/** A missing width or height follows from the other one and the bitmap's aspect ratio. */
class ResizeTransformer : ImageTransformer {
    @JvmField var options: ResizeOptions? = null

    override fun transform(bitmap: Bitmap): Bitmap {
        // For a 400x200 bitmap the ratio is 2.0, so width 100 alone gives height 50, and height 50
        // alone gives width 100.
        val ratio = bitmap.width.toDouble() / bitmap.height
        val width = options!!.width ?: (options!!.height!! * ratio)
        val height = options!!.height ?: (width / ratio)
        return Bitmap.createScaledBitmap(bitmap, width.roundToInt(), height.roundToInt(), true)
    }
}

/** Clockwise by [degrees]. */
class RotateTransformer(degrees: Int) : ImageTransformer {
    @JvmField var degrees = degrees.toFloat()

    override fun transform(bitmap: Bitmap): Bitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
}

class FlipTransformer(private val type: FlipType) : ImageTransformer {
    override fun transform(bitmap: Bitmap): Bitmap {
        // Vertical flips top to bottom; every other type flips left to right, and the output keeps
        // the input's size.
        val matrix = Matrix().apply { if (type == FlipType.Vertical) preScale(1f, -1f) else preScale(-1f, 1f) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
