/*
 * A video player call: replaces what the player plays with the given source.
 */
package unnamed

import expo.modules.kotlin.Promise
import expo.modules.kotlin.types.Either
import expo.modules.video.player.VideoPlayer

class VideoPlayerActions {
    fun handle(player: VideoPlayer, source: Either<*, *>, promise: Promise) {
        player.source = source.value
        promise.resolve(null)
    }
}
