// Stand-in for expo-image-manipulator's context, image reference and option records.
package expo.modules.imagemanipulator

import unnamed.ImageTask
import unnamed.ImageTransformer

/** The context JavaScript chains manipulations on; [task] is its task. */
class ImageManipulatorContext(@JvmField val task: ImageTask) {
    /** Queues [transformer] on the task. */
    fun addTransformer(transformer: ImageTransformer): ImageManipulatorContext {
        task.then(transformer)
        return this
    }
}

/** A rendered image; [bitmap] is its Bitmap. */
class ImageRef(@JvmField val bitmap: Any)

class CropRect(val originX: Double, val originY: Double, val width: Double, val height: Double)

class ResizeOptions(val width: Double?, val height: Double?)

enum class FlipType { Vertical, Horizontal }
