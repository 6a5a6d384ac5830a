/*
 * Builds and maintains the run notifications from the server's run lists. fetchRuns downloads a
 * space's runs off the caller's thread, translate or translateCompleted turn one run into a title,
 * text and channel, and postNotification shows it under an id derived from the run id.
 * deleteActiveNotifications, also reachable as syncChannels, later cancels posted attention
 * notifications whose run is gone, finding them by the beldaza.runId extra that postNotification
 * stores. createChannels has to run before anything is posted, since the payloads name these three
 * channel ids. The object keeps no state of its own; what it shares lives in the system's
 * notification list and the saved preferences.
 */
package com.beldaza.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.ixdafen.beldaza.mobile.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import unnamed.BeldazaRunSnapshot
import unnamed.TranslatedNotificationPayload

/**
 * Channels, locale and server access of the run notifications. The server lists a space's runs at
 * GET {endpoint}/runs?scope=active|recent as {"runs": [...]} (see BeldazaRunSnapshot).
 */
object NotificationBootstrap {
  /**
   * Channel ids, once created, persist on the device; deleteActiveNotifications matches
   * CHANNEL_ATTENTION by this id, so renaming one leaves old notifications unmatched.
   */
  const val CHANNEL_MESSAGES = "beldaza_messages"
  const val CHANNEL_TASKS = "beldaza_tasks"
  const val CHANNEL_ATTENTION = "beldaza_attention"

  @JvmStatic
  fun createChannels(context: Context) {
    // Without a NotificationManager no channels are made and the call returns quietly.
    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    val locale = context.getSharedPreferences("com.beldaza.notifications", Context.MODE_PRIVATE)
      .getString("locale", "") ?: ""
    val localized = localizedContext(context, locale)
    // Creating a channel whose id already exists updates its name, so calling this again after a
    // locale change relabels the channels in place.
    manager.createNotificationChannels(
      listOf(
        NotificationChannel(
          CHANNEL_MESSAGES, localized.getString(R.string.beldaza_channel_messages), NotificationManager.IMPORTANCE_DEFAULT,
        ),
        NotificationChannel(
          CHANNEL_TASKS, localized.getString(R.string.beldaza_channel_tasks), NotificationManager.IMPORTANCE_DEFAULT,
        ),
        NotificationChannel(
          CHANNEL_ATTENTION, localized.getString(R.string.beldaza_channel_attention), NotificationManager.IMPORTANCE_HIGH,
        ),
      )
    )
  }

  /**
   * Only forwards to createChannels.
   */
  fun ensureInitialized(context: Context) = createChannels(context)

  // A blank locale keeps the context as it is.
  @JvmStatic
  fun withLocale(context: Context, locale: String): Context {
    if (locale.isBlank()) return context
    // Copies the current configuration so that only the locale differs in the derived context.
    val configuration = Configuration(context.resources.configuration)
    configuration.setLocale(Locale.forLanguageTag(locale))
    return context.createConfigurationContext(configuration)
  }

  /**
   * Only forwards to withLocale.
   */
  fun localizedContext(context: Context, locale: String): Context = withLocale(context, locale)

  /**
   * Lists the space's runs in [scope] with the bearer token, the space id header and the stored
   * extra headers (a JSON object, may be blank).
   */
  @Throws(IOException::class)
  suspend fun fetchRuns(
    endpoint: String,
    token: String,
    spaceId: String,
    headersJson: String,
    scope: String,
  ): List<BeldazaRunSnapshot> = withContext(Dispatchers.IO) {
    val url = URL(endpoint.trimEnd('/') + "/runs?scope=" + URLEncoder.encode(scope, "UTF-8"))
    val connection = url.openConnection() as HttpURLConnection
    try {
      connection.connectTimeout = 15_000
      connection.readTimeout = 15_000
      if (headersJson.isNotBlank()) {
        val headers = JSONObject(headersJson)
        // The extra headers are set first, so an Authorization or X-Beldaza-Space-Id entry in them
        // is replaced by the values set below.
        for (name in headers.keys()) connection.setRequestProperty(name, headers.optString(name))
      }
      connection.setRequestProperty("Authorization", "Bearer $token")
      connection.setRequestProperty("X-Beldaza-Space-Id", spaceId)
      // Reading responseCode sends the request; any status but 200 becomes an IOException.
      val status = connection.responseCode
      if (status != HttpURLConnection.HTTP_OK) throw IOException("Runs request failed: HTTP $status")
      val runs = JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONArray("runs")
      List(runs.length()) { BeldazaRunSnapshot.fromJson(runs.getJSONObject(it)) }
    } catch (e: JSONException) {
      // A blank headersJson is skipped, but one that is not valid JSON, or an answer without a
      // "runs" array, also surfaces here as this IOException.
      throw IOException("Malformed runs answer", e)
    } finally {
      // Runs on success, on a thrown IOException and on a JSON error alike.
      connection.disconnect()
    }
  }

