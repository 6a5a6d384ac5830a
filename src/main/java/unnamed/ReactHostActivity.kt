/*
 * The app's React host: an activity whose delegate reloads it, and the module that asks for a
 * reload (reloadAppAsync).
 */
package unnamed

import android.app.Activity
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

open class ReactHostActivity : Activity() {
    @JvmField
    val delegate = ReactActivityDelegate(this)
}

class ReactActivityDelegate(activity: Activity) {
    val reactDelegate: ReactDelegateWrapper? = ReactDelegateWrapper(activity)
}

/** A reload starts the host activity over, with a fresh view tree. */
class ReactDelegateWrapper(private val activity: Activity) {
    fun reload() = activity.runOnUiThread { activity.recreate() }
}

class ReloadModule : Module() {
    override fun definition() = ModuleDefinition { Name("ExpoReload") }
}
