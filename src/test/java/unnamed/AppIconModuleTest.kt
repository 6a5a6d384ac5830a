package unnamed

import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.exception.CodedException
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Robolectric answers the API 33 getActivityInfo (ComponentInfoFlags) only in its int-flags form. */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class ComponentInfoFlagsPackageManager : ShadowApplicationPackageManager() {
    @Implementation
    fun getActivityInfo(component: ComponentName, flags: PackageManager.ComponentInfoFlags): ActivityInfo =
        getActivityInfo(component, flags.value.toInt())
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ComponentInfoFlagsPackageManager::class])
class AppIconModuleTest {
    @Test
    fun setIconSwitchesTheLauncherAlias() {
        val app = RuntimeEnvironment.getApplication()
        val holder = ModuleHolder(AppIconModule(), AppContext(ReactApplicationContext(app)))
        assertEquals(true, holder.call("supportsAlternateIcons").get())
        assertEquals("AppIconFocus", holder.call("getIcon").get())

        assertNull(holder.call("setIcon", " ponder-violet-dark ").get())
        assertEquals("AppIconPonderVioletDark", holder.call("getIcon").get())
        val pm = app.packageManager
        val states = AppIconModule.ICON_NAMES.associateWith {
            pm.getComponentEnabledSetting(ComponentName(app, "${app.packageName}.$it"))
        }
        assertEquals(63, states.values.count { it == 2 })

        val error = try {
            holder.call("setIcon", "foo").get()
            null
        } catch (e: ExecutionException) {
            e.cause as CodedException
        }
        assertEquals("invalid_icon", error!!.code)
        assertEquals("Unknown app icon: foo", error.message)

        assertNull(holder.call("setIcon", "default").get())
        assertEquals("AppIconFocus", holder.call("getIcon").get())
    }
}
