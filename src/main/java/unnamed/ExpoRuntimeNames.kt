/*
 * The low-level names the module definitions use for the Expo runtime: each is the runtime's own
 * type under another name, or a small cache or provider object around it.
 */
package unnamed

import android.os.Trace
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.AnyType
import expo.modules.kotlin.modules.AsyncFunctionComponent
import expo.modules.kotlin.modules.BasicEventListener
import expo.modules.kotlin.modules.EventName
import expo.modules.kotlin.modules.LazyKType
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.modules.ReturnType
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

typealias AppContext = expo.modules.kotlin.AppContext
typealias ExpoModuleBase = Module
/**
 * Both names alias ModuleDefinitionData, so a value of one passes as the other with no conversion;
 * the same holds for each later pair of aliases of one type.
 */
typealias ModuleSpec = ModuleDefinitionData
typealias ModuleDescription = ModuleDefinitionData
typealias ModuleSpecBuilder = ModuleDefinitionBuilder
typealias ExpoModuleBuilder = ModuleDefinitionBuilder
typealias SyncCall = expo.modules.kotlin.modules.SyncFunctionComponent
typealias AsyncCall = AsyncFunctionComponent
typealias SyncFunction = AsyncFunctionComponent
typealias ArgumentType = AnyType
typealias ArgumentTypeInfo = AnyType
typealias DeferredType = LazyKType
typealias LazyType = LazyKType
typealias ReturnTypeInfo = ReturnType
typealias LifecycleEvent = EventName
typealias LifecycleListener = BasicEventListener
typealias ResultPromise = Promise
typealias PromiseHandle = Promise

/** An async call whose body returns its result (kind 1); the flag and result index only name its variant. */
class TypedAsyncCall(name: String, args: Array<out AnyType?>, body: Any, flag: Boolean, resultIndex: Int) :
    AsyncFunctionComponent(name, args, body, 1)

object ModuleTracing {
    /**
     * Arguments come suffix first, then prefix, and the section name is prefix, simple class name,
     * suffix, so ("", "init ", Foo::class.java) gives "init Foo"; Trace.endSection must close it
     * on the same thread.
     */
    fun beginSection(suffix: String, prefix: String, moduleClass: Class<*>) {
        Trace.beginSection(prefix + moduleClass.simpleName + suffix)
    }
}

object ReturnTypeCache {
    /**
     * A HashMap keyed by Java class, with no locking of its own.
     */
    val types = HashMap<Class<*>, ReturnType>()
}

object ArgumentTypeCache {
    /**
     * The Boolean splits one class into two entries, so (String::class, true) and (String::class,
     * false) are cached separately; cache returns this same map.
     */
    val types = HashMap<Pair<KClass<*>, Boolean>, AnyType>()
    val cache get() = types
}

object TypeHandles {
    fun of(type: Any?) = type
}

object BuiltInTypes {
    val string: KClass<*> = String::class
    /**
     * This is the same KClass as string, because a KClass carries no nullability.
     */
    val nullableString: KClass<*> = String::class
    /**
     * Ignores nullable and arguments, so String.class gives String::class.
     */
    fun forClass(type: Class<*>, nullable: Boolean, arguments: Any?): KClass<*> = type.kotlin
}

object DeferredTypes {
    fun fromKType(type: KType) = type
}

object ArgTypeProviders {
    /**
     * Each lambda builds its KType per call; the two nullable-string providers give equal types,
     * which differ from the first only in being marked nullable.
     */
    val DOWNLOAD_STRING = { typeOf<String>() }
    val DOWNLOAD_NULLABLE_STRING = { typeOf<String?>() }
    val INSTALL_NULLABLE_STRING = { typeOf<String?>() }
}
