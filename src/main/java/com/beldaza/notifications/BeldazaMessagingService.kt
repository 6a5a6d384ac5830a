/*
 * Routes Firebase push messages. Call kinds go to IncomingCallStore. Messages with a title, botId
 * and threadId are either dropped or posted through PushPoster. Everything else, and any failed
 * post, falls through to the Expo handler. A missing or non-JSON body becomes an empty object and
 * therefore reaches Expo.
 */
package com.beldaza.notifications

import android.util.Log
import expo.modules.notifications.service.ExpoFirebaseMessagingService
import org.json.JSONObject
import unnamed.IncomingCallStore
import unnamed.NotificationPrefs
import unnamed.PushPoster
import unnamed.PushRoute
import unnamed.RemoteMessage

class BeldazaMessagingService : ExpoFirebaseMessagingService() {
  override fun onMessageReceived(message: RemoteMessage) {
    val payload = runCatching { JSONObject(message.data["body"] ?: "{}") }.getOrNull() ?: JSONObject()
    when (payload.optString("kind")) {
      "incoming_call" -> {
        IncomingCallStore.handleIncoming(this, payload, false)
        return
      }

      "incoming_call_ended" -> {
        IncomingCallStore.handleEnded(this, payload)
        return
      }
    }

    // The check is lazy, so isCallRecentlyConnected runs only when a completion message reaches
    // the condition or a post needs the flag.
    val suppressCompletionForPendingCall = lazy { isCallRecentlyConnected() }
    var action = PushRoute.EXPO
    if (!payload.optString("notificationTitle").isBlank() &&
      !payload.optString("botId").isBlank() &&
      !payload.optString("threadId").isBlank()
    ) {
      val tokenMissing = NotificationPrefs(this).getString("token").isBlank()
      // Routable messages are dropped unless a token is stored and the sender's space differs from
      // the current one. Completions are also dropped while the lazy check reports true.
      action = PushRoute.DROP
      if (!tokenMissing &&
        !BeldazaNotificationService.isSameSpace(payload.optString("botId"), payload.optString("threadId")) &&
        (payload.optString("kind") != "completion" || !suppressCompletionForPendingCall.value)
      ) {
        action = PushRoute.POST
      }
    }

    val handled = when (action) {
      PushRoute.DROP -> true
      PushRoute.EXPO -> false
      // A PushPoster exception is logged and counts as unhandled, so the Expo handler still gets
      // the message.
      PushRoute.POST -> runCatching {
        PushPoster.postPush(
          context = this,
          data = payload,
          title = payload.optString("notificationTitle"),
          senderBotId = payload.optString("botId"),
          senderThreadId = payload.optString("threadId"),
          suppressCompletion = suppressCompletionForPendingCall.value
        )
      }.onFailure { error ->
        Log.w("BeldazaSenderPush", "Could not post push", error)
      }.isSuccess
    }

    if (!handled) {
      super.onMessageReceived(message)
    }
  }
}
