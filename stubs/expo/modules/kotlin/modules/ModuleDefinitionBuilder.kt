// Stand-in for Expo's module definition model (expo-modules-core): the builder, the built definition,
// its function components, argument/return types and lifecycle listeners.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import kotlin.internal.LowPriorityInOverloadResolution
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/** Serves both the DSL (Name, Function, AsyncFunction, ...) and the low-level form (name, syncFunctions, ...). */
@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder(val module: Module?, val lazy: Boolean = false) {
    var name: String? = null
    val syncFunctions = LinkedHashMap<String, SyncFunctionComponent>()
    val asyncFunctions = LinkedHashMap<String, AsyncFunctionComponent>()
    val functions get() = asyncFunctions
    val converterProvider: Any? = null
    val converterSource get() = converterProvider
    val eventNames = ArrayList<String>()
    val lifecycleListeners = LinkedHashMap<EventName, BasicEventListener>()
    val constants = LinkedHashMap<String, () -> Any?>()
    /** The module's views by name: the view class's simple name, as Expo names each view of a module. */
    val views = LinkedHashMap<String, ViewDefinition<*>>()

    fun events(vararg names: String) {
        eventNames += names
    }

    fun build() = ModuleDefinitionData(name ?: module?.javaClass?.simpleName ?: "", syncFunctions, asyncFunctions, eventNames, lifecycleListeners, constants, views)
        .also { module?.definedName = it.name }

    fun Name(name: String) { this.name = name }
    fun Events(vararg names: String) = events(*names)
    fun Constants(vararg pairs: Pair<String, Any?>) = pairs.forEach { (key, value) -> constants[key] = { value } }
    fun Constant(name: String, body: () -> Any?) { constants[name] = body }
    fun OnCreate(body: () -> Unit) = on(EventName.MODULE_CREATE, body)
    fun OnDestroy(body: () -> Unit) = on(EventName.MODULE_DESTROY, body)
    fun OnStartObserving(body: () -> Unit) = on(EventName.START_OBSERVING, body)
    fun OnStopObserving(body: () -> Unit) = on(EventName.STOP_OBSERVING, body)
    private fun on(event: EventName, body: () -> Unit) { lifecycleListeners[event] = BasicEventListener(event, body) }

    @JvmName("FunctionWithoutArgs")
    inline fun <reified R> Function(name: String, crossinline body: () -> R) = sync(name, 0) { body() }
    @LowPriorityInOverloadResolution
    inline fun <reified P0, R> Function(name: String, crossinline body: (P0) -> R) = sync(name, 1) { body(it[0].asArg<P0>()) }
    inline fun <reified P0, reified P1, R> Function(name: String, crossinline body: (P0, P1) -> R) = sync(name, 2) { body(it[0].asArg<P0>(), it[1].asArg<P1>()) }
    inline fun <reified P0, reified P1, reified P2, R> Function(name: String, crossinline body: (P0, P1, P2) -> R) = sync(name, 3) { body(it[0].asArg<P0>(), it[1].asArg<P1>(), it[2].asArg<P2>()) }
    inline fun <reified P0, reified P1, reified P2, reified P3, R> Function(name: String, crossinline body: (P0, P1, P2, P3) -> R) =
        sync(name, 4) { body(it[0].asArg<P0>(), it[1].asArg<P1>(), it[2].asArg<P2>(), it[3].asArg<P3>()) }

    // A Promise as the last parameter makes the body settle the promise itself (kind 0);
    // otherwise its result resolves the promise (kind 1).
    @JvmName("AsyncFunctionWithoutArgs")
    inline fun <reified R> AsyncFunction(name: String, crossinline body: () -> R) = async(name, 0) { body() }
    @LowPriorityInOverloadResolution
    inline fun <reified P0, R> AsyncFunction(name: String, crossinline body: (P0) -> R) =
        if (isPromise<P0>()) asyncPromise(name, 0) { _, p -> body(p as P0) } else async(name, 1) { body(it[0].asArg<P0>()) }
    inline fun <reified P0, reified P1, R> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
        if (isPromise<P1>()) asyncPromise(name, 1) { a, p -> body(a[0].asArg<P0>(), p as P1) } else async(name, 2) { body(it[0].asArg<P0>(), it[1].asArg<P1>()) }
    inline fun <reified P0, reified P1, reified P2, R> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) =
        if (isPromise<P2>()) asyncPromise(name, 2) { a, p -> body(a[0].asArg<P0>(), a[1].asArg<P1>(), p as P2) }
        else async(name, 3) { body(it[0].asArg<P0>(), it[1].asArg<P1>(), it[2].asArg<P2>()) }
    inline fun <reified P0, reified P1, reified P2, reified P3, R> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3) -> R) =
        if (isPromise<P3>()) asyncPromise(name, 3) { a, p -> body(a[0].asArg<P0>(), a[1].asArg<P1>(), a[2].asArg<P2>(), p as P3) }
        else async(name, 4) { body(it[0].asArg<P0>(), it[1].asArg<P1>(), it[2].asArg<P2>(), it[3].asArg<P3>()) }
    inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, R> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3, P4) -> R) =
        if (isPromise<P4>()) asyncPromise(name, 4) { a, p -> body(a[0].asArg<P0>(), a[1].asArg<P1>(), a[2].asArg<P2>(), a[3].asArg<P3>(), p as P4) }
        else async(name, 5) { body(it[0].asArg<P0>(), it[1].asArg<P1>(), it[2].asArg<P2>(), it[3].asArg<P3>(), it[4].asArg<P4>()) }
    inline fun <reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, R> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3, P4, P5) -> R) =
        if (isPromise<P5>()) asyncPromise(name, 5) { a, p -> body(a[0].asArg<P0>(), a[1].asArg<P1>(), a[2].asArg<P2>(), a[3].asArg<P3>(), a[4].asArg<P4>(), p as P5) }
        else async(name, 6) { body(it[0].asArg<P0>(), it[1].asArg<P1>(), it[2].asArg<P2>(), it[3].asArg<P3>(), it[4].asArg<P4>(), it[5].asArg<P5>()) }

    fun <V : View> View(viewClass: KClass<V>, block: ViewDefinition<V>.() -> Unit) {
        views[viewClass.java.simpleName] = ViewDefinition(viewClass).apply(block)
    }

    @PublishedApi internal inline fun <reified P> isPromise() = typeOf<P>().classifier == Promise::class
    @PublishedApi internal fun sync(name: String, arity: Int, body: (Array<out Any?>) -> Any?) {
        syncFunctions[name] = SyncFunctionComponent(name, arrayOfNulls(arity), null, body)
    }
    @PublishedApi internal fun async(name: String, arity: Int, body: (Array<out Any?>) -> Any?) {
        asyncFunctions[name] = AsyncFunctionComponent(name, arrayOfNulls(arity), body, 1)
    }
    @PublishedApi internal fun asyncPromise(name: String, arity: Int, body: (Array<out Any?>, Promise) -> Any?) {
        asyncFunctions[name] = AsyncFunctionComponent(name, arrayOfNulls(arity), body, 0)
    }
}

