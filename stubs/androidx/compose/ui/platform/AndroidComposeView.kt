// Stand-in for Jetpack Compose's AndroidComposeView (Google Maven only): the View that hosts a composition.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View

open class AndroidComposeView(context: Context) : View(context)
