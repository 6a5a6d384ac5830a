// Stand-in for expo-image-manipulator's context, image reference and option records.
package expo.modules.imagemanipulator

import unnamed.ImageTask
import unnamed.ImageTransformer

/** The context JavaScript chains manipulations on; [w] is its task. */
class ImageManipulatorContext(@JvmField val w: ImageTask) {
    /** Queues [transformer] on the task. */
    fun w0(transformer: ImageTransformer): ImageManipulatorContext {
        w.then(transformer)
        return this
    }
}

/** A rendered image; [w] is its Bitmap. */
class ImageRef(@JvmField val w: Any)

class CropRect(val originX: Double, val originY: Double, val width: Double, val height: Double)

class ResizeOptions(val width: Double?, val height: Double?)

enum class FlipType { Vertical, Horizontal }
