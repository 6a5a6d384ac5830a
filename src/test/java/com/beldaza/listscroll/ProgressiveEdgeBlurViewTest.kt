package com.beldaza.listscroll

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import com.facebook.react.bridge.ReactApplicationContext
import com.ixdafen.beldaza.mobile.ExpoModulesPackageList
import expo.modules.kotlin.ModuleHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AppContext

@RunWith(RobolectricTestRunner::class)
class ProgressiveEdgeBlurViewTest {
  /** The gradient a draw fills the view with, as (y0, y1, color of each stop). */
  private fun drawnGradient(view: ProgressiveEdgeBlurView): Triple<Float, Float, List<Int>> {
    var shader: LinearGradient? = null
    view.draw(object : Canvas() {
      override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        shader = paint.shader as LinearGradient
      }
    })
    fun field(name: String) = LinearGradient::class.java.getDeclaredField(name).apply { isAccessible = true }.get(shader)
    val colors = (field("mColorLongs") as LongArray).map { Color.toArgb(it) }
    return Triple(field("mY0") as Float, field("mY1") as Float, colors)
  }

  @Test
  fun fadesTowardTheNamedEdge() {
    assertTrue(ListScrollModule::class.java in ExpoModulesPackageList.modulesList)
    val app = RuntimeEnvironment.getApplication()
    val holder = ModuleHolder(ListScrollModule(), AppContext(ReactApplicationContext(app)))
    val name = "ProgressiveEdgeBlurView"
    val view = holder.createView(name) as ProgressiveEdgeBlurView
    view.layout(0, 0, 100, 300)

    val (top0, top1, colors) = drawnGradient(view)
    assertEquals(300f to 0f, top0 to top1)
    assertEquals(listOf(0, 108, 235), listOf(colors[0], colors[12], colors[24]).map(Color::alpha))
    holder.setViewProp(name, view, "headerShield", true)
    assertEquals(242, Color.alpha(drawnGradient(view).third[24]))

    holder.setViewProp(name, view, "surfaceColor", "#00000080")
    holder.setViewProp(name, view, "edge", "bottom")
    val (bottom0, bottom1, translucent) = drawnGradient(view)
    assertEquals(0f to 300f, bottom0 to bottom1)
    assertEquals(100, Color.alpha(translucent[24]))

    holder.setViewProp(name, view, "surfaceColor", "none")
    holder.setViewProp(name, view, "colorScheme", "light")
    assertEquals(0xF2F2F7, drawnGradient(view).third[24] and 0xFFFFFF)
  }
}
