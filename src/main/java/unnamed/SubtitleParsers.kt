package unnamed

import android.util.Log

// The subtitle track format and the parsers BeldazaNotificationHelper.createParser hands out.

class TrackFormat(
  @JvmField val sampleMimeType: String?,
  @JvmField val initializationData: List<ByteArray> = emptyList(),
)

interface CueParser

class DvbCueParser(@JvmField val initializationData: List<ByteArray>) : CueParser

class PgsCueParser(@JvmField val flags: Int, @JvmField val version: Byte) : CueParser

class Mp4VttCueParser(@JvmField val flags: Int) : CueParser

class VttCueParser(@JvmField val flags: Int) : CueParser

class Tx3gCueParser(@JvmField val initializationData: List<ByteArray>) : CueParser

class SsaCueParser(@JvmField val initializationData: List<ByteArray>) : CueParser

class SrtCueParser : CueParser

class TtmlCueParser : CueParser

class VobsubCueParser(@JvmField val flags: Int) : CueParser {
  var buffer = ParsableBytes()
  var inflatedBuffer = ParsableBytes()
  var cueState = VobsubCueState()
}

class ParsableBytes(@JvmField var data: ByteArray = ByteArray(0)) {
  @JvmField var position = 0
}

// The IDX header of a vobsub track: the plane size and the colour palette.
class VobsubCueState {
  var palette: IntArray? = null
  var planeWidth = 0
  var planeHeight = 0
  var hasPlane = false
}

object MediaLog {
  fun warn(tag: String, message: String, error: Throwable) {
    Log.w(tag, message, error)
  }

  fun warn(tag: String, message: String) {
    Log.w(tag, message)
  }
}

object MediaErrors {
  fun raise(message: String): Nothing = throw IllegalArgumentException(message)
}
