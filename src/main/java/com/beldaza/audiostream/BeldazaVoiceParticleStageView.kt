/*
 * The voice capture stage: a row of dots that moves with the live voice levels, over the spoken
 * text. Levels come from levelOverride when it is 0 or more, else from VoiceLevelStore, and the dots
 * lean toward the pointer while it is active. The text row shows, in order of precedence, the cancel
 * label (cancelling), the finishing label (phase "finishing"), the placeholder (no text), or the
 * text with its first baseTextLength characters in textColor and the rest in accentColor. Pointer
 * coordinates are taken as dp within the view. Colors are "RRGGBB" or "RRGGBBAA" hex, '#' optional,
 * with a colorScheme fallback. While attached it redraws every frame to follow the levels;
 * reduceMotion keeps the dots from drifting on their own.
 */
package com.beldaza.audiostream

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import kotlin.math.sin
import unnamed.VoiceLevelStore

class BeldazaVoiceParticleStageView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  var text = ""
    set(value) { field = value; invalidate() }
  var baseTextLength = 0
    set(value) { field = value; invalidate() }
  var placeholder = ""
    set(value) { field = value; invalidate() }
  var phase = ""
    set(value) { field = value; invalidate() }
  var cancelling = false
    set(value) { field = value; invalidate() }
  var colorScheme = "dark"
    set(value) { field = value; invalidate() }
  var accentColor = ""
    set(value) { field = value; invalidate() }
  var destructiveColor = ""
    set(value) { field = value; invalidate() }
  var textColor = ""
    set(value) { field = value; invalidate() }
  var mutedColor = ""
    set(value) { field = value; invalidate() }
  /** Below 0 (the default), the live levels are used. */
  var levelOverride = -1.0
    set(value) { field = value; invalidate() }
  var cancelLabel = ""
    set(value) { field = value; invalidate() }
  var finishingLabel = ""
    set(value) { field = value; invalidate() }
  var reduceMotion = false
    set(value) { field = value; invalidate() }

  private val density = resources.displayMetrics.density
  private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 18f * density }

  init {
    setWillNotDraw(false)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val dark = colorScheme == "dark"
    val accent = parseColor(accentColor, if (dark) 0xFF0A84FF.toInt() else 0xFF007AFF.toInt())
    val destructive = parseColor(destructiveColor, if (dark) 0xFFFF453A.toInt() else 0xFFFF3B30.toInt())
    val textTint = parseColor(textColor, if (dark) 0xFFFFFFFF.toInt() else 0xFF000000.toInt())
    val muted = parseColor(mutedColor, if (dark) 0xFF8E8E93.toInt() else 0xFF6C6C70.toInt())

    var overall: Double
    var low: Double
    var mid: Double
    var high: Double
    val pointerX: Double
    val pointerY: Double
    val pull: Double
    synchronized(VoiceLevelStore.lock) {
      overall = VoiceLevelStore.overall
      low = VoiceLevelStore.low
      mid = VoiceLevelStore.mid
      high = VoiceLevelStore.high
      pointerX = VoiceLevelStore.pointerX * density
      pointerY = VoiceLevelStore.pointerY * density
      pull = if (VoiceLevelStore.pointerActive) VoiceLevelStore.pointerStrength.coerceIn(0.0, 1.0) else 0.0
    }
    if (levelOverride >= 0) {
      overall = levelOverride
      low = levelOverride
      mid = levelOverride
      high = levelOverride
    }

    // Dots: every third one follows the low, mid or high band, up to half the dot area's height.
    val stageHeight = height * 0.6f
    val centerY = stageHeight / 2f
    val seconds = if (reduceMotion) 0.0 else SystemClock.uptimeMillis() / 1000.0
    dotPaint.color = if (cancelling) destructive else accent
    for (index in 0 until DOTS) {
      val band = when (index % 3) { 0 -> low; 1 -> mid; else -> high }.coerceIn(0.0, 1.0)
      val x = (index + 0.5) * width / DOTS
      val y = centerY + sin(seconds * 3 + index * 0.9) * band * centerY
      val dotX = x + (pointerX - x) * pull * 0.5
      val dotY = y + (pointerY - y) * pull * 0.5
      canvas.drawCircle(dotX.toFloat(), dotY.toFloat(), density * (2f + 3f * overall.toFloat().coerceIn(0f, 1f)), dotPaint)
    }

    val left = paddingLeft.toFloat()
    val baseline = height - paddingBottom - textPaint.descent()
    when {
      cancelling -> drawText(canvas, cancelLabel, left, baseline, destructive)
      phase == "finishing" -> drawText(canvas, finishingLabel, left, baseline, muted)
      text.isEmpty() -> drawText(canvas, placeholder, left, baseline, muted)
      else -> {
        val split = baseTextLength.coerceIn(0, text.length)
        val base = text.substring(0, split)
        drawText(canvas, base, left, baseline, textTint)
        drawText(canvas, text.substring(split), left + textPaint.measureText(base), baseline, accent)
      }
    }

    if (isAttachedToWindow) postInvalidateOnAnimation()
  }

  private fun drawText(canvas: Canvas, value: String, x: Float, y: Float, color: Int) {
    if (value.isEmpty()) return
    textPaint.color = color
    canvas.drawText(value, x, y, textPaint)
  }

  private fun parseColor(hex: String, fallback: Int): Int {
    val digits = hex.trim().removePrefix("#").takeIf { it.length == 6 || it.length == 8 } ?: return fallback
    val value = digits.toLongOrNull(16) ?: return fallback
    return if (digits.length == 6) (0xFF000000 or value).toInt() else ((value ushr 8) or ((value and 0xFF) shl 24)).toInt()
  }

  private companion object {
    const val DOTS = 24
  }
}
