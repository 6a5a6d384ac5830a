package com.beldaza.notifications

import android.content.Context

/** What follows a settings save: the notification channels, (re)made in the saved locale. */
object NotificationSettingsSync {
  fun onSettingsSaved(context: Context) = NotificationBootstrap.createChannels(context)
}
