// Stand-in for Expo's UnexpectedException (expo-modules-core): a CodedException for unexpected failures.
package expo.modules.kotlin.exception

class UnexpectedException(message: String?, cause: Throwable?) : CodedException("ERR_UNEXPECTED", message, cause)
