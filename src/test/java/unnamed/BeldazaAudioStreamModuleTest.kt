/*
 * Tests BeldazaAudioStreamModule with a scripted microphone: a ShadowAudioRecord source hands
 * queued byte chunks to the recorder while it records, and an event listener separates
 * onAudioChunk bodies from other events. Helpers generate 16 kHz sine PCM and measure its peak, so
 * chunk levels, the gain applied to samples, and the shared VoiceLevelStore can be checked across
 * start, stop, a failed read and destroy. Other tests cover permission queries, rejected starts,
 * and a RecordingCanvas that captures what the voice particle stage view draws for given props.
 */
package unnamed

import android.Manifest
import android.graphics.Canvas
import android.graphics.Paint
import android.media.AudioRecord
import android.util.Base64
import com.beldaza.audiostream.BeldazaVoiceParticleStageView
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class BeldazaAudioStreamModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val appContext = AppContext(ReactApplicationContext(app))
  private val module = BeldazaAudioStreamModule()
  private val holder = ModuleHolder(module, appContext)

  /** What the microphone plays: each read hands over the next queued chunk while recording. */
  private val microphone = LinkedBlockingQueue<ByteArray>()

  /**
   * Ends any capture still running after a test.
   */
  @After
  fun destroy() = holder.destroy()

  /**
   * Unwraps the ExecutionException from an async call's future to the module's CodedException.
   */
  private fun failure(call: () -> Any?): CodedException =
    (runCatching { call() }.exceptionOrNull() as ExecutionException).cause as CodedException

  /** 16-bit little-endian PCM of a 440 Hz sine at [amplitude], 8000 samples from [first] at 16 kHz. */
  private fun tone(amplitude: Double, first: Int) = ByteArray(16000).also { pcm ->
    for (i in 0 until 8000) {
      // first offsets the sample index so consecutive chunks continue one sine without a phase
      // jump; the second chunk starts at sample 8000.
      val value = (amplitude * 32767 * sin(2 * PI * 440 * (first + i) / 16000)).toInt()
      // Low byte first, then the high byte, which makes the samples little-endian.
      pcm[2 * i] = value.toByte()
      pcm[2 * i + 1] = (value shr 8).toByte()
    }
  }

  private fun peak(pcm: ByteArray) = (0 until pcm.size / 2)
    .maxOf { abs(((pcm[2 * it].toInt() and 0xff) or (pcm[2 * it + 1].toInt() shl 8)).toShort().toInt()) }

  @Test
  fun permissionIsAskedOfTheApp() {
    // A holder whose AppContext wraps null reports no permission.
    assertFalse(ModuleHolder(BeldazaAudioStreamModule(), AppContext(null)).call("hasPermission").get() as Boolean)
    assertEquals(true, holder.call("isAvailable").get())
    assertEquals(false, holder.call("hasPermission").get())
    assertEquals(false, holder.call("requestPermission").get())

    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    assertEquals(true, holder.call("hasPermission").get())
    assertEquals(true, holder.call("requestPermission").get())

    shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
    appContext.permissions = null
    assertEquals("ERR_PERMISSIONS_UNAVAILABLE", failure { holder.call("requestPermission").get() }.code)
  }

  @Test
  fun microphoneChunksStreamWithLevelsUntilStop() {
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    var recorder: AudioRecord? = null
    ShadowAudioRecord.setSourceProvider { record ->
      recorder = record
      object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
          // Polls in 20 ms steps only while recording, so stop makes a pending read return 0
          // instead of blocking.
          while (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            val chunk = microphone.poll(20, TimeUnit.MILLISECONDS) ?: continue
            // An empty chunk makes the read return ERROR_INVALID_OPERATION, which the module
            // reports as an interrupted capture.
            if (chunk.isEmpty()) return AudioRecord.ERROR_INVALID_OPERATION
            chunk.copyInto(audioData, offset)
            return chunk.size
          }
          return 0
        }
      }
    }
    val chunks = LinkedBlockingQueue<Map<String, Any?>>()
    val errors = LinkedBlockingQueue<Map<String, Any?>>()
    appContext.eventListener = { moduleName, event, body ->
      if (moduleName == "BeldazaAudioStream") (if (event == "onAudioChunk") chunks else errors).add(body!!)
    }
    assertEquals(true, holder.constants["hasVoiceParticleStage"])
    holder.call("start").get()

    // Half a second of zeros at 16 kHz.
    microphone.add(ByteArray(16000))
    val silence = chunks.poll(5, TimeUnit.SECONDS)!!
    assertTrue((silence["level"] as Double) < 0.001)

    // Three consecutive half-second chunks at amplitude 0.1, starting at samples 0, 8000 and
    // 16000.
    val played = (0 until 3).map { tone(0.1, it * 8000) }
    microphone.addAll(played)
    val toneChunks = List(3) { chunks.poll(5, TimeUnit.SECONDS)!! }
    val levels = toneChunks.map { it["level"] as Double }
    // The tone is steady, yet the levels rise from the first chunk to the third while staying
    // below 0.05.
    assertTrue(levels.toString(), levels[0] > 0.002 && levels[2] > levels[0] && levels[2] < 0.05)
    val processed = Base64.decode(toneChunks[2]["pcmBase64"] as String, Base64.DEFAULT)
    // Processing keeps the chunk length: 8000 samples of 2 bytes each.
    assertEquals(16000, processed.size)
    // The adaptive gain lifts a quiet voice.
    assertTrue(peak(processed) > peak(played[2]) * 1.2)
    // The store is read while holding its lock, so its fields are compared as one consistent set.
    synchronized(VoiceLevelStore.lock) {
      assertEquals(levels[2], VoiceLevelStore.overall, 1e-9)
      assertTrue(VoiceLevelStore.low > 0 && VoiceLevelStore.timestamp > 0)
    }

    holder.call("stop").get()
    synchronized(VoiceLevelStore.lock) {
      // Stop resets all five store fields to zero.
      assertEquals(listOf(0.0, 0.0, 0.0, 0.0, 0.0), with(VoiceLevelStore) { listOf(overall, low, mid, high, timestamp) })
    }

    // A failed read ends the capture with onAudioError.
    holder.call("start").get()
    microphone.add(ByteArray(0))
    assertEquals(mapOf("message" to "Audio capture was interrupted."), errors.poll(5, TimeUnit.SECONDS))
    holder.call("stop").get()

    // Destroying the module ends a running capture and releases its recorder.
    holder.call("start").get()
    microphone.add(tone(0.1, 0))
    chunks.poll(5, TimeUnit.SECONDS)!!
    holder.destroy()
    assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder!!.state)
    assertEquals(0.0, VoiceLevelStore.overall, 0.0)
  }

  @Test
  fun startRejectsWithoutPermissionOrWithAnUnsupportedRate() {
    // Without RECORD_AUDIO, the start fails with a SecurityException as its cause.
    assertTrue(failure { holder.call("start", 16000.0).get() }.cause is SecurityException)
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // Once permission is granted, a rate of 1 fails with an IllegalStateException instead.
    assertTrue(failure { holder.call("start", 1.0).get() }.cause is IllegalStateException)
  }

  /** Records the text and dots a view draws, with the color each is drawn in. */
  private class RecordingCanvas : Canvas() {
    val texts = ArrayList<Pair<String, Int>>()
    val dots = ArrayList<Pair<Float, Float>>()
    /**
     * Holds only the color of the last circle drawn.
     */
    var dotColor = 0

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
      texts += text to paint.color
    }

    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
      dots += cx to cy
      dotColor = paint.color
    }
  }

  @Test
  fun stageViewDrawsTextLevelsAndPointer() {
    val stage = "BeldazaVoiceParticleStageView"
    val view = holder.createView(stage) as BeldazaVoiceParticleStageView
    for ((prop, value) in mapOf(
      "text" to "hello world", "baseTextLength" to 6, "phase" to "listening", "textColor" to "#00FF00",
      "accentColor" to "0000FF", "destructiveColor" to "#FF000080", "cancelLabel" to "Release to cancel",
      "levelOverride" to 0.0, "reduceMotion" to true,
    )) holder.setViewProp(stage, view, prop, value)
    // Lays the view out at 240 by 100 so draw has a size to work with.
    view.layout(0, 0, 240, 100)
    // Sets the pointer to zeros with the flag off, which is the baseline for the still and loud
    // frames.
    holder.call("updateVoicePointer", 0.0, 0.0, 0.0, false).get()

    val still = RecordingCanvas().also { view.draw(it) }
    // baseTextLength 6 splits the text: the first six characters, hello and a space, take
    // textColor and the rest takes accentColor; 0000FF without a hash is read as opaque blue.
    assertEquals(listOf("hello " to 0xFF00FF00.toInt(), "world" to 0xFF0000FF.toInt()), still.texts)
    // With level 0 and reduceMotion, every dot sits on y = 30.
    assertTrue(still.dots.all { abs(it.second - 30f) < 0.01f })

    holder.setViewProp(stage, view, "levelOverride", 1.0)
    val loud = RecordingCanvas().also { view.draw(it) }
    // Level 1 moves at least one dot more than 10 px off that line.
    assertTrue(loud.dots.any { abs(it.second - 30f) > 10f })

    holder.call("updateVoicePointer", 0.0, 0.0, 1.0, true).get()
    holder.setViewProp(stage, view, "cancelling", true)
    val pulled = RecordingCanvas().also { view.draw(it) }
    // Every dot lies left of its position in the loud frame; pairing by index relies on both
    // frames drawing the same number of dots.
    assertTrue(pulled.dots.indices.all { pulled.dots[it].first < loud.dots[it].first })
    // #FF000080 is read as RRGGBBAA, so its alpha 80 moves to the front as 0x80FF0000.
    assertEquals(0x80FF0000.toInt(), pulled.dotColor)
    // While cancelling, only the cancel label is drawn, in the destructive color.
    assertEquals(listOf("Release to cancel" to 0x80FF0000.toInt()), pulled.texts)
  }
}
