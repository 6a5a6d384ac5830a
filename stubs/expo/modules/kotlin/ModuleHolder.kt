// Stand-in for Expo's module holder (expo-modules-core): creates a module and calls it by name, as the host does.
package expo.modules.kotlin

import android.content.Context
import android.view.View
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.EventName
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.util.concurrent.CompletableFuture

class ModuleHolder(val module: Module, val appContext: AppContext) {
    val definition: ModuleDefinitionData

    init {
        module.appContext = appContext
        definition = module.definition()
        fire(EventName.MODULE_CREATE)
    }

    val name get() = definition.name
    val constants: Map<String, Any?> get() = definition.constants.mapValues { it.value() }

    fun callSync(function: String, vararg args: Any?): Any? =
        (definition.syncFunctions[function] ?: throw IllegalArgumentException("No function $name.$function")).call(args)

    fun callAsync(function: String, promise: Promise, vararg args: Any?) =
        (definition.asyncFunctions[function] ?: throw IllegalArgumentException("No function $name.$function")).call(args, promise)

    /** Calls a sync or async function; the future completes with its result or a CodedException. */
    fun call(function: String, vararg args: Any?): CompletableFuture<Any?> {
        val promise = FuturePromise()
        if (function in definition.syncFunctions) {
            try {
                promise.resolve(callSync(function, *args))
            } catch (e: Throwable) {
                promise.reject((e as? CodedException)?.code ?: "ERR_UNEXPECTED", e.message, e)
            }
        } else {
            callAsync(function, promise, *args)
        }
        return promise.future
    }

    fun startObserving() = fire(EventName.START_OBSERVING)
    fun stopObserving() = fire(EventName.STOP_OBSERVING)
    fun destroy() = fire(EventName.MODULE_DESTROY)

    /** Creates the module's view of that name as the host does, with (context, appContext). */
    fun createView(viewName: String, context: Context = appContext.reactContext!!): View = viewDefinition(viewName).viewClass.java
        .getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

    fun setViewProp(viewName: String, view: View, prop: String, value: Any?) = viewDefinition(viewName).props.getValue(prop)(view, value)

    private fun viewDefinition(viewName: String) =
        definition.views[viewName] ?: throw IllegalArgumentException("No view $name.$viewName")

    private fun fire(event: EventName) {
        definition.lifecycleListeners[event]?.body?.invoke()
    }
}

/** A promise whose [future] completes with the resolved value, or fails with the rejection as a CodedException. */
class FuturePromise : Promise {
    val future = CompletableFuture<Any?>()

    override fun resolve(value: Any?) {
        future.complete(value)
    }

    override fun reject(code: String, message: String?, cause: Throwable?) {
        future.completeExceptionally(CodedException(code, message, cause))
    }
}
