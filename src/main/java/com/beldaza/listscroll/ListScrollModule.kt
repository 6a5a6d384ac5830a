/*
 * Expo module BeldazaListScroll: the list's edge blur view with its edge, headerShield,
 * surfaceColor and colorScheme props.
 */
package com.beldaza.listscroll

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ListScrollModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("BeldazaListScroll")
    View(ProgressiveEdgeBlurView::class) {
      Prop("edge") { view: ProgressiveEdgeBlurView, edge: String -> view.setEdge(edge) }
      Prop("headerShield") { view: ProgressiveEdgeBlurView, shield: Boolean -> view.setHeaderShield(shield) }
      Prop("surfaceColor") { view: ProgressiveEdgeBlurView, hex: String -> view.setSurfaceColor(hex) }
      Prop("colorScheme") { view: ProgressiveEdgeBlurView, scheme: String -> view.setColorScheme(scheme) }
    }
  }
}
