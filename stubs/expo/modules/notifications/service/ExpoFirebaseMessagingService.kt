// Stand-in for expo-notifications' Firebase messaging service (and Firebase's service base): shows a push as a plain notification.
package expo.modules.notifications.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import unnamed.RemoteMessage

open class ExpoFirebaseMessagingService : Service() {
  override fun onBind(intent: Intent?): IBinder? = null

  /** Posts the push's "title" and "message" on the fallback channel; a push with neither shows nothing. */
  open fun onMessageReceived(message: RemoteMessage) {
    val title = message.data["title"]
    val text = message.data["message"]
    if (title == null && text == null) return
    val manager = getSystemService(NotificationManager::class.java)
    manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT))
    val notification = Notification.Builder(this, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.ic_dialog_info)
      .setContentTitle(title)
      .setContentText(text)
      .setAutoCancel(true)
      .build()
    manager.notify(message.data.hashCode(), notification)
  }

  companion object {
    const val CHANNEL_ID = "expo_notifications_fallback_notification_channel"
  }
}
