package unnamed

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.beldaza.notifications.DeclineIncomingCallReceiver
import com.beldaza.notifications.IncomingCallActivity
import com.beldaza.notifications.NotificationBootstrap
import com.ixdafen.beldaza.mobile.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * The ringing calls, as JSON under their callId in the preferences "beldaza.incoming_calls", and
 * under "pending" the answer or decline that waits for the app. A call has a callId, a botName and
 * its expiry in expiresAt (epoch millis). Every change is broadcast as INCOMING_CHANGED.
 */
object IncomingCallStore {
  const val PREFS = "beldaza.incoming_calls"
  const val CHANNEL_ID = "beldaza_incoming_calls"
  const val ACTION_CHANGED = "com.beldaza.notifications.INCOMING_CHANGED"

  @JvmField val EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

  private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  fun expiresAtMillis(payload: JSONObject): Long = payload.optLong("expiresAt")

  @JvmStatic
  fun isRinging(payload: JSONObject): Boolean = System.currentTimeMillis() < expiresAtMillis(payload)

  fun isValid(payload: JSONObject): Boolean = payload.optString("callId").isNotBlank() && isRinging(payload)

  /**
   * Keeps a valid call and rings: a full-screen call notification (Decline, Answer) until its
   * expiry. With showNow (the app reports it, so it is in the foreground) the ringing screen opens
   * at once.
   */
  @JvmStatic
  fun store(context: Context, payload: JSONObject, showNow: Boolean) {
    if (!isValid(payload)) return
    val callId = payload.optString("callId")
    prefs(context).edit().putString(callId, payload.toString()).commit()
    val call = payload.toString()
    val screen = Intent(context, IncomingCallActivity::class.java).putExtra("call", call)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    val answer = Intent(screen).setAction("answer").putExtra("answer", true)
    val decline = Intent(context, DeclineIncomingCallReceiver::class.java).putExtra("call", call)
    val texts = NotificationBootstrap.withLocale(context, savedLocale(context))
    val manager = context.getSystemService(NotificationManager::class.java)
    manager.createNotificationChannel(
      NotificationChannel(CHANNEL_ID, texts.getString(R.string.beldaza_call_incoming_channel), NotificationManager.IMPORTANCE_HIGH)
    )
    val fullScreen = PendingIntent.getActivity(context, IncomingCallActivity.DEFAULT_CODE, screen, flags)
    val notification = Notification.Builder(context, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_beldaza_notification)
      .setContentTitle(payload.optString("botName"))
      .setContentText(texts.getString(R.string.beldaza_call_incoming))
      .setCategory(Notification.CATEGORY_CALL)
      .setOngoing(true)
      .setTimeoutAfter(expiresAtMillis(payload) - System.currentTimeMillis())
      .setContentIntent(fullScreen)
      .setFullScreenIntent(fullScreen, true)
      .addAction(Notification.Action.Builder(null, texts.getString(R.string.beldaza_call_decline),
        PendingIntent.getBroadcast(context, DeclineIncomingCallReceiver.REQUEST_CODE, decline, flags)).build())
      .addAction(Notification.Action.Builder(null, texts.getString(R.string.beldaza_call_answer),
        PendingIntent.getActivity(context, IncomingCallActivity.DEFAULT_CODE, answer, flags)).build())
      .build()
    manager.notify(callId.hashCode(), notification)
    changed(context)
    if (showNow) context.startActivity(screen)
  }

  fun handleIncoming(context: Context, payload: JSONObject, showNow: Boolean) = store(context, payload, showNow)

  fun handleEnded(context: Context, payload: JSONObject) = dismiss(context, payload.optString("callId"))

  /** Stops the call's ringing: forgets it and removes its notification. */
  @JvmStatic
  fun dismiss(context: Context, callId: String) {
    if (callId.isBlank()) return
    prefs(context).edit().remove(callId).commit()
    context.getSystemService(NotificationManager::class.java)?.cancel(callId.hashCode())
    changed(context)
  }

  /** Queues the decline for the app and stops the ringing, off the caller's thread; then done. */
  fun decline(context: Context, payload: JSONObject, done: () -> Unit) {
    EXECUTOR.execute {
      try {
        queue(context, payload, "decline")
        dismiss(context, payload.optString("callId"))
      } finally {
        done()
      }
    }
  }

  /** Queues the answer for the app, stops the ringing and brings the app forward. */
  fun answer(activity: Activity, payload: JSONObject) {
    queue(activity, payload, "answer")
    dismiss(activity, payload.optString("callId"))
    val launch = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
      ?: Intent(Intent.ACTION_VIEW, Uri.parse("beldaza://"))
    activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    activity.finish()
  }

  fun pendingAction(context: Context): JSONObject? =
    prefs(context).getString("pending", null)?.let { runCatching { JSONObject(it) }.getOrNull() }

  private fun queue(context: Context, payload: JSONObject, action: String) {
    val pending = JSONObject(payload.toString()).put("action", action)
    prefs(context).edit().putString("pending", pending.toString()).commit()
  }

  private fun savedLocale(context: Context) =
    context.getSharedPreferences("com.beldaza.notifications", Context.MODE_PRIVATE).getString("locale", "").orEmpty()

  private fun changed(context: Context) =
    context.sendBroadcast(Intent(ACTION_CHANGED).setPackage(context.packageName))
}

/** The ringing screen's buttons: 0 declines, 1 answers. */
class CallButtonListener(private val activity: Activity, private val payload: JSONObject, private val action: Int) :
  View.OnClickListener {
  override fun onClick(view: View?) {
    if (action == 1) {
      IncomingCallStore.answer(activity, payload)
    } else {
      IncomingCallStore.decline(activity, payload) {}
      activity.finish()
    }
  }
}

/** Closes the ringing screen once its call no longer rings. */
class IncomingCallReceiver(private val payload: JSONObject, private val activity: Activity) : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (!context.getSharedPreferences(IncomingCallStore.PREFS, Context.MODE_PRIVATE).contains(payload.optString("callId"))) {
      activity.finish()
    }
  }
}

/** Closes the ringing screen at the call's expiry. */
class TimeoutTask(private val kind: Int, private val activity: Activity) : Runnable {
  override fun run() = activity.finish()
}
