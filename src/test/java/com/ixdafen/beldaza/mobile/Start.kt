package com.ixdafen.beldaza.mobile

import android.app.Activity
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.GsonBuilder
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.exception.CodedException
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StreamPeer

/**
 * The start command's host (run by ./start under Robolectric): creates the app's modules from
 * ExpoModulesPackageList, calls each `Module.function` named in target/start.args (NUL-separated,
 * each optionally followed by a JSON array of arguments) and prints each result, rejection and event
 * (a module constant named so is printed with its value).
 * `wait [ms]` lets the main looper run; arguments naming {peerPort} / {peerKey} start the stand-in
 * stream peer (standin.StreamPeer) on loopback, whose received packets are printed at the end.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val gson = GsonBuilder().serializeNulls().create()

    @Test
    fun run() {
        val argsFile = File("target/start.args")
        val args = if (argsFile.exists()) argsFile.readText().split('\u0000').filter { it.isNotEmpty() } else emptyList()
        val app = RuntimeEnvironment.getApplication()
        val appContext = AppContext(ReactApplicationContext(app))
        appContext.currentActivity = Robolectric.setupActivity(Activity::class.java)
        appContext.eventListener = { module, event, body -> println("event $module.$event ${gson.toJson(body)}") }
        val holders = ExpoModulesPackageList.modulesList
            .map { ModuleHolder(it.getDeclaredConstructor().newInstance(), appContext) }
            .associateBy { it.name }
        var peer: StreamPeer? = null
        var i = 0
        while (i < args.size) {
            val call = args[i++]
            var json = if (i < args.size && args[i].trimStart().startsWith("[")) args[i++] else "[]"
            if ("{peer" in json) {
                val p = peer ?: StreamPeer().also { peer = it }
                json = json.replace("{peerPort}", "${p.port()}").replace("{peerKey}", p.keyBase64())
            }
            val values = gson.fromJson(json, List::class.java)
            if (call == "wait") {
                idle((values.firstOrNull() as? Number)?.toLong() ?: 1000L)
                continue
            }
            val holder = holders[call.substringBefore('.')]
            if (holder == null) {
                println("$call: no module ${call.substringBefore('.')} (modules: ${holders.keys.joinToString()})")
                continue
            }
            val constant = holder.definition.constants[call.substringAfter('.')]
            if (constant != null) println("$call = ${gson.toJson(constant())}")
            else println("$call${gson.toJson(values)} -> ${settle(holder, call.substringAfter('.'), values)}")
        }
        peer?.let { p ->
            idle(500)
            p.received.forEach { println("peer received ${it.joinToString(" ") { b -> "%02x".format(b) }}") }
            p.close()
        }
        holders.values.forEach { it.destroy() }
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun settle(holder: ModuleHolder, function: String, values: List<Any?>): String {
        val future = try {
            holder.call(function, *values.toTypedArray())
        } catch (e: IllegalArgumentException) {
            return "error: ${e.message}"
        }
        val deadline = System.currentTimeMillis() + 120_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            try {
                return "resolved ${gson.toJson(future.get(50, TimeUnit.MILLISECONDS))}"
            } catch (e: ExecutionException) {
                val error = e.cause as CodedException
                return "rejected ${error.code}: ${error.message}"
            } catch (e: TimeoutException) {
                if (System.currentTimeMillis() > deadline) return "pending"
            }
        }
    }
}
