/*
 * The runtime names the app icon and QR scanner modules use beyond the shared ones: their bodies'
 * class names, the argument type helpers and the ZXing and platform types under other names.
 */
package unnamed

import expo.modules.kotlin.Promise
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.createType
import kotlin.reflect.typeOf

typealias IndexedLambda = AsyncFunctionInvoker
typealias ModulePromiseCallback = AsyncFunctionInvoker
typealias BarcodeFormat = com.google.zxing.BarcodeFormat
typealias DecodeHint = com.google.zxing.DecodeHintType
typealias ScanSignal = java.util.concurrent.Semaphore
typealias CodePattern = Regex
typealias ScannerBaseActivity = android.app.Activity

/** A failed attempt, caught in place of its result. */
class FailureResult(val exception: Throwable)

object TypeArguments {
    val empty: List<Any?> = emptyList()
}

object TypeProviders {
    val stringType = { typeOf<String?>() }
}

object ScannerArgTypeProviders {
    val PROMISE = { typeOf<Promise>() }
}

object TypeResolver {
    fun resolve(type: KType) = type
}

object ClassReflection {
    val factory = this

    fun classOf(type: Class<*>): KClass<*> = type.kotlin

    fun typeOf(type: Class<*>): KType = type.kotlin.createType()
}
