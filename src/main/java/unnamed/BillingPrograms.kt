/*
 * The app's side of the billing client's program calls: errors, logging, the pending call they
 * complete, and the listener handlers that complete it when the client answers.
 */
package unnamed

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

sealed class IapError(message: String?) : Exception(message) {
    class Unsupported(message: String?) : IapError(message ?: "Billing program calls are not supported by this billing library")

    class Failed(message: String?) : IapError(message)
}

enum class LogLevel(val priority: Int) { Debug(Log.DEBUG), Info(Log.INFO), Warn(Log.WARN), Error(Log.ERROR) }

object IapLog {
    @JvmStatic
    fun log(level: LogLevel, message: String, error: Throwable?, tag: String) {
        Log.println(level.priority, tag, if (error == null) message else message + "\n" + Log.getStackTraceString(error))
    }
}

/** A pending billing call: completed once, with a value or an IapError. */
class ResultSink(private val continuation: Continuation<Any?>) {
    fun succeed(value: Any?) = continuation.resume(value)

    companion object {
        @JvmStatic
        fun fail(sink: ResultSink, error: IapError) = sink.continuation.resumeWithException(error)
    }
}

class DialogArgs(@JvmField val transactionToken: String?)

class ProgramRequest(@JvmField val program: Int)

/** Turns an availability answer into the result of the pending call. */
fun interface ResultCallback {
    fun onResult(request: ProgramRequest, available: Boolean): Any?
}

open class BillingHost {
    /** A BillingResult's response code, read by name (0 is OK); -1 when there is none. */
    fun responseCode(result: Any?): Int =
        runCatching { result!!.javaClass.getMethod("getResponseCode").invoke(result) as Int }.getOrDefault(-1)
}

/** The program is available when the listener's BillingResult is OK. */
class AvailabilityHandler(
    private val host: BillingHost,
    private val sink: ResultSink,
    private val request: ProgramRequest,
    private val callback: ResultCallback,
) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.declaringClass == Any::class.java) return objectMethod(proxy, method, args)
        sink.succeed(callback.onResult(request, host.responseCode(args?.firstOrNull()) == 0))
        return null
    }
}

/** The dialog closed: an OK BillingResult completes the call with [shownResult], any other fails it. */
class DialogHandler(private val host: BillingHost, private val sink: ResultSink, private val shownResult: Int) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.declaringClass == Any::class.java) return objectMethod(proxy, method, args)
        val code = host.responseCode(args?.firstOrNull())
        if (code == 0) sink.succeed(shownResult) else ResultSink.fail(sink, IapError.Failed("Billing Program information dialog failed: response code $code"))
        return null
    }
}

/** equals, hashCode and toString of a listener proxy. */
private fun objectMethod(proxy: Any, method: Method, args: Array<out Any?>?): Any = when (method.name) {
    "equals" -> proxy === args?.get(0)
    "hashCode" -> System.identityHashCode(proxy)
    else -> proxy.javaClass.name
}
