package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** The ongoing call's notification channel (quiet: the call itself is on screen) and its builder. */
object AudioFocusCompat {
  const val CHANNEL_ID = "beldaza_call"

  fun createChannel(name: String) = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)

  fun createBuilder(context: Context) = Notification.Builder(context, CHANNEL_ID)
}
