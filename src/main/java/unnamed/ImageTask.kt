/*
 * The image manipulator's task: a job that loads the source bitmap in [scope], then one job per
 * queued transformation, each waiting for the one before. Reset cancels the last job and launches
 * the load again.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ImageTask(@JvmField val scope: CoroutineScope, val loader: () -> Bitmap) {
    @JvmField var job: Any? = TaskLauncher.launch(scope, ImageLoadBlock(this, null, 18))
    @Volatile var bitmap: Bitmap? = null

    fun then(transformer: ImageTransformer) {
        val previous = job as Job
        job = scope.launch {
            previous.join()
            bitmap = transformer.transform(bitmap!!)
        }
    }

    /** Waits for the queued jobs and answers the bitmap they leave. */
    fun render(): Bitmap = runBlocking {
        (job as Job).join()
        bitmap!!
    }
}

/** The load job's body (suspend lambda 18): reads the source bitmap into the task. */
class ImageLoadBlock(private val task: ImageTask, completion: Any?, private val index: Int) :
    (CoroutineScope, kotlin.coroutines.Continuation<Unit>) -> Any? {
    override fun invoke(scope: CoroutineScope, completion: kotlin.coroutines.Continuation<Unit>): Any? {
        task.bitmap = task.loader()
        return Unit
    }
}
