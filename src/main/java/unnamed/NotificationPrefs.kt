package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The name the notification sync uses for the same store. */
typealias NotificationConfigStore = NotificationPrefs

/**
 * Notification settings and credentials kept in the preferences "com.beldaza.notifications". The
 * settings getters return this store itself, whose four switches are read live from the file.
 */
class NotificationPrefs(context: Context) {
  @JvmField val sp: SharedPreferences =
    context.getSharedPreferences("com.beldaza.notifications", Context.MODE_PRIVATE)

  val preferences: SharedPreferences get() = sp
  val prefs: SharedPreferences get() = sp

  // Missing switches read as NotificationBridgeAction's defaults: live connection off, the rest on.
  val enabled: Boolean get() = sp.getBoolean("live_connection", false)
  val channelMessages: Boolean get() = sp.getBoolean("messages", true)
  val channelPresets: Boolean get() = sp.getBoolean("scheduled_tasks", true)
  val channelService: Boolean get() = sp.getBoolean("needs_attention", true)

  fun getSettings(): NotificationPrefs = this

  fun readSettings(): NotificationPrefs = this

  fun notifPrefs(): NotificationPrefs = this

  fun serverUrl(): String = sp.getString("endpoint", "") ?: ""

  fun getString(key: String): String = sp.getString(key, "") ?: ""

  fun readString(key: String): String = getString(key)

  fun putSecureString(key: String, value: String) {
    sp.edit().putString(key, value).commit()
  }

  fun saveString(key: String, value: String) = putSecureString(key, value)

  fun spaceId(): String = getString("space_id")

  fun getSpaceId(): String = spaceId()

  fun setSpaceId(spaceId: String?) = putSecureString("space_id", spaceId ?: "")

  fun savePushKey(pushKey: String?) = setSpaceId(pushKey)
}
