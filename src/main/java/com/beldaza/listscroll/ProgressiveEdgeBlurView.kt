/*
 * Fills the whole view with a vertical gradient of one surface color, drawn after whatever
 * BaseBlurView draws. The gradient is transparent at one end and reaches a capped opacity at the
 * named edge. Each setter ignores a value equal to the current one. Otherwise it marks the shader
 * dirty and invalidates. onDraw then builds the LinearGradient once and reuses it until the next
 * setter change or size change.
 */
package com.beldaza.listscroll

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import kotlin.math.roundToInt
import unnamed.AppContext
import unnamed.BaseBlurView

class ProgressiveEdgeBlurView(context: Context, appContext: AppContext) : BaseBlurView(context, appContext) {
  /**
   * "top" puts the dense end at the top. Any other value is treated as the bottom edge.
   */
  private var edge = "top"
  /**
   * Accepts "RRGGBB" or "RRGGBBAA", with or without a leading '#'. Any other length or non-hex
   * text falls back to the color-scheme default.
   */
  private var surfaceColorHex: String? = "#121212"
  private var colorScheme = "dark"
  private var headerShield = false

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
  private var shaderDirty = true

  init {
    // Without this the view would be treated as not drawing, and onDraw would not run.
    setWillNotDraw(false)
    isClickable = false
    isFocusable = false
    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val width = width.toFloat()
    val height = height.toFloat()
    // A view with no size draws nothing and leaves the shader dirty, so it is built at the first
    // real size.
    if (width <= 0f || height <= 0f) {
      return
    }

    if (shaderDirty) {
      val parsedSurfaceColor = surfaceColorHex
        ?.trim()
        ?.removePrefix("#")
        ?.takeIf { it.length == 6 || it.length == 8 }
        ?.let { hex ->
          hex.toLongOrNull(16)?.let { value ->
            if (hex.length == 6) {
              ((0xFF000000 or value).toInt())
            } else {
              // RRGGBBAA to ARGB
              ((value and 0xFF) shl 24).or(((value ushr 24) and 0xFF) shl 16).or(((value ushr 16) and 0xFF) shl 8).or((value ushr 8) and 0xFF).toInt()
            }
          }
        }

      // Any colorScheme other than "dark" gets the light fallback.
      val base = parsedSurfaceColor ?: if (colorScheme == "dark") 0xFF121212.toInt() else 0xFFF2F2F7.toInt()
      val baseAlpha = (base ushr 24) / 255f
      val rgb = base and 0x00FFFFFF
      // Example: the dark fallback 0xFF121212 at the top edge without the shield gives baseAlpha
      // 1.0 and maxAlpha 0.92. With the shield it is 0.95, and at the bottom edge 0.78.
      val extraBoost = if (edge == "top" && headerShield) 0.95f else if (edge == "top") 0.92f else 0.78f
      val maxAlpha = baseAlpha * extraBoost

      val stops = 25
      val colors = IntArray(stops)
      val positions = FloatArray(stops)

      for (index in 0 until stops) {
        val t = index / (stops - 1).toFloat()
        positions[index] = t
        val solidBand = 0.04f
        // Only index 0 (t 0) falls inside the 0.04 band, because index 1 is already at t ≈ 0.0417.
        // Later stops follow the smootherstep curve 6x⁵−15x⁴+10x³. Example: index 12 gives t 0.5,
        // local ≈ 0.479 and ramp ≈ 0.461. With maxAlpha 0.92 that yields alpha 108.
        val ramp = if (t <= solidBand) {
          0f
        } else {
          val local = ((t - solidBand) / (1f - solidBand)).coerceIn(0f, 1f)
          local * local * local * (local * ((local * 6f) - 15f) + 10f)
        }
        val alpha = (maxAlpha * ramp * 255f).roundToInt().coerceIn(0, 255)
        colors[index] = (alpha shl 24) or rgb
      }

      // Position 0 (alpha 0) sits at the far end and position 1 sits at the named edge. For "top"
      // the gradient runs from y=height up to y=0; otherwise it runs from 0 down to height.
      paint.shader = LinearGradient(
        0f,
        if (edge == "top") height else 0f,
        0f,
        if (edge == "top") 0f else height,
        colors,
        positions,
        Shader.TileMode.CLAMP
      )
      shaderDirty = false
    }

    canvas.drawRect(0f, 0f, width, height, paint)
  }

  override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(width, height, oldw, oldh)
    // The gradient endpoints depend on height, so any resize forces a rebuild.
    shaderDirty = true
  }

  fun setEdge(next: String) {
    if (next == this.edge) return
    this.edge = next
    invalidateGradient()
  }

  fun setHeaderShield(shield: Boolean) {
    if (shield == headerShield) return
    headerShield = shield
    invalidateGradient()
  }

  fun setSurfaceColor(hex: String) {
    if (hex == surfaceColorHex) return
    surfaceColorHex = hex
    invalidateGradient()
  }

  fun setColorScheme(next: String) {
    if (next == this.colorScheme) return
    this.colorScheme = next
    invalidateGradient()
  }

  private fun invalidateGradient() {
    shaderDirty = true
    invalidate()
  }
}
