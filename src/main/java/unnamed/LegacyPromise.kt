/*
 * The legacy modules proxy call (callMethod): a bridge promise that resolves through a reference to
 * the Expo promise's resolve (or its JavaScript callback) and rejects through the Expo promise.
 */
package unnamed

import expo.modules.kotlin.Promise
import expo.modules.kotlin.jni.JavaCallback
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/** A bound reference to a one-argument member: 25 JavaCallback.invoke, 26 Promise.resolve. */
class FunctionReferenceAdapter(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, val index: Int) :
    AdaptedReference(arity, flags, owner, receiver, name, signature), (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (index) {
        25 -> (receiver as JavaCallback).invoke(value)
        26 -> (receiver as Promise).resolve(value)
        else -> throw IllegalArgumentException("No reference $index")
    }
}

class LegacyPromise(val resolveReference: FunctionReferenceAdapter, val promise: Promise) : com.facebook.react.bridge.Promise {
    override fun resolve(value: Any?) {
        resolveReference(value)
    }

    override fun reject(code: String, message: String?, throwable: Throwable?) = promise.reject(code, message, throwable)
}

class NativeModulesProxyModule : Module() {
    override fun definition() = ModuleDefinition { Name("NativeModulesProxy") }
}
