/*
 * Plain holders with no logic of their own: a handle whose get returns its stored value, and
 * nested wrappers that reach raw image bytes through a drawable's state, its frame loader and its
 * decoder.
 */
package unnamed

import java.nio.ByteBuffer

// The animated-image resource that BeldazaNotificationHelper.transcode turns into its encoded bytes.

interface ResourceHandle {
  fun get(): Any?
}

class DecodeOptions

class BytesResource(private val bytes: ByteArray) : ResourceHandle {
  /**
   * Returns the very array passed in, not a copy, so later changes to it show through.
   */
  override fun get(): ByteArray = bytes
}

class AnimatedDrawable(@JvmField val drawableState: DrawableState) {
  class DrawableState(@JvmField val frameLoader: Any?)
}

class AnimationFrameLoader(@JvmField val frameDecoder: FrameDecoder) {
  class FrameDecoder(@JvmField val rawData: ByteBuffer)
}

class ArraySlice(@JvmField val data: ByteArray, @JvmField val offset: Int, @JvmField val limit: Int)
