/*
 * The latest voice levels of the microphone capture and the latest pointer from JavaScript, shared
 * between the capture thread (writer) and the voice particle stage view (reader) under one lock.
 */
package unnamed

object VoiceLevelStore {
  @JvmField val lock = Any()

  /** Smoothed levels in 0..1, clamped by the writer; timestamp is System.nanoTime() in seconds. */
  @JvmField var overall = 0.0
  @JvmField var low = 0.0
  @JvmField var mid = 0.0
  @JvmField var high = 0.0
  @JvmField var timestamp = 0.0

  @JvmField var pointerX = 0.0
  @JvmField var pointerY = 0.0
  @JvmField var pointerStrength = 0.0
  @JvmField var pointerActive = false

  /** Stores the pointer as given; the stage view reads it. */
  fun updatePointer(x: Double, y: Double, strength: Double, active: Boolean) {
    synchronized(lock) {
      pointerX = x
      pointerY = y
      pointerStrength = strength
      pointerActive = active
    }
  }
}

/** Rounds a level to 4 decimals, keeping its fraction (0.01234567 -> 0.0123). */
internal fun round(value: Double): Double = Math.round(value * 10_000.0) / 10_000.0
