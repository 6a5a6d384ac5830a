/*
 * Keeps a call running as a foreground service with an ongoing microphone-typed notification and a
 * partial wake lock. The outcome is reported once through the shared startCallback. onStartCommand
 * reports false and stops if RECORD_AUDIO is not granted or if posting the foreground notification
 * throws. Otherwise it creates the channel on Android 8+, takes the wake lock if none is held and
 * reports whether the lock is held. onDestroy releases the lock and removes the notification.
 */
package com.beldaza.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import com.ixdafen.beldaza.mobile.R
import unnamed.AudioFocusCompat

class BeldazaCallService : Service() {
  private var wakeLock: PowerManager.WakeLock? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      // The callback is cleared before it is invoked, so each pending start request is answered at
      // most once.
      val callback = startCallback
      startCallback = null
      callback?.invoke(false)
      stopSelf()
      return START_NOT_STICKY
    }

    val localeCode = getSharedPreferences("com.beldaza.notifications", Context.MODE_PRIVATE)
      .getString("locale", "")
      .orEmpty()
    val localizedContext = NotificationBootstrap.withLocale(this, localeCode)
    // A missing or blank title extra falls back to the localized default title.
    val title = intent
      ?.getStringExtra("com.beldaza.notifications.CALL_TITLE")
      ?.takeUnless { it.isBlank() }
      ?: localizedContext.getString(R.string.beldaza_call_title)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getSystemService(NotificationManager::class.java).createNotificationChannel(
        AudioFocusCompat.createChannel(localizedContext.getString(R.string.beldaza_call_channel))
      )
    }

    // startForeground runs inside and can throw; the start is then reported as failed and the
    // service stops.
    try {
      showCallNotification(localizedContext, title)
    } catch (e: Exception) {
      val callback = startCallback
      startCallback = null
      callback?.invoke(false)
      stopSelf()
      return START_NOT_STICKY
    }

    val currentLock = wakeLock
    // A repeated start reuses a lock that is still held. The lock is not reference-counted, so the
    // single release in onDestroy frees it however many starts occurred.
    if (currentLock == null || !currentLock.isHeld) {
      wakeLock = (getSystemService(POWER_SERVICE) as PowerManager)
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "beldaza:call")
        .apply {
          setReferenceCounted(false)
          // The lock is acquired with no timeout and stays held until onDestroy.
          acquire()
        }
    }
    val started = wakeLock?.isHeld == true
    val callback = startCallback
    startCallback = null
    callback?.invoke(started)
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    wakeLock?.takeIf { it.isHeld }?.release()
    wakeLock = null
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }

  private fun showCallNotification(context: Context, title: String) {
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AudioFocusCompat.createBuilder(this)
    } else {
      Notification.Builder(this)
    }

    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
      ?: Intent(Intent.ACTION_VIEW, Uri.parse("beldaza://"))
    // These flags bring an existing instance forward instead of stacking a new one.
    launchIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    val pendingIntent = PendingIntent.getActivity(
      this,
      0,
      launchIntent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val notification = builder
      .setSmallIcon(R.drawable.ic_beldaza_notification)
      .setContentTitle(title)
      .setContentText(context.getString(R.string.beldaza_call_text))
      .setContentIntent(pendingIntent)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setCategory(Notification.CATEGORY_CALL)
      .build()

    // From Android 10 the foreground type is declared as microphone; earlier versions take no
    // type.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(1102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
    } else {
      startForeground(1102, notification)
    }
  }

  companion object {
    /**
     * Shared across instances and cleared on every outcome, so a caller must set it before each
     * start it wants answered.
     */
    @JvmField var startCallback: ((Boolean) -> Unit)? = null
  }
}
