package unnamed

import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Robolectric's package manager answers getActivityInfo only in its int-flags form; API 33's ComponentInfoFlags form goes there. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ComponentInfoFlagsPackageManager : ShadowApplicationPackageManager() {
    @Implementation
    fun getActivityInfo(component: ComponentName, flags: PackageManager.ComponentInfoFlags): ActivityInfo =
        getActivityInfo(component, flags.value.toInt())
}
