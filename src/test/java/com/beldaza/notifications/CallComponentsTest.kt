package com.beldaza.notifications

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import com.facebook.react.bridge.ReactApplicationContext
import unnamed.BeldazaNotificationHelper
import unnamed.GlobalCallManager
import unnamed.IncomingCallStore
import unnamed.NotificationPrefs
import unnamed.RemoteMessage

@RunWith(RobolectricTestRunner::class)
class CallComponentsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = app.getSystemService(NotificationManager::class.java)
  private val calls = app.getSharedPreferences("beldaza.incoming_calls", 0)

  private fun ringing(callId: String, ringMs: Long = 60_000) =
    JSONObject().put("callId", callId).put("botName", "Ada").put("expiresAt", System.currentTimeMillis() + ringMs)
      .also { IncomingCallStore.store(app, it, false) }

  private fun posted() = manager.activeNotifications.map { it.id }

  @Test
  fun pushesAreRouted() {
    val service = Robolectric.buildService(BeldazaMessagingService::class.java).create().get()
    fun push(body: JSONObject, vararg extra: Pair<String, String>) =
      service.onMessageReceived(RemoteMessage(mapOf("body" to body.toString(), *extra)))
    push(JSONObject().put("kind", "incoming_call").put("callId", "c1").put("botName", "Ada").put("expiresAt", System.currentTimeMillis() + 60_000))
    assertTrue(calls.contains("c1") && "c1".hashCode() in posted())
    push(JSONObject().put("kind", "incoming_call_ended").put("callId", "c1"))
    assertFalse(calls.contains("c1"))

    val message = JSONObject().put("kind", "message").put("notificationTitle", "Ada").put("botId", "b1").put("threadId", "t1")
    push(message)
    assertFalse("t1".hashCode() in posted())
    NotificationPrefs(app).putSecureString("token", "tok")
    BeldazaNotificationHelper.setOpenThread(ReactApplicationContext(app), "b1", "t1")
    push(message)
    assertFalse("t1".hashCode() in posted())
    push(message.put("threadId", "t2").put("notificationBody", "Hello"))
    val note = manager.activeNotifications.single { it.id == "t2".hashCode() }.notification
    assertEquals("Hello", note.extras.getString("android.text"))
    GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId = "c9"
    push(message.put("threadId", "t3").put("kind", "completion"))
    GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId = null
    assertFalse("t3".hashCode() in posted())

    push(JSONObject(), "title" to "Plain", "message" to "Text")
    assertTrue(manager.activeNotifications.any { it.notification.extras.getString("android.title") == "Plain" })
  }

  @Test
  fun callServiceHoldsTheCallInTheForeground() {
    val results = ArrayList<Boolean>()
    BeldazaCallService.startCallback = { results += it }
    Robolectric.buildService(BeldazaCallService::class.java).create().startCommand(0, 1)
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    BeldazaCallService.startCallback = { results += it }
    val controller = Robolectric.buildService(BeldazaCallService::class.java, Intent().putExtra("com.beldaza.notifications.CALL_TITLE", "Ada"))
      .create().startCommand(0, 2)
    assertEquals(listOf(false, true), results)
    val shadow = shadowOf(controller.get())
    assertEquals(1102, shadow.lastForegroundNotificationId)
    assertEquals("Ada", shadow.lastForegroundNotification.extras.getString("android.title"))
    assertEquals("beldaza_call", shadow.lastForegroundNotification.channelId)
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    controller.destroy()
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
  }

  @Test
  fun ringingScreenAnswersAndCloses() {
    val call = ringing("c1")
    val activity = Robolectric.buildActivity(IncomingCallActivity::class.java, Intent().putExtra("call", call.toString())).setup().get()
    val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
    assertEquals("Ada", (root.getChildAt(0) as TextView).text)
    assertEquals(listOf("Decline", "Answer"), (1..2).map { (root.getChildAt(it) as Button).text.toString() })
    root.getChildAt(2).performClick()
    assertEquals("answer", IncomingCallStore.pendingAction(app)!!.getString("action"))
    assertFalse(calls.contains("c1") || "c1".hashCode() in posted())
    assertTrue(activity.isFinishing)

    val ended = Robolectric.buildActivity(IncomingCallActivity::class.java, Intent().putExtra("call", ringing("c2").toString())).setup().get()
    IncomingCallStore.dismiss(app, "c2")
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(ended.isFinishing)

    val expiring = Robolectric.buildActivity(IncomingCallActivity::class.java, Intent().putExtra("call", ringing("c3", 5_000).toString())).setup().get()
    assertFalse(expiring.isFinishing)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    assertTrue(expiring.isFinishing)

    val stale = Robolectric.buildActivity(IncomingCallActivity::class.java, Intent().putExtra("call", call.toString())).setup().get()
    assertTrue(stale.isFinishing)
  }

  @Test
  fun declineBroadcastDeclines() {
    val call = ringing("c1")
    app.sendBroadcast(Intent(app, DeclineIncomingCallReceiver::class.java).putExtra("call", call.toString()))
    shadowOf(Looper.getMainLooper()).idle()
    IncomingCallStore.EXECUTOR.submit {}.get()
    assertEquals("decline", IncomingCallStore.pendingAction(app)!!.getString("action"))
    assertFalse(calls.contains("c1") || "c1".hashCode() in posted())
  }
}
