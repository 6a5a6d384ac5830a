/*
 * PackageManager calls that take API 33's ComponentInfoFlags.
 */
package unnamed

import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

object PackageManagerApi33 {
    fun getActivityInfo(packageManager: PackageManager, component: ComponentName, flags: PackageManager.ComponentInfoFlags): ActivityInfo =
        packageManager.getActivityInfo(component, flags)

    // Disabled aliases must be found too, as in the older call.
    fun defaultFlags(): PackageManager.ComponentInfoFlags =
        PackageManager.ComponentInfoFlags.of(PackageManager.MATCH_DISABLED_COMPONENTS.toLong())
}
