// Stand-in for Expo's JNI promise and callback (expo-modules-core): settle a JavaScript promise through callbacks.
package expo.modules.kotlin.jni

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException

class JavaCallback(private val body: (Any?) -> Unit) {
    fun invoke(result: Any?) = body(result)
}

class PromiseImpl(val callback: JavaCallback, private val rejectCallback: JavaCallback) : Promise {
    override fun resolve(value: Any?) = callback.invoke(value)

    override fun reject(code: String, message: String?, cause: Throwable?) = rejectCallback.invoke(CodedException(code, message, cause))
}
