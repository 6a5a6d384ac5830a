/*
 * The pieces the notifications module and its Java form call: logging, text checks, the call
 * service bridge, the settings switches, the job and the error reports.
 */
package unnamed

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.beldaza.notifications.BeldazaCallService
import com.beldaza.notifications.BeldazaNotificationJobService
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject

object ErrorLogger {
  @JvmStatic
  fun log(message: String) {
    Log.d("BeldazaNotifications", message)
  }
}

object TextChecks {
  @JvmStatic
  fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}

/** Observes the incoming call for the module. */
interface IncomingCallObserver

/** The call that the call service keeps alive. */
class ActiveCallInfo {
  var callId: String? = null
}

/** The native side of the module's calls: the ringing screen, the offer and the call service. */
object NativeCallService {
  const val RING_TIMEOUT_MS = 60_000L

  /** Rings for the configured call (nothing when none is configured). */
  fun showIncomingCall(context: ReactApplicationContext) {
    val calls = GlobalCallManager.INSTANCE
    val callId = calls.incomingCallId ?: return
    val call = JSONObject()
      .put("callId", callId)
      .put("botName", calls.incomingCallDisplayName)
      .put("userId", calls.incomingCallUserId)
      .put("callType", calls.incomingCallType)
      .put("service", calls.getAppliedSignalingService())
      .put("expiresAt", System.currentTimeMillis() + RING_TIMEOUT_MS)
    IncomingCallStore.store(context, call, true)
  }

  fun getOfferData(): ByteArray? = GlobalCallManager.INSTANCE.offerData

  fun startCallService(context: ReactApplicationContext, call: ActiveCallInfo) {
    BeldazaCallService.startCallback = { started -> ErrorLogger.log("[Call] callId=${call.callId} started=$started") }
    context.startService(Intent(context, BeldazaCallService::class.java))
  }

  fun stopCallService(context: ReactApplicationContext) {
    BeldazaCallService.startCallback = null
    context.stopService(Intent(context, BeldazaCallService::class.java))
  }
}

/** The four notification switches, kept in NotificationPrefs. */
object NotificationSettingsStore {
  fun getSettings(context: Context): Map<String, Boolean> {
    val prefs = NotificationPrefs(context)
    return mapOf(
      "liveConnection" to prefs.enabled,
      "messages" to prefs.channelMessages,
      "scheduledTasks" to prefs.channelPresets,
      "needsAttention" to prefs.channelService,
    )
  }

  fun setProfileAvatars(context: Context, settings: Map<String, Boolean>) {
    NotificationPrefs(context).sp.edit()
      .putBoolean("live_connection", settings["liveConnection"] ?: false)
      .putBoolean("messages", settings["messages"] ?: true)
      .putBoolean("scheduled_tasks", settings["scheduledTasks"] ?: true)
      .putBoolean("needs_attention", settings["needsAttention"] ?: true)
      .commit()
  }

  /** Asks the current screen for the notification permission if needed; true when notifications can show. */
  fun requestPermission(context: ReactApplicationContext): Boolean {
    if (Build.VERSION.SDK_INT >= 33 &&
      context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) {
      context.currentActivity?.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
    }
    return context.getSystemService(NotificationManager::class.java).areNotificationsEnabled()
  }
}

/** The background sync job. */
object NotificationChannels {
  @JvmStatic
  fun scheduleJob(context: Context) = BeldazaNotificationJobService.schedule(context)

  @JvmStatic
  fun cancelJob(context: Context) = BeldazaNotificationJobService.cancel(context)
}

object FailureReporter {
  @JvmStatic
  fun reportFailure(message: String): Nothing = throw IllegalStateException(message)
}

/** API 36's NotificationManager.canPostPromotedNotifications; false where it does not exist. */
fun NotificationManager.canPostPromotedNotifications(): Boolean =
  runCatching { javaClass.getMethod("canPostPromotedNotifications").invoke(this) as Boolean }.getOrDefault(false)
