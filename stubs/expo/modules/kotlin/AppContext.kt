// Stand-in for Expo's AppContext (expo-modules-core): what a module sees of its host app.
package expo.modules.kotlin

import android.app.Activity
import android.content.pm.PackageManager
import com.facebook.react.bridge.ReactApplicationContext
import java.lang.ref.Reference
import expo.modules.adapters.react.NativeModulesProxy
import expo.modules.interfaces.permissions.Permissions
import expo.modules.interfaces.permissions.PermissionsResponse
import expo.modules.interfaces.permissions.PermissionsStatus

/**
 * Holds the React context over the application, the current activity and the permissions service,
 * and hands each event a module sends to [eventListener] as (module name, event name, body).
 */
class AppContext(val reactContext: ReactApplicationContext?) {
    var currentActivity: Activity? = null
        get() = reactContext?.currentActivity ?: field
        set(value) {
            field = value
            reactContext?.currentActivity = value
        }
    var legacyModulesProxyHolder: Reference<NativeModulesProxy>? = null
    var eventListener: (String, String, Map<String, Any?>?) -> Unit = { _, _, _ -> }

    /** With no one to ask, a request is answered with what the context already holds. */
    var permissions: Permissions? = reactContext?.let { context ->
        Permissions { listener, names ->
            listener.onResult(names.associateWith {
                val granted = context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
                PermissionsResponse(if (granted) PermissionsStatus.GRANTED else PermissionsStatus.DENIED)
            })
        }
    }
}
