/*
 * Registers the scanner module: a sync "isAvailable" function and an async "scanPairingCode"
 * function. The scan call is built in one of two ways. The first registers it with an empty
 * argument array. The second derives a promise argument type and picks a call variant from the
 * function's Unit result type, with the type handling shared with the other modules' definitions.
 */
package unnamed

import android.os.Trace
import kotlin.reflect.typeOf

class QrScannerModule : ExpoModuleBase() {
    override fun definition(): ModuleSpec {
        // The trace section is closed in finally, so it ends even if building throws.
        ModuleTracing.beginSection(".ModuleDefinition", "[ExpoModulesCore] ", QrScannerModule::class.java)
        return try {
            val builder = ModuleSpecBuilder(this, false)
            builder.name = "BeldazaQrScanner"

            val returnTypes = ReturnTypeCache.types
            // The Any return descriptor is looked up in the shared cache and created and stored
            // only on a miss.
            var availableReturnType = returnTypes[Any::class.java]
            if (availableReturnType == null) {
                availableReturnType = ReturnTypeInfo(TypeDescriptors.find(Any::class.java) ?: TypeDescriptors.create(Any::class.java, null))
                returnTypes[Any::class.java] = availableReturnType
            }
            builder.syncFunctions["isAvailable"] = SyncCall("isAvailable", emptyArray(), availableReturnType, QrScannerBody(this, 1))

            val scanFunction: AsyncCall
            if (ResultPromise::class.java == ResultPromise::class.java) {
                // Registered with no arguments, so JavaScript callers pass nothing.
                scanFunction = AsyncCall("scanPairingCode", emptyArray(), ModulePromiseCallback(6, this), 0)
            } else {
                val converterProvider = builder.converterProvider
                var promiseType = ArgumentTypeCache.types[Pair(ResultPromise::class, false)]
                if (promiseType == null) {
                    // If building the deferred type throws, runCatching yields null and typeOf
                    // supplies the type instead.
                    val deferred = runCatching { DeferredType(TypeHandles.of(BuiltInTypes.forClass(ResultPromise::class.java, false, null)), ScannerArgTypeProviders.PROMISE) }.getOrNull()
                    promiseType = ArgumentTypeInfo(deferred ?: DeferredTypes.fromKType(typeOf<ResultPromise>()), converterProvider)
                }
                val args = arrayOf(promiseType)
                val body = QrScannerBody(this, 0)
                // The result class is compared with each primitive and with String to choose the
                // typed variant's trailing index (Int 3, Boolean 0, Double 1, Float 2, String 4);
                // a class matching none of them gets the generic AsyncCall with flag 1.
                scanFunction = when {
                    Unit::class.java.equals(Int::class.javaPrimitiveType) -> TypedAsyncCall("scanPairingCode", args, body, false, 3)
                    Unit::class.java.equals(Boolean::class.javaPrimitiveType) -> TypedAsyncCall("scanPairingCode", args, body, false, 0)
                    Unit::class.java.equals(Double::class.javaPrimitiveType) -> TypedAsyncCall("scanPairingCode", args, body, false, 1)
                    Unit::class.java.equals(Float::class.javaPrimitiveType) -> TypedAsyncCall("scanPairingCode", args, body, false, 2)
                    Unit::class.java.equals(String::class.java) -> TypedAsyncCall("scanPairingCode", args, body, false, 4)
                    else -> AsyncCall("scanPairingCode", args, body, 1)
                }
            }
            builder.asyncFunctions["scanPairingCode"] = scanFunction
            builder.build()
        } finally {
            Trace.endSection()
        }
    }
}
