// Stand-in for Expo's CodedException (expo-modules-core, not served on Maven Central):
// an unchecked error that carries the code the host rejects a promise with.
package expo.modules.kotlin.exception

open class CodedException(
    val code: String,
    message: String?,
    cause: Throwable?
) : RuntimeException(message, cause) {
    constructor(message: String?, cause: Throwable?) : this("ERR_UNEXPECTED", message, cause)
}
