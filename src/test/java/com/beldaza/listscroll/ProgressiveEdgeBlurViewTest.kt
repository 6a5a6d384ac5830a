package com.beldaza.listscroll

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppContext

@RunWith(RobolectricTestRunner::class)
class ProgressiveEdgeBlurViewTest {
  /** The gradient a draw fills the view with, as (y0, y1, alpha of each stop). */
  private fun drawnGradient(view: ProgressiveEdgeBlurView): Triple<Float, Float, List<Int>> {
    var shader: LinearGradient? = null
    view.draw(object : Canvas() {
      override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        shader = paint.shader as LinearGradient
      }
    })
    fun field(name: String) = LinearGradient::class.java.getDeclaredField(name).apply { isAccessible = true }.get(shader)
    val alphas = (field("mColorLongs") as LongArray).map { Color.alpha(Color.toArgb(it)) }
    return Triple(field("mY0") as Float, field("mY1") as Float, alphas)
  }

  @Test
  fun fadesTowardTheNamedEdge() {
    val view = ProgressiveEdgeBlurView(RuntimeEnvironment.getApplication(), AppContext(null))
    view.layout(0, 0, 100, 300)

    val (top0, top1, alphas) = drawnGradient(view)
    assertEquals(300f to 0f, top0 to top1)
    assertEquals(listOf(0, 108, 235), listOf(alphas[0], alphas[12], alphas[24]))

    view.setSurfaceColor("#00000080")
    view.setEdge("bottom")
    val (bottom0, bottom1, translucent) = drawnGradient(view)
    assertEquals(0f to 300f, bottom0 to bottom1)
    assertEquals(100, translucent[24])
  }
}
