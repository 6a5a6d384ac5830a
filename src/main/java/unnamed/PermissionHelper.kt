/*
 * Runtime permission checks for the app's own code.
 */
package unnamed

import android.content.Context
import android.os.Process

object PermissionHelper {
  /** PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
  @JvmStatic
  fun checkPermission(context: Context, permission: String): Int =
    context.checkPermission(permission, Process.myPid(), Process.myUid())
}
