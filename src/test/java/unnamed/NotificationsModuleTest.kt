/*
 * Drives the notifications module through its bridge holder under Robolectric and checks what each
 * call leaves behind on the emulated system: posted notification ids, pending jobs, started and
 * stopped services and activities, shared preferences, and the events the module emits. JUnit
 * makes a fresh test instance, module and holder for each test, and each call blocks on its
 * future, so every assertion sees the state after the call has finished. Robolectric's queues of
 * started and stopped components are consumed as they are read, so the order of reads in each test
 * matters. The last test reaches the same work through NotificationBridgeAction selectors instead
 * of function names.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.os.Bundle
import com.beldaza.notifications.BeldazaCallService
import com.beldaza.notifications.BeldazaNotificationJobService
import com.beldaza.notifications.BeldazaNotificationService
import com.beldaza.notifications.IncomingCallActivity
import com.beldaza.notifications.NotificationBootstrap
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.ModuleHolder
import java.util.concurrent.ExecutionException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val shadowApp = shadowOf(app)
  private val manager = app.getSystemService(NotificationManager::class.java)
  private val events = ArrayList<Map<String, Any?>?>()
  private val module = BeldazaNotificationsModule()
  /**
   * Every event body the module sends is appended to events, so events.last() is always the most
   * recent one, whatever its name.
   */
  private val holder = ModuleHolder(module, AppContext(ReactApplicationContext(app)).apply { eventListener = { _, _, body -> events += body } })
  /**
   * Incoming calls are stored here keyed by call id, each value a JSON object; the tests read it
   * to see whether a call is still recorded.
   */
  private val calls = app.getSharedPreferences("beldaza.incoming_calls", 0)
  private val prefs = NotificationPrefs(app)

  /**
   * Blocks on the future from the holder, so an error thrown by the module surfaces here as an
   * ExecutionException.
   */
  private fun call(name: String, vararg args: Any?) = holder.call(name, *args).get()
  /**
   * Notification ids are the hashCode of the call or run id, which is why the assertions compare
   * against values such as "c1".hashCode().
   */
  private fun posted() = manager.activeNotifications.map { it.id }
  private fun jobs() = app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.id }
  /**
   * Robolectric hands out each started service once, so every call consumes one entry; null means
   * none is left.
   */
  private fun startedService() = shadowApp.nextStartedService?.component?.className

  @Test
  fun incomingCallSessionRingsAndEnds() {
    // GlobalCallManager.INSTANCE outlives the test instance, so any call left over from another
    // test is cleared first.
    GlobalCallManager.INSTANCE.clearIncomingCall()
    call("configureIncomingSession", "s1", mapOf("callId" to "c1", "userId" to "u1", "displayName" to "Ada", "service" to "waku", "callType" to "video", "offerDataBase64" to "AQID"))
    // The service name comes back upper-cased: "waku" goes in and "WAKU" appears in both the event
    // and incomingState.
    assertEquals(mapOf("type" to "configureIncomingSession", "callId" to "c1", "service" to "WAKU"), events.last())
    val state = mapOf("callId" to "c1", "userId" to "u1", "service" to "WAKU", "displayName" to "Ada", "callType" to "video", "offerDataBase64" to "AQID")
    assertEquals(state, call("incomingState"))

    // An empty map is enough here, because the call details come from the session configured
    // above, as the stored botName "Ada" shows.
    call("reportIncomingCall", emptyMap<String, String>())
    assertEquals("Ada", JSONObject(calls.getString("c1", null)!!).getString("botName"))
    assertTrue("c1".hashCode() in posted())
    assertEquals(IncomingCallActivity::class.java.name, shadowApp.nextStartedActivity.component!!.className)

    call("endIncomingCall", "c1")
    assertEquals(mapOf("type" to "endIncomingCall", "callId" to "c1"), events.last())
    // Ending the call removes both its notification and its stored record, and afterwards
    // incomingState carries no callId.
    assertFalse("c1".hashCode() in posted() || calls.contains("c1"))
    assertNull((call("incomingState") as Map<*, *>)["callId"])

    // c2 was never reported, yet finishAnswer still records it as the last answered call;
    // clearIncomingCalls then resets that value.
    call("finishAnswer", "c2", true)
    assertEquals("c2", GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId)
    call("clearIncomingCalls")
    assertNull(GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId)
  }

  @Test
  fun pushSettingsStartAndStopDelivery() {
    // The arguments are the flag map, endpoint, token, space id, locale and a JSON string; the
    // next line reads each one back from its own preference key.
    call("setSettings", mapOf("liveConnection" to true, "messages" to false), "https://srv.example", "tok", "space1", "de", "{}")
    assertEquals(listOf("https://srv.example", "tok", "space1", "de"), listOf("endpoint", "token", "space_id", "locale").map { prefs.getString(it) })
    // Flags left out of the map come back as true, so scheduledTasks and needsAttention read true
    // while messages stays false.
    assertEquals(mapOf("liveConnection" to true, "messages" to false, "scheduledTasks" to true, "needsAttention" to true), call("getSettings"))
    // Turning liveConnection on both schedules the job under JOB_ID and starts
    // BeldazaNotificationService.
    assertEquals(listOf(BeldazaNotificationJobService.JOB_ID), jobs())
    assertEquals(BeldazaNotificationService::class.java.name, startedService())

    call("setSettings", emptyMap<String, Boolean>(), "http://example.com", "tok", "space1", "de", "{}")
    assertEquals("https://srv.example", prefs.getString("endpoint"))
    assertEquals(emptyList<Int>(), jobs())
    assertEquals(BeldazaNotificationService::class.java.name, shadowApp.nextStoppedService.component!!.className)

    // Writing the flag straight into preferences shows that resume, given only empty strings,
    // decides from the flags already stored.
    prefs.sp.edit().putBoolean("live_connection", true).commit()
    call("resume", "", "", "", "", "")
    assertEquals(BeldazaNotificationService::class.java.name, startedService())
    call("resumeAfterMute", "https://srv.example", "tok", "", "de", "{}", "t1")
    // The last argument of resumeAfterMute reaches the service as the MUTED_BOT_ID extra.
    assertEquals("t1", shadowApp.nextStartedService.getStringExtra("com.beldaza.notifications.MUTED_BOT_ID"))
    assertEquals(true, call("ensureEnabled", "https://srv.example", "tok", "", "de", "{}"))

    // stop(true) blanks the token, server headers and space id, and cancels the job.
    call("stop", true)
    assertEquals(listOf("", "", ""), listOf("token", "server_headers", "space_id").map { prefs.getString(it) })
    assertEquals(emptyList<Int>(), jobs())
    // Drains every service start queued so far, so the check below sees only what resume does
    // after stop.
    while (startedService() != null) Unit
    call("resume", "", "", "", "", "")
    // With the credentials cleared, resume starts nothing.
    assertNull(startedService())
  }

  @Test
  fun openThreadAndAttention() {
    // The channels must exist before the builder posts to them.
    NotificationBootstrap.createChannels(app)
    // Each notification is posted under id.hashCode(), with the id stored as the beldaza.runId
    // extra.
    fun post(id: String, channel: String) = manager.notify(id.hashCode(), Notification.Builder(app, channel)
      .setSmallIcon(android.R.drawable.ic_dialog_info).addExtras(Bundle().apply { putString("beldaza.runId", id) }).build())
    listOf("t1", "t2").forEach { post(it, NotificationBootstrap.CHANNEL_MESSAGES) }
    listOf("r1", "r2").forEach { post(it, NotificationBootstrap.CHANNEL_ATTENTION) }

    // With b1 and t1 set as the open thread, isSameSpace matches only that pair.
    call("setOpenThread", "b1", "t1")
    assertTrue(BeldazaNotificationService.isSameSpace("b1", "t1"))
    assertFalse(BeldazaNotificationService.isSameSpace("b1", "t9"))
    call("dismissThread", "t2")
    // After these three calls only r1 is left. t1 and t2 from the messages channel are gone, and
    // so is r2, which was not in the list given.
    call("reconcileAttention", listOf("r1"))
    assertEquals(listOf("r1".hashCode()), posted())
  }

  @Test
  fun callServiceStartsAndStops() {
    // startCall resolves to null once BeldazaCallService has been asked to start.
    assertNull(call("startCall", "c1"))
    assertEquals(BeldazaCallService::class.java.name, startedService())
    call("stopCall")
    // stopCall clears the service's static startCallback as well as stopping the service.
    assertNull(BeldazaCallService.startCallback)
    assertEquals(BeldazaCallService::class.java.name, shadowApp.nextStoppedService.component!!.className)
  }

  @Test
  fun settingsScreens() {
    // openSettings fires the system's per-app notification settings screen for this package.
    call("openSettings")
    val intent = shadowApp.nextStartedActivity
    assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.action)
    assertEquals(app.packageName, intent.getStringExtra("android.provider.extra.APP_PACKAGE"))
    // Promoted notifications are not available in this runtime, so both checks are false and
    // openPromotedSettings starts no activity.
    assertEquals(false, call("canPostPromotedNotifications"))
    assertEquals(false, call("hasPromotedSettings"))
    call("openPromotedSettings")
    assertNull(shadowApp.nextStartedActivity)
  }

  @Test
  fun bridgeActionSelectorsRunTheSameJobs() {
    // NotificationBridgeAction maps an integer selector to one module function and takes its
    // arguments as an array, so these runs mirror the named calls above.
    fun run(selector: Int, vararg args: Any?) = NotificationBridgeAction(module, selector).invoke(args)
    // Selector 10 reports a call from a map. expiresAt is a minute ahead, so the call is still
    // ringing when snapshot 13 is taken, and selector 12 then clears it.
    run(10, mapOf("callId" to "c5", "botName" to "Ada", "expiresAt" to System.currentTimeMillis() + 60_000))
    assertTrue("c5".hashCode() in posted())
    val snapshot = run(13) as Map<*, *>
    assertEquals(listOf("c5"), (snapshot["ringing"] as List<*>).map { (it as Map<*, *>)["callId"] })
    run(12)
    assertFalse(calls.contains("c5") || "c5".hashCode() in posted())

    // Selector 5 takes the token from the authorization header after "Bearer ", drops
    // X-Beldaza-Space-Id and stores the remaining headers as JSON. The next run shows that the
    // header name matches in either case.
    run(5, "https://srv.example", mapOf("authorization" to "Bearer abc", "X-Beldaza-Space-Id" to "s", "accept" to "json"))
    assertEquals(listOf("abc", "{\"accept\":\"json\"}"), listOf(prefs.getString("token"), prefs.getString("server_headers")))
    run(5, "https://srv.example", mapOf("Authorization" to "Bearer xyz", "accept" to "json"))
    assertEquals(listOf("xyz", "{\"accept\":\"json\"}"), listOf(prefs.getString("token"), prefs.getString("server_headers")))
    val rejected = runCatching { run(1, emptyMap<String, Boolean>(), "http://example.com", "t", "s", "en", "{}") }.exceptionOrNull()
    assertEquals("Public servers need https://. HTTP only works on your local network.", rejected?.message)
    run(1, mapOf("liveConnection" to true), "https://srv.example", "tok", "s1", "en", "{}")
    assertEquals(listOf(BeldazaNotificationJobService.JOB_ID), jobs())
    // Selector 14 returns the settings map. Selector 6 takes the same boolean as stop and also
    // cancels the job.
    assertEquals(true, run(14).let { (it as Map<*, *>)["liveConnection"] })
    run(6, false)
    assertEquals(emptyList<Int>(), jobs())
  }
}