class ModuleDefinitionData(
    val name: String,
    val syncFunctions: Map<String, SyncFunctionComponent>,
    val asyncFunctions: Map<String, AsyncFunctionComponent>,
    val events: List<String>,
    val lifecycleListeners: Map<EventName, BasicEventListener>,
    val constants: Map<String, () -> Any?>,
    val views: Map<String, ViewDefinition<*>>,
)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ViewDefinition<V : View>(val viewClass: KClass<V>) {
    val props = LinkedHashMap<String, (View, Any?) -> Unit>()

    inline fun <reified P> Prop(name: String, noinline body: (V, P) -> Unit) = Prop<P>(name, body, typeOf<P>())

    @PublishedApi internal fun <P> Prop(name: String, body: (V, P) -> Unit, type: KType) {
        props[name] = { view, value -> body(view as V, convertNumber(value, type) as P) }
    }
}

/** Missing trailing arguments arrive as null, as optional arguments do from JavaScript. */
private fun Array<out Any?>.padTo(arity: Int): Array<Any?> = arrayOfNulls<Any?>(maxOf(arity, size)).also { copyInto(it) }

/** A sync function: [body] is (args) -> result; a Unit result reads as null. */
@Suppress("UNCHECKED_CAST")
open class SyncFunctionComponent(val name: String, val args: Array<out AnyType?>, val returnType: ReturnType?, val body: Any) {
    /**
     * Arguments are not checked, here or in async calls: missing ones arrive as null and extra
     * ones go unread, whereas Expo rejects a call with the wrong number of arguments.
     */
    fun call(args: Array<out Any?>): Any? = (body as (Array<Any?>) -> Any?)(args.padTo(this.args.size)).takeUnless { it == Unit }
}

/** An async function: kind 0 bodies are (args, promise) and settle the promise; others are (args) -> result. */
@Suppress("UNCHECKED_CAST")
open class AsyncFunctionComponent(val name: String, val args: Array<out AnyType?>, val body: Any, val kind: Int) {
    /**
     * The body runs at once on the calling thread, unlike Expo, which dispatches async functions
     * to a background queue.
     */
    fun call(args: Array<out Any?>, promise: Promise) {
        try {
            val values = args.padTo(this.args.size)
            if (kind == 0) (body as (Array<Any?>, Promise) -> Any?)(values, promise)
            else promise.resolve((body as (Array<Any?>) -> Any?)(values).takeUnless { it == Unit })
        } catch (e: Throwable) {
            promise.reject((e as? CodedException)?.code ?: "ERR_UNEXPECTED", e.message, e)
        }
    }
}

class AnyType(val kType: KType, val converterProvider: Any?)

class ReturnType(val descriptor: Any?)

/** The KType that [provider] gives, kept with the [handle] it was made for. */
class LazyKType(val handle: Any?, provider: () -> KType) : KType by provider()

enum class EventName { MODULE_CREATE, MODULE_DESTROY, START_OBSERVING, STOP_OBSERVING }

class BasicEventListener(val eventName: EventName, val body: () -> Unit)

/** JavaScript numbers arrive as Double: convert one to the parameter's number type, as the host's converters do. */
fun convertNumber(value: Any?, type: KType): Any? = if (value !is Number) value else when (type.classifier) {
    /**
     * Only numbers are converted. Any other value, such as a string for an enum or a map for a
     * record, passes through unchanged, so the cast in asArg fails, whereas Expo's converters
     * would build those types.
     */
    Int::class -> value.toInt()
    Long::class -> value.toLong()
    Float::class -> value.toFloat()
    Double::class -> value.toDouble()
    else -> value
}

@PublishedApi internal inline fun <reified T> Any?.asArg(): T = convertNumber(this, typeOf<T>()) as T
