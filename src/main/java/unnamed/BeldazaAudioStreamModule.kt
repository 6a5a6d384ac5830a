/*
 * Captures microphone audio as mono 16-bit PCM on its own thread, reshapes it, and streams it to
 * JavaScript as Base64 chunks while publishing smoothed voice levels. The Expo module definition
 * exposes permission checks, start and stop, and a native view whose props are passed straight
 * through. startCapture opens an AudioRecord, takes transient audio focus, wraps both in a
 * CaptureSession stored in captureSession, and starts a thread that hands each buffer to
 * processAudioChunk. Each chunk is high-pass filtered, gain-adjusted, soft-clipped and split into
 * three bands, and the levels go to VoiceLevelStore under its lock. stopCapture ends the session,
 * releases the recorder and focus, and zeroes those levels.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.util.Base64
import com.beldaza.audiostream.BeldazaVoiceParticleStageView
import expo.modules.interfaces.permissions.PermissionsStatus
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.math.tanh

/**
 * Holds at most one live capture session at a time. Starting while one is active ends the old one
 * first.
 */
class BeldazaAudioStreamModule : Module() {
  private val captureExecutor: ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory())
  private var captureSession: CaptureSession? = null

  override fun definition(): ModuleDefinition = ModuleDefinition {
    Name("BeldazaAudioStream")

    // onAudioChunk carries pcmBase64 and the smoothed overall level. onAudioError is sent only
    // when a read returns a negative count.
    Events("onAudioChunk", "onAudioError")

    // This is true on API 26 (O) and above.
    Constant("hasVoiceParticleStage") {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    Function("isAvailable") {
      true
    }

    Function("hasPermission") {
      hasRecordPermission()
    }

    // This hands the pointer values to VoiceLevelStore without checking them.
    Function("updateVoicePointer") { x: Double, y: Double, strength: Double, active: Boolean ->
      VoiceLevelStore.updatePointer(x, y, strength, active)
    }

    // It resolves true at once if the permission is already held. It resolves false, not a
    // rejection, when the user denies it.
    AsyncFunction("requestPermission") { promise: Promise ->
      if (hasRecordPermission()) {
        promise.resolve(true)
        return@AsyncFunction
      }

      val permissions = appContext.permissions
      if (permissions == null) {
        promise.reject("ERR_PERMISSIONS_UNAVAILABLE", "Expo permissions module is unavailable.", null)
        return@AsyncFunction
      }

      // Only the RECORD_AUDIO entry of the result map is checked. If that entry is missing, the
      // promise resolves false.
      permissions.askForPermissions(
        { result ->
          promise.resolve(result[Manifest.permission.RECORD_AUDIO]?.status == PermissionsStatus.GRANTED)
        },
        Manifest.permission.RECORD_AUDIO
      )
    }

    // With no rate given, capture runs at 16000 Hz.
    AsyncFunction("start") { sampleRateHz: Double? ->
      startCapture(sampleRateHz?.toInt() ?: 16000)
    }

    AsyncFunction("stop") { cancelled: Boolean? ->
      stopCapture(cancelled == true)
    }

    // Capture is stopped as cancelled before the executor is shut down.
    OnDestroy {
      stopCapture(true)
      captureExecutor.shutdownNow()
    }

    View(BeldazaVoiceParticleStageView::class) {
      Prop("text") { view: BeldazaVoiceParticleStageView, text: String ->
        view.text = text
      }

      Prop("baseTextLength") { view: BeldazaVoiceParticleStageView, baseTextLength: Int ->
        view.baseTextLength = baseTextLength
      }

      Prop("placeholder") { view: BeldazaVoiceParticleStageView, placeholder: String ->
        view.placeholder = placeholder
      }

      Prop("phase") { view: BeldazaVoiceParticleStageView, phase: String ->
        view.phase = phase
      }

      Prop("cancelling") { view: BeldazaVoiceParticleStageView, cancelling: Boolean ->
        view.cancelling = cancelling
      }

      Prop("colorScheme") { view: BeldazaVoiceParticleStageView, colorScheme: String ->
        view.colorScheme = colorScheme
      }

      Prop("accentColor") { view: BeldazaVoiceParticleStageView, accentColor: String ->
        view.accentColor = accentColor
      }

      Prop("destructiveColor") { view: BeldazaVoiceParticleStageView, destructiveColor: String ->
        view.destructiveColor = destructiveColor
      }

      Prop("textColor") { view: BeldazaVoiceParticleStageView, textColor: String ->
        view.textColor = textColor
      }

      Prop("mutedColor") { view: BeldazaVoiceParticleStageView, mutedColor: String ->
        view.mutedColor = mutedColor
      }

      Prop("levelOverride") { view: BeldazaVoiceParticleStageView, levelOverride: Double ->
        view.levelOverride = levelOverride
      }

      Prop("cancelLabel") { view: BeldazaVoiceParticleStageView, cancelLabel: String ->
        view.cancelLabel = cancelLabel
      }

      Prop("finishingLabel") { view: BeldazaVoiceParticleStageView, finishingLabel: String ->
        view.finishingLabel = finishingLabel
      }

      Prop("reduceMotion") { view: BeldazaVoiceParticleStageView, reduceMotion: Boolean ->
        view.reduceMotion = reduceMotion
      }
    }
  }

  /**
   * With no React context, this returns false, so start and requestPermission treat the permission
   * as missing.
   */
  fun hasRecordPermission(): Boolean {
    val context = appContext.reactContext ?: return false
    return PermissionHelper.checkPermission(context, Manifest.permission.RECORD_AUDIO) ==
      PackageManager.PERMISSION_GRANTED
  }

  /**
   * Any failure while sending is swallowed so the capture thread can exit its loop normally.
   */
  fun sendCaptureError() {
    try {
      sendEvent(
        "onAudioError",
        mapOf("message" to "Audio capture was interrupted.")
      )
    } catch (_: Throwable) {
    }
  }

  private fun startCapture(sampleRateHz: Int) {
    // A running session is ended first, so only one recorder and one capture thread ever exist.
    if (captureSession != null) {
      stopCapture(cancelled = false)
    }

    if (!hasRecordPermission()) {
      throw SecurityException("Microphone permission has not been granted.")
    }

    val minBufferSize = AudioRecord.getMinBufferSize(
      sampleRateHz,
      AudioFormat.CHANNEL_IN_MONO,
      AudioFormat.ENCODING_PCM_16BIT
    )
    // getMinBufferSize returns a negative error code when the rate or format is unsupported. Zero
    // is rejected as well.
    if (minBufferSize <= 0) {
      throw IllegalStateException("Could not create target PCM16 audio format.")
    }

    // This is twice the platform minimum, with a floor of 7680 bytes. For example, a 1280-byte
    // minimum gives max(2560, 7680) = 7680 bytes, which is 3840 samples, or 240 ms at 16 kHz. The
    // same size is used for the read buffer.
    val bufferSize = max(minBufferSize * 2, 7680)

    // Try each audio source in turn until one yields an initialized recorder.
    val recorder = listOf(
      MediaRecorder.AudioSource.VOICE_RECOGNITION,
      MediaRecorder.AudioSource.MIC
    ).firstNotNullOfOrNull { audioSource ->
      val candidate = runCatching {
        AudioRecord(
          audioSource,
          sampleRateHz,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT,
          bufferSize
        )
      }.getOrNull() ?: return@firstNotNullOfOrNull null
      // A recorder that did not reach STATE_INITIALIZED is released before the next source is
      // tried, so only the returned recorder stays open.
      if (candidate.state == AudioRecord.STATE_INITIALIZED) {
        candidate
      } else {
        runCatching { candidate.release() }
        null
      }
    } ?: throw IllegalStateException("Microphone input format is unavailable.")

    // Audio focus is best effort. With no context or AudioManager, or if the request throws,
    // capture still goes ahead with a null focusRequest.
    val context = appContext.reactContext
    val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    // The focus listener is empty, so focus changes never pause or stop capture. It is kept in the
    // session because the pre-O abandonAudioFocus call needs the same listener.
    val focusListener = AudioManager.OnAudioFocusChangeListener { }
    val focusRequest = audioManager?.let {
      runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
              AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            )
            .setOnAudioFocusChangeListener(focusListener)
            .build()
            .also { audioManager.requestAudioFocus(it) }
        } else {
          @Suppress("DEPRECATION")
          audioManager.requestAudioFocus(
            focusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
          )
          // Before O there is no request object. Releasing focus later relies on focusListener
          // instead.
          null
        }
      }.getOrNull()
    }

    // The session is published before recording starts, so a failure below must clear it again.
    val session = CaptureSession(recorder, audioManager, focusRequest, focusListener)
    captureSession = session
    // Shared levels start at zero so the view does not show values left from an earlier session.
    synchronized(VoiceLevelStore.lock) {
      VoiceLevelStore.overall = 0.0
      VoiceLevelStore.low = 0.0
      VoiceLevelStore.mid = 0.0
      VoiceLevelStore.high = 0.0
      VoiceLevelStore.timestamp = 0.0
    }

    try {
      recorder.startRecording()
      if (recorder.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
        throw IllegalStateException("Microphone failed to start recording.")
      }
    } catch (error: Throwable) {
      // If the recorder fails to start, the session is cleared and its recorder and focus are
      // released before the error reaches the start caller.
      captureSession = null
      releaseCapture(session)
      throw error
    }

    // This thread owns the filter and smoothing state, so none of it is shared or locked. Inside
    // the lambda, this refers to the module.
    val thread = Thread({
      val state = ChunkState()
      val overall = LevelSmoother()
      val low = LevelSmoother()
      val mid = LevelSmoother()
      val high = LevelSmoother()
      val buffer = ByteArray(bufferSize)

      while (session.active.get()) {
        val bytesRead = session.record.read(buffer, 0, buffer.size)
        // Checked again after the blocking read, so a buffer that returns after stop is neither
        // processed nor emitted.
        if (!session.active.get()) break
        if (bytesRead < 0) {
          sendCaptureError()
          break
        }
        processAudioChunk(state, overall, low, mid, high, this, buffer, bytesRead)
      }
    }, "BeldazaAudioStreamCapture")

    session.thread = thread
    thread.start()
  }

  /**
   * Stopping is idempotent. Without a session it only zeroes the shared levels.
   */
  fun stopCapture(cancelled: Boolean) {
    val session = captureSession ?: run {
      synchronized(VoiceLevelStore.lock) {
        VoiceLevelStore.overall = 0.0
        VoiceLevelStore.low = 0.0
        VoiceLevelStore.mid = 0.0
        VoiceLevelStore.high = 0.0
        VoiceLevelStore.timestamp = 0.0
      }
      return
    }
    // captureSession is cleared before teardown, so a later start never sees this half-released
    // session.
    captureSession = null
    session.cancelled = cancelled
    // Clearing active before stopping the recorder makes the capture loop exit once its pending
    // read returns.
    session.active.set(false)
    runCatching {
      if (session.record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
        session.record.stop()
      }
    }
    runCatching {
      // The wait for the capture thread is capped at 600 ms. The join is skipped when stop runs on
      // that thread itself, which would otherwise wait on itself.
      session.thread?.takeIf { it !== Thread.currentThread() }?.join(600)
    }
    // The recorder is released only after the thread has had a chance to leave read().
    releaseCapture(session)
    synchronized(VoiceLevelStore.lock) {
      VoiceLevelStore.overall = 0.0
      VoiceLevelStore.low = 0.0
      VoiceLevelStore.mid = 0.0
      VoiceLevelStore.high = 0.0
      VoiceLevelStore.timestamp = 0.0
    }
  }

  /**
   * Bundles everything that teardown must release. active is the only stop signal the capture
   * thread reads.
   */
  private class CaptureSession(
    val record: AudioRecord,
    val audioManager: AudioManager?,
    val focusRequest: AudioFocusRequest?,
    val focusListener: AudioManager.OnAudioFocusChangeListener
  ) {
    val active = AtomicBoolean(true)

    @Volatile
    var cancelled = false

    var thread: Thread? = null
  }

  /**
   * This state carries over between chunks of one session. gain is the adaptive gain, highPass is
   * the last high-pass output, and previousSample is the last raw input.
   */
  private class ChunkState {
    var gain = 1.0
    var highPass = 0.0
    var previousSample = 0.0
  }

  /**
   * Holds a one-pole smoothed level between chunks.
   */
  private class LevelSmoother {
    var value = 0.0
  }

  private data class ChunkLevels(
    val overall: Double,
    val splitLow: Double,
    val splitMid: Double,
    val splitHigh: Double
  )

  private data class ProcessedChunk(
    val bytes: ByteArray,
    val levels: ChunkLevels
  )

  private class NamedThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "BeldazaAudioStreamWorker")
  }

  companion object {
    /**
     * Samples are 16-bit, so there are two bytes per sample.
     */
    private const val BYTES_PER_SAMPLE = 2
    private const val maxGain = 2.6
    private const val speechHighPassAlpha = 0.9677
    private const val softClipThreshold = 0.85
    private const val speechLowPassAlpha = 0.16
    private const val airLowPassAlpha = 0.56

    /**
     * Every step is wrapped in runCatching so that one failure does not skip the others. Calling
     * it twice is tolerated.
     */
    private fun releaseCapture(session: CaptureSession) {
      runCatching {
        if (session.record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
          session.record.stop()
        }
      }
      runCatching { session.record.release() }
      // On O and above, focus is released through the stored request, if there is one. Below O it
      // is released through the listener.
      session.audioManager?.let { audioManager ->
        runCatching {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            session.focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
          } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(session.focusListener)
          }
        }
      }
    }

    /**
     * This must be called only from the capture thread, because it mutates the passed state and
     * smoothers without locking.
     */
    private fun processAudioChunk(
      state: ChunkState,
      overall: LevelSmoother,
      low: LevelSmoother,
      mid: LevelSmoother,
      high: LevelSmoother,
      module: BeldazaAudioStreamModule,
      pcm: ByteArray,
      byteCount: Int
    ) {
      // An odd trailing byte is dropped. For example, 7681 bytes gives 3840 samples.
      val sampleCount = min(byteCount, pcm.size) / BYTES_PER_SAMPLE
      // An empty read still goes through smoothing and still emits an empty chunk, so the levels
      // decay toward zero.
      val chunk = if (sampleCount <= 0) {
        ProcessedChunk(ByteArray(0), ChunkLevels(0.0, 0.0, 0.0, 0.0))
      } else {
        // High-pass filter the little-endian PCM16 input and measure its energy.
        val chunkHighPassSamples = DoubleArray(sampleCount)
        var previousInputSample = state.previousSample
        var highPassSample = state.highPass
        var byteIndex = 0
        var chunkRms = 0.0
        var sample = 0

        while (sample < sampleCount) {
          // Assembles a little-endian signed sample. For example, bytes 0x34 then 0x12 give 0x1234
          // = 4660, which is about 0.1422 after dividing by 32768.
          val input = ((pcm[byteIndex].toInt() and 0xff) or
            (pcm[byteIndex + 1].toInt() shl 8)).toShort() / 32768.0
          byteIndex += BYTES_PER_SAMPLE
          // This is a first-order DC-blocking high-pass: y = (y_prev + x - x_prev) * 0.9677. Its
          // state is saved below so the filter runs on without a break across chunk borders.
          highPassSample = (highPassSample + input - previousInputSample) * speechHighPassAlpha
          chunkHighPassSamples[sample] = highPassSample
          chunkRms += highPassSample * highPassSample
          previousInputSample = input
          sample += 1
        }
        state.previousSample = previousInputSample
        state.highPass = highPassSample

        // Move the gain toward the level that brings the chunk to the target RMS.
        chunkRms = sqrt(chunkRms / sampleCount)
        // Chunks with an RMS at or below 0.008 count as silence. In silence the gain is not
        // raised; it relaxes toward 1.0 instead.
        if (chunkRms > 0.008) {
          // The target gain aims for an RMS of 0.132 and is clamped to the range 1.0 to 2.6. For
          // example, an RMS of 0.05 gives 2.64, which is capped to 2.6. Starting from a gain of
          // 1.0, the faster rising step of 0.32 gives 1.0 + 1.6 × 0.32 = 1.512.
          val targetGain = min(maxGain, max(1.0, 0.132 / chunkRms))
          val attack = if (targetGain > state.gain) 0.32 else 0.14
          state.gain += (targetGain - state.gain) * attack
        } else {
          // The gain eases toward 1.0. For example, 2.0 becomes 1.9.
          state.gain = state.gain * 0.9 + 0.1
        }

        val processed = ByteArray(sampleCount * BYTES_PER_SAMPLE)
        val gain = state.gain
        var energy = 0.0
        var lowEnergy = 0.0
        var midEnergy = 0.0
        var highEnergy = 0.0
        var speechLowPass = 0.0
        var airLowPass = 0.0
        var outputIndex = 0

        sample = 0
        while (sample < sampleCount) {
          val gainedSample = chunkHighPassSamples[sample] * gain
          // Values up to 0.85 pass through unchanged. Above that, tanh bends the excess so the
          // magnitude stays below 0.85 + 0.145 = 0.995, and the curve stays continuous at the
          // threshold.
          val softClipped = if (abs(gainedSample) <= softClipThreshold) {
            gainedSample
          } else {
            (if (gainedSample < 0) -1.0 else 1.0) *
              (softClipThreshold + tanh((abs(gainedSample) - softClipThreshold) / 0.145) * 0.145)
          }
          // The upper bound of 0.999969 × 32767 truncates to 32765, so the value never overflows a
          // Short.
          val pcmSample = (softClipped.coerceIn(-1.0, 0.999969) * 32767.0).toInt().toShort()
          // Bytes are written back little-endian, matching the input layout.
          processed[outputIndex] = (pcmSample.toInt() and 0xff).toByte()
          processed[outputIndex + 1] = ((pcmSample.toInt() ushr 8) and 0xff).toByte()
          outputIndex += BYTES_PER_SAMPLE

          val x = softClipped
          // The two low-pass states restart at zero for every chunk, unlike the high-pass state.
          // They use coefficients 0.16 and 0.56.
          speechLowPass += speechLowPassAlpha * (x - speechLowPass)
          airLowPass += airLowPassAlpha * (x - airLowPass)

          energy += x * x
          lowEnergy += speechLowPass * speechLowPass

          // The bands are complementary. Low is the slow low-pass, mid is the gap between the two
          // low-passes, and high is whatever the faster low-pass removes.
          val midBand = airLowPass - speechLowPass
          midEnergy += midBand * midBand

          val highBand = x - airLowPass
          highEnergy += highBand * highBand
          sample += 1
        }

        ProcessedChunk(
          processed,
          ChunkLevels(
            overall = round(energy / sampleCount),
            splitLow = round(lowEnergy / sampleCount),
            splitMid = round(midEnergy / sampleCount),
            splitHigh = round(highEnergy / sampleCount)
          )
        )
      }

      val levels = chunk.levels
      // Each level blends the new chunk with the previous value. For example, an overall value of
      // 0.1 followed by a chunk level of 0.5 gives 0.5 × 0.68 + 0.1 × 0.32 = 0.372.
      overall.value = levels.overall * 0.68 + overall.value * 0.32
      low.value = levels.splitLow * 0.65 + low.value * 0.35
      mid.value = levels.splitMid * 0.68 + mid.value * 0.32
      high.value = levels.splitHigh * 0.7 + high.value * 0.3

      // The timestamp is monotonic nanoTime converted to seconds, not wall-clock time.
      val timestamp = System.nanoTime() / 1_000_000_000.0
      synchronized(VoiceLevelStore.lock) {
        VoiceLevelStore.overall = overall.value.coerceIn(0.0, 1.0)
        VoiceLevelStore.low = low.value.coerceIn(0.0, 1.0)
        VoiceLevelStore.mid = mid.value.coerceIn(0.0, 1.0)
        VoiceLevelStore.high = high.value.coerceIn(0.0, 1.0)
        VoiceLevelStore.timestamp = timestamp
      }
      val encoded = Base64.encodeToString(chunk.bytes, Base64.NO_WRAP)
      // The event's level is the unclamped smoothed value, unlike the clamped copy stored in
      // VoiceLevelStore. Send failures are ignored so the capture loop continues.
      try {
        module.sendEvent(
          "onAudioChunk",
          mapOf(
            "pcmBase64" to encoded,
            "level" to overall.value
          )
        )
      } catch (_: Throwable) {
      }
    }
  }
}
