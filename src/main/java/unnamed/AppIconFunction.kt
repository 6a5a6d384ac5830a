/*
 * BeldazaAppIcon's function bodies chosen by index: 0 setIcon, 1 supportsAlternateIcons, 2 getIcon.
 * Each launcher icon is an activity alias <package>.<icon name>; the enabled one is the current icon.
 */
package unnamed

import android.content.ComponentName
import android.content.pm.PackageManager
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.exception.CodedException

class AppIconFunction(val module: AppIconModule, val index: Int) : (Array<out Any?>) -> Any? {
    override fun invoke(args: Array<out Any?>): Any? = when (index) {
        0 -> setIcon(args[0] as String?)
        1 -> module.appContext.reactContext?.let { AppIconModule.allActivitiesExist(module, it) } ?: false
        2 -> {
            val context = context()
            AppIconModule.ICON_NAMES.firstOrNull {
                context.packageManager.getComponentEnabledSetting(alias(context, it)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } ?: "AppIconFocus"
        }
        else -> throw IllegalArgumentException("No app icon function $index")
    }

    private fun context(): ReactApplicationContext =
        module.appContext.reactContext ?: throw CodedException("unsupported", "Application context is unavailable", null)

    private fun alias(context: ReactApplicationContext, icon: String) = ComponentName(context.packageName, "${context.packageName}.$icon")

    /** Enables the alias the name stands for and disables the others, unless they already are so. */
    private fun setIcon(name: String?) {
        val context = context()
        if (!AppIconModule.allActivitiesExist(module, context)) {
            throw CodedException("unsupported", "Alternate icons are not supported", null)
        }
        val target = AppIconModule.ICON_ALIASES[name.orEmpty().trim()] ?: throw CodedException("invalid_icon", "Unknown app icon: $name", null)
        val pm = context.packageManager
        // State 0 (as in the manifest) counts as enabled for AppIconFocus only.
        val unchanged = AppIconModule.ICON_NAMES.all { icon ->
            val state = pm.getComponentEnabledSetting(alias(context, icon))
            if (icon == target) state == 1 || icon == "AppIconFocus" && state == 0 else state == 2 || icon != "AppIconFocus" && state == 0
        }
        if (unchanged) return
        pm.setComponentEnabledSetting(alias(context, target), 1, PackageManager.DONT_KILL_APP)
        AppIconModule.ICON_NAMES.filter { it != target }.forEach {
            pm.setComponentEnabledSetting(alias(context, it), 2, PackageManager.DONT_KILL_APP)
        }
    }
}
