// Stand-in for Expo's permissions interface (expo-modules-core): asks for Android permissions.
package expo.modules.interfaces.permissions

fun interface Permissions {
    fun askForPermissions(listener: PermissionsResponseListener, vararg permissions: String)
}

fun interface PermissionsResponseListener {
    fun onResult(result: Map<String, PermissionsResponse>)
}

class PermissionsResponse(val status: PermissionsStatus)

enum class PermissionsStatus { GRANTED, DENIED, UNDETERMINED }