  /**
   * Only "running" and "waiting" count; translate relies on this to choose the attention channel.
   */
  fun isActionable(run: BeldazaRunSnapshot): Boolean = run.status == "running" || run.status == "waiting"

  /**
   * Duplicate ids collapse; the set keeps the order in which ids first appear.
   */
  fun activeRunIds(runs: List<BeldazaRunSnapshot>): Set<String> = runs.mapTo(LinkedHashSet()) { it.id }

  /** Cancels the attention notifications whose run is not in [activeRunIds]. */
  fun deleteActiveNotifications(manager: NotificationManager, activeRunIds: Set<String>) {
    // Notifications without the beldaza.runId extra, or outside the attention channel, are left
    // alone.
    for (posted in manager.activeNotifications) {
      val runId = posted.notification.extras.getString("beldaza.runId") ?: continue
      if (posted.notification.channelId == CHANNEL_ATTENTION && runId !in activeRunIds) {
        manager.cancel(posted.id)
      }
    }
  }

  /**
   * Despite its name, it creates no channels; it only cancels stale attention notifications.
   */
  @JvmStatic
  fun syncChannels(manager: NotificationManager, activeRunIds: Set<String>) =
    deleteActiveNotifications(manager, activeRunIds)

  /** The text of a run that needs the user: waiting for input, or failed. */
  fun translate(context: Context, run: BeldazaRunSnapshot): TranslatedNotificationPayload {
    // For example, a "failed" run with trigger "schedule" gets the failed text on CHANNEL_TASKS,
    // while a "waiting" run gets the attention text on CHANNEL_ATTENTION.
    val text = context.getString(if (run.status == "failed") R.string.beldaza_run_failed else R.string.beldaza_run_attention)
    val channel = if (isActionable(run)) CHANNEL_ATTENTION else categoryChannel(run)
    return TranslatedNotificationPayload(titleOf(context, run), text, channel)
  }

  /** The text of a completed run; null for any other status. */
  fun translateCompleted(context: Context, run: BeldazaRunSnapshot): TranslatedNotificationPayload? {
    if (run.status != "completed") return null
    return TranslatedNotificationPayload(
      titleOf(context, run), context.getString(R.string.beldaza_run_completed), categoryChannel(run),
    )
  }

  /** Posts under the run id's hash, with the run id in the extra beldaza.runId; a tap opens the app. */
  fun postNotification(
    context: Context,
    manager: NotificationManager,
    run: BeldazaRunSnapshot,
    payload: TranslatedNotificationPayload,
  ) {
    val extras = Bundle()
    extras.putString("beldaza.runId", run.id)
    val builder = Notification.Builder(context, payload.channelId)
      .setSmallIcon(R.drawable.ic_beldaza_notification)
      .setContentTitle(payload.title)
      .setContentText(payload.text)
      .setAutoCancel(true)
      .addExtras(extras)
    // With no launch intent the notification is posted without a tap action.
    context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
      builder.setContentIntent(
        PendingIntent.getActivity(
          context, run.id.hashCode(), launch, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
      )
    }
    // Posting again for the same run id replaces the earlier notification instead of adding one.
    manager.notify(run.id.hashCode(), builder.build())
  }

  /**
   * Only the trigger "schedule" goes to the tasks channel; every other trigger, including none,
   * goes to messages.
   */
  private fun categoryChannel(run: BeldazaRunSnapshot): String =
    if (run.trigger == "schedule") CHANNEL_TASKS else CHANNEL_MESSAGES

  /**
   * A blank or whitespace-only title falls back to the localized untitled label.
   */
  private fun titleOf(context: Context, run: BeldazaRunSnapshot): String =
    run.title.ifBlank { context.getString(R.string.beldaza_run_untitled) }
}
