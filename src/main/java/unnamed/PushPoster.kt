package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.beldaza.notifications.NotificationBootstrap
import com.ixdafen.beldaza.mobile.R
import org.json.JSONObject

/** A push message as Firebase delivers it: its data pairs. */
class RemoteMessage(val data: Map<String, String>)

/** Where a push goes: to Expo's handler, nowhere, or posted by PushPoster. */
enum class PushRoute { EXPO, DROP, POST }

/** Posts a bot's message push. */
object PushPoster {
  /**
   * One notification per thread (id = the thread id's hash, as dismissThread cancels it) whose tap
   * opens the thread; suppressCompletion posts it silently, while a call is connected.
   */
  fun postPush(
    context: Context,
    data: JSONObject,
    title: String,
    senderBotId: String,
    senderThreadId: String,
    suppressCompletion: Boolean,
  ) {
    NotificationBootstrap.createChannels(context)
    val open = (context.packageManager.getLaunchIntentForPackage(context.packageName)
      ?: Intent(Intent.ACTION_VIEW, Uri.parse("beldaza://")))
      .putExtra("botId", senderBotId)
      .putExtra("threadId", senderThreadId)
    val notification = Notification.Builder(context, NotificationBootstrap.CHANNEL_MESSAGES)
      .setSmallIcon(R.drawable.ic_beldaza_notification)
      .setContentTitle(title)
      .setContentText(data.optString("notificationBody"))
      .setAutoCancel(true)
      .setSilent(suppressCompletion)
      .setContentIntent(
        PendingIntent.getActivity(
          context, senderThreadId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      )
    context.getSystemService(NotificationManager::class.java).notify(senderThreadId.hashCode(), notification.build())
  }
}
