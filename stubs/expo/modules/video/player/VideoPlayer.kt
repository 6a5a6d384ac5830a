// Stand-in for expo-video's VideoPlayer (not on Maven Central; a media engine): holds the source it plays.
package expo.modules.video.player

class VideoPlayer {
    var source: Any? = null
}
