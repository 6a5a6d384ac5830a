package com.beldaza.notifications

import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.beldaza.server.RunsServer
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.BeldazaNotificationHelper
import unnamed.NotificationPrefs

@RunWith(RobolectricTestRunner::class)
class NotificationSyncTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = app.getSystemService(NotificationManager::class.java)!!
  private val server = RunsServer("tok")

  @Before
  fun configure() {
    val prefs = NotificationPrefs(app)
    prefs.sp.edit().putString("endpoint", server.url).putBoolean("live_connection", true).commit()
    prefs.putSecureString("token", "tok")
    prefs.putSecureString("server_headers", "{\"x-client\":\"test\"}")
    prefs.setSpaceId("s1")
  }

  @After
  fun close() = server.close()

  private fun pass() = runBlocking { BeldazaNotificationHelper(22).runNotificationSync(app, false) }

  private fun posted(): Map<Int, String?> =
    manager.activeNotifications.associate { it.id to it.notification.extras.getString("beldaza.runId") }

  // Runs one job through the job service and waits until it calls jobFinished.
  private fun runJob(jobId: Int) {
    val ctor = JobParameters::class.java.declaredConstructors.first { it.parameterTypes.firstOrNull() == IBinder::class.java }
    var idGiven = false
    val args = ctor.parameterTypes.map {
      when (it) {
        Int::class.javaPrimitiveType -> if (idGiven) 0 else jobId.also { idGiven = true }
        Boolean::class.javaPrimitiveType -> false
        else -> null
      }
    }
    val service = Robolectric.buildService(BeldazaNotificationJobService::class.java).create().get()
    assertTrue(service.onStartJob(ctor.newInstance(*args.toTypedArray()) as JobParameters))
    val deadline = System.currentTimeMillis() + 10_000
    while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
    assertTrue(shadowOf(service).isJobFinished)
  }

  @Test
  fun jobPassesRecordFirstThenPostEachFinishedRunOnce() {
    server.putRun("s1", "run-a", "completed", "Old")
    server.putRun("s1", "run-b", "running", "Report")
    runJob(BeldazaNotificationJobService.JOB_ID)
    assertEquals(emptyMap<Int, String?>(), posted())

    server.putRun("s1", "run-b", "completed", "Report")
    server.putRun("s1", "run-c", "failed", "Sync", trigger = "schedule")
    server.putRun("s2", "run-x", "completed")
    runJob(BeldazaNotificationJobService.JOB_ID)
    assertEquals(mapOf("run-b".hashCode() to "run-b", "run-c".hashCode() to "run-c"), posted())
    val completed = manager.activeNotifications.first { it.id == "run-b".hashCode() }.notification
    assertEquals(NotificationBootstrap.CHANNEL_MESSAGES, completed.channelId)
    assertEquals("Finished", completed.extras.getCharSequence("android.text").toString())
    assertEquals(NotificationBootstrap.CHANNEL_TASKS, manager.activeNotifications.first { it.id == "run-c".hashCode() }.notification.channelId)

    manager.cancelAll()
    runJob(BeldazaNotificationJobService.JOB_ID)
    assertEquals(emptyMap<Int, String?>(), posted())
  }

  @Test
  fun attentionPostsOnceAndGivesWayToCompletion() {
    pass()
    server.putRun("s1", "run-w", "waiting", "Deploy", needsAttention = true)
    pass()
    val attention = manager.activeNotifications.single().notification
    assertEquals(NotificationBootstrap.CHANNEL_ATTENTION, attention.channelId)
    BeldazaNotificationHelper.reconcileAttention(ReactApplicationContext(app), listOf("other"))
    assertEquals(0, manager.activeNotifications.size)
    pass()
    assertEquals(0, manager.activeNotifications.size)

    NotificationBootstrap.postNotification(
      app, manager, unnamed.BeldazaRunSnapshot("run-w", "waiting", true, "Deploy", "message"),
      NotificationBootstrap.translate(app, unnamed.BeldazaRunSnapshot("run-w", "waiting", true, "Deploy", "message")),
    )
    server.putRun("s1", "run-w", "completed", "Deploy")
    pass()
    val done = manager.activeNotifications.single().notification
    assertEquals(NotificationBootstrap.CHANNEL_MESSAGES, done.channelId)
  }

  @Test
  fun disabledSettingsOrPublicHttpFetchNothing() {
    val prefs = NotificationPrefs(app)
    prefs.sp.edit().putBoolean("messages", false).putBoolean("scheduled_tasks", false).putBoolean("needs_attention", false).commit()
    assertFalse(BeldazaNotificationHelper.isNotificationEnabled(prefs.getSettings()))
    pass()
    assertEquals(0, server.requests.get())

    prefs.sp.edit().putBoolean("messages", true).putString("endpoint", "http://runs.example").commit()
    pass()
    assertEquals(0, server.requests.get())
  }

  @Test
  fun resetClearsScopeStateAndNotifications() {
    val context = ReactApplicationContext(app)
    pass()
    server.putRun("s1", "r1", "completed")
    server.putRun("s1", "r2", "completed")
    pass()
    BeldazaNotificationHelper.cancelNotificationFor(context, "r1")
    assertEquals(mapOf("r2".hashCode() to "r2"), posted())
    BeldazaNotificationHelper.setOpenThread(context, "b1", "t1")

    val generation = BeldazaNotificationService.resetGeneration.get()
    BeldazaNotificationHelper.resetNotificationState(context)
    assertEquals(generation + 1, BeldazaNotificationService.resetGeneration.get())
    assertEquals(0, manager.activeNotifications.size)
    assertTrue(app.getSharedPreferences("com.beldaza.notification_state", Context.MODE_PRIVATE).all.isEmpty())
    assertFalse(BeldazaNotificationHelper.matchesActiveScope("b1", "t1"))
    assertTrue(BeldazaNotificationHelper.matchesActiveScope(null, "t1"))

    // The first pass after a reset records again instead of posting.
    pass()
    assertEquals(0, manager.activeNotifications.size)
  }

  @Test
  fun pollerStartsPollsAndStops() {
    val context = ReactApplicationContext(app)
    BeldazaNotificationHelper.startNotificationPoller(14, context, "t9")
    val started = shadowOf(app).nextStartedService
    assertEquals(BeldazaNotificationService::class.java.name, started.component!!.className)
    assertTrue(started.getBooleanExtra("com.beldaza.notifications.RESET_TOKEN", false))
    assertNull(started.getStringExtra("com.beldaza.notifications.MUTED_BOT_ID"))

    pass()
    server.putRun("s1", "live", "completed")
    val controller = Robolectric.buildService(BeldazaNotificationService::class.java, started).create().startCommand(0, 1)
    val deadline = System.currentTimeMillis() + 10_000
    while (manager.activeNotifications.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(mapOf("live".hashCode() to "live"), posted())
    BeldazaNotificationHelper.stopNotificationPoller(context)
    assertEquals(BeldazaNotificationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    controller.destroy()
    assertNull(BeldazaNotificationService.sharedRunner)

    // A background start that the system refuses falls back to the expedited job.
    val refusing = ReactApplicationContext(object : ContextWrapper(app) {
      override fun startService(service: Intent) = throw IllegalStateException("background")
    })
    BeldazaNotificationHelper.startNotificationPoller(0, refusing, null)
    val job = app.getSystemService(JobScheduler::class.java).getPendingJob(1103)!!
    assertTrue(job.isExpedited)
  }
}
