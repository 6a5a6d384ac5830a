/*
 * Runtime permission checks and requests.
 */
package unnamed

import android.app.Activity
import android.content.Context

object PermissionHelper {
    /**
     * Returns the platform's PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process.
     */
    @JvmStatic
    fun check(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int = check(context, permission)

    /**
     * The answer arrives later, in the activity's onRequestPermissionsResult, tagged with the same
     * requestCode.
     */
    @JvmStatic
    fun request(activity: Activity, permissions: Array<String>, requestCode: Int) = activity.requestPermissions(permissions, requestCode)
}
