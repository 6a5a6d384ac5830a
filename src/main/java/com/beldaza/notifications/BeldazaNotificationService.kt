package com.beldaza.notifications

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.BeldazaNotificationHelper
import unnamed.NotificationPrefs

/**
 * The notification poller: while it runs, a runner thread makes a sync pass every POLL_INTERVAL_MS,
 * or at once when commandChannel is signalled (a sync started elsewhere, or a new RESET_TOKEN start).
 */
class BeldazaNotificationService : Service() {
  val commandChannel = Channel<Unit>(Channel.CONFLATED)
  @JvmField val refreshSignal = RefreshSignal()
  private var runner: Thread? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    intent?.getStringExtra("com.beldaza.notifications.MUTED_BOT_ID")?.let { mutedBotId ->
      synchronized(LOCK) { activeServerId = mutedBotId }
    }
    if (runner == null) {
      instance = this
      runner = thread(start = false, name = "beldaza-notification-poller") { runLoop() }.also { it.start() }
    } else if (intent?.getBooleanExtra("com.beldaza.notifications.RESET_TOKEN", false) == true) {
      commandChannel.trySend(Unit)
    }
    return START_STICKY
  }

  override fun onDestroy() {
    instance = null
    commandChannel.close()
    super.onDestroy()
  }

  /** Asks the runner for a pass now. */
  inner class RefreshSignal {
    fun post(signal: Unit) {
      commandChannel.trySend(signal)
    }
  }

  private fun runLoop() = runBlocking {
    while (true) {
      try {
        BeldazaNotificationHelper(22).runNotificationSync(this@BeldazaNotificationService, false)
      } catch (e: Exception) {
        Log.w("RelayNotifications", "Notification poll failed", e)
      }
      val signal = withTimeoutOrNull(POLL_INTERVAL_MS) { commandChannel.receiveCatching() }
      if (signal?.isClosed == true) break
    }
  }

  // The companion is the helper instance that NotificationBridgeAction takes it for.
  companion object : BeldazaNotificationHelper(22) {
    const val POLL_INTERVAL_MS = 60_000L

    @JvmField val LOCK = Any()
    @JvmField @Volatile var pendingCallerId: String? = null
    @JvmField @Volatile var pendingCallId: String? = null
    @JvmField @Volatile var instance: BeldazaNotificationService? = null

    @JvmField val resetGeneration = AtomicInteger()
    @Volatile var resetEpoch = 0

    val notificationStateLock: Any get() = LOCK

    // The open space and thread (setOpenThread's pair).
    var activeSpaceId: String?
      get() = pendingCallerId
      set(value) { pendingCallerId = value }
    var activeServerId: String?
      get() = pendingCallId
      set(value) { pendingCallId = value }

    // The live service, except on its own runner thread, whose passes must run rather than signal.
    val sharedRunner: BeldazaNotificationService?
      get() = instance?.takeIf { it.runner !== Thread.currentThread() }

    fun start(context: ReactApplicationContext, threadId: String?) =
      BeldazaNotificationHelper.startNotificationPoller(0, context, threadId)

    fun stop(context: ReactApplicationContext) = BeldazaNotificationHelper.stopNotificationPoller(context)

    fun isEnabled(settings: NotificationPrefs): Boolean = BeldazaNotificationHelper.isNotificationEnabled(settings)

    // Background delivery again from the saved settings, when they are enabled and complete.
    fun requestResume(context: ReactApplicationContext) {
      val prefs = NotificationPrefs(context)
      if (isEnabled(prefs) && prefs.serverUrl().isNotEmpty() && prefs.getString("token").isNotEmpty()) {
        BeldazaNotificationJobService.schedule(context)
        start(context, null)
      }
    }

    // After a mute a running poller makes a pass at once; a stopped one is resumed.
    fun requestStartAfterMute(context: ReactApplicationContext) {
      instance?.refreshSignal?.post(Unit) ?: requestResume(context)
    }

    // true shuts everything down and blanks the credentials; false only stops the job and poller.
    fun requestStop(context: ReactApplicationContext, stopPushConnection: Boolean) {
      if (stopPushConnection) {
        BeldazaNotificationHelper.shutdown(context)
        NotificationPrefs(context).apply {
          putSecureString("token", "")
          putSecureString("server_headers", "")
          setSpaceId("")
        }
      } else {
        BeldazaNotificationJobService.cancel(context)
        stop(context)
      }
    }

    fun isSameSpace(botId: String?, threadId: String?): Boolean =
      BeldazaNotificationHelper.matchesActiveScope(botId, threadId)
  }
}
