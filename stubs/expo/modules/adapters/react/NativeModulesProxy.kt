// Stand-in for Expo's NativeModulesProxy (expo-modules-core adapters): calls a method of a legacy native module by name.
package expo.modules.adapters.react

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray

/** Finds [methodName] on the module registered as [moduleName] and calls it with the arguments, then the promise. */
class NativeModulesProxy(private val modules: Map<String, Any>) {
    fun callMethod(moduleName: String, methodName: String, arguments: ReadableArray, promise: Promise) {
        val module = modules[moduleName] ?: return promise.reject("E_NO_MODULE", "No module $moduleName", null)
        val args = arguments.toArrayList()
        val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.parameterCount == args.size + 1 }
            ?: return promise.reject("E_NO_METHOD", "No method $moduleName.$methodName", null)
        method.invoke(module, *args.toTypedArray(), promise)
    }
}
