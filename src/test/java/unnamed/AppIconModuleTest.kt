/*
 * Runs AppIconModule through a ModuleHolder and checks that setIcon switches the enabled launcher
 * alias, normalizes the name it is given, rejects unknown names, and can return to the default
 * icon.
 */
package unnamed

import android.content.ComponentName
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

@RunWith(RobolectricTestRunner::class)
class AppIconModuleTest {
    @Test
    fun setIconSwitchesTheLauncherAlias() {
        val app = RuntimeEnvironment.getApplication()
        val holder = ModuleHolder(AppIconModule(), AppContext(ReactApplicationContext(app)))
        assertEquals(true, holder.call("supportsAlternateIcons").get())
        assertEquals("AppIconFocus", holder.call("getIcon").get())

        // Surrounding spaces are trimmed and the kebab-case name becomes AppIconPonderVioletDark.
        assertNull(holder.call("setIcon", " ponder-violet-dark ").get())
        assertEquals("AppIconPonderVioletDark", holder.call("getIcon").get())
        val pm = app.packageManager
        val states = AppIconModule.ICON_NAMES.associateWith {
            pm.getComponentEnabledSetting(ComponentName(app, "${app.packageName}.$it"))
        }
        // 63 aliases report state 2, which is PackageManager's disabled state.
        assertEquals(63, states.values.count { it == 2 })

        // An async failure arrives as an ExecutionException wrapping the module's CodedException.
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
