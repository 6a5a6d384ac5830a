/*
 * Bridges JavaScript calls to native incoming-call state and push-notification settings through an
 * Expo module. The call functions read and modify the shared GlobalCallManager singleton, cancel
 * call notifications through BeldazaNotificationHelper, and report changes as onIncomingCallChanged
 * events. configureIncomingSession fills in the shared call fields that incomingState later reads
 * back. endIncomingCall, finishAnswer and clearIncomingCalls reset those fields. The settings
 * functions go through saveNotificationSettings, which writes preferences and then starts the push
 * services, or stops them if the endpoint is rejected.
 */
package unnamed

import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Base64

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.beldaza.notifications.BeldazaNotificationJobService
import com.beldaza.notifications.BeldazaNotificationService
import com.beldaza.notifications.NotificationSettingsSync

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.util.ArrayList

class BeldazaNotificationsModule : Module() {
    var incomingCallObserver: IncomingCallObserver? = null

    /**
     * This getter reads appContext again on every access and throws IllegalStateException when no
     * React context is attached. Every function that touches it therefore fails instead of going
     * on with a null context.
     */
    val reactContext: ReactApplicationContext
        get() = appContext.reactContext as ReactApplicationContext?
            ?: error("Android application context is unavailable")

    override fun definition() = ModuleDefinition {
        Name("BeldazaNotifications")
        Constants("supportsSenderAvatars" to true)
        Events(OBSERVER_EVENT)

        OnStartObserving {
        }

        OnStopObserving {
        }

        // Copies the call described by params into GlobalCallManager. The other call functions
        // then operate on that shared state.
        AsyncFunction("configureIncomingSession") { sessionId: String, params: Map<String, String> ->
            ErrorLogger.log("[IncomingCall] configureIncomingSession callId=${params["callId"]} service=${params["service"]} hasOffer=${params["offerDataBase64"] != null}")
            ErrorLogger.log("[IncomingCall] configureIncomingSession marker=mute-native-clear-1 params=${params.keys.joinToString(prefix = "[", postfix = "]")} waitingCallId=${params["waitingCallId"]} waitingService=${params["waitingService"]} waitingRemotePeer=${params["waitingRemotePeer"]} waitingDisplayName=${params["waitingDisplayName"]} waitingCallType=${params["waitingCallType"]}")
            // A missing callId becomes empty. That skips every state update, notification cancel
            // and event below, so only the offer data can still be stored.
            val callId = params["callId"] ?: ""
            // The service name is uppercased before it is compared with the signaling constants. A
            // missing value defaults to SIGNALING_SERVICE_OK.
            val service = (params["service"]?.uppercase()) ?: GlobalCallManager.INSTANCE.SIGNALING_SERVICE_OK
            ErrorLogger.log("[IncomingCall] configureIncomingSession current callId=${GlobalCallManager.INSTANCE.incomingCallId} incoming=${GlobalCallManager.INSTANCE.hasIncomingCall()} connecting=${GlobalCallManager.INSTANCE.isConnecting} inCall=${GlobalCallManager.INSTANCE.isInCall}")
            ErrorLogger.log("[IncomingCall] configureIncomingSession previous waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId} waitingService=${GlobalCallManager.INSTANCE.waitingService} waitingPeerId=${GlobalCallManager.INSTANCE.waitingPeerId} waitingName=${GlobalCallManager.INSTANCE.waitingName} waitingCallType=${GlobalCallManager.INSTANCE.waitingCallType}")
            // This is true only for a non-empty id that matches neither the current incoming call
            // nor the waiting one. For example, with incoming "A" and waiting "B", an id of "C"
            // gives true, while "A" or "B" gives false. Repeating a configure call for the same id
            // therefore leaves the waiting call and its notification alone.
            val callChanged =
                !callId.isEmpty() &&
                    callId != GlobalCallManager.INSTANCE.incomingCallId &&
                    callId != GlobalCallManager.INSTANCE.waitingCallId
            // This holds whatever clearWaitingIncomingCall returns, which is used below as a call
            // id to cancel. It stays null when nothing was cleared.
            val clearedWaiting =
                if (callChanged && GlobalCallManager.INSTANCE.hasWaitingIncomingCall()) {
                    ErrorLogger.log("[IncomingCall] configureIncomingSession cleared waiting call $callId before ${GlobalCallManager.INSTANCE.waitingCallId}")
                    GlobalCallManager.INSTANCE.clearWaitingIncomingCall()
                } else {
                    null
                }
            // The offer is decoded even when callId is empty. Malformed Base64 makes Base64.decode
            // throw IllegalArgumentException, which aborts the rest of the session update.
            params["offerDataBase64"]?.let {
                GlobalCallManager.INSTANCE.setOfferData(Base64.decode(it, Base64.DEFAULT))
            }
            // Every call without a userId shares the key "Unknown" in callMap, so a later such
            // call overwrites the earlier entry.
            val userId = params["userId"] ?: "Unknown"
            if (!callId.isEmpty()) {
                // The two maps link user and call in both directions. Entries are only added here,
                // never removed.
                GlobalCallManager.INSTANCE.callMap.put(userId, callId)
                GlobalCallManager.INSTANCE.callIdMap.put(callId, userId)
                // A service that matches neither constant leaves the stored incoming service
                // unchanged. The event below still reports the uppercased raw value.
                if (service == GlobalCallManager.INSTANCE.SIGNALING_SERVICE_OK) {
                    GlobalCallManager.INSTANCE.setIncomingCallService(GlobalCallManager.INSTANCE.SIGNALING_SERVICE_OK)
                } else if (service == GlobalCallManager.INSTANCE.SIGNALING_SERVICE_WAKU) {
                    GlobalCallManager.INSTANCE.setIncomingCallService(GlobalCallManager.INSTANCE.SIGNALING_SERVICE_WAKU)
                }
                GlobalCallManager.INSTANCE.setIncomingCallDisplayName(params["displayName"] ?: "Unknown")
                GlobalCallManager.INSTANCE.setApiUrl(params["apiUrl"] ?: "")
                GlobalCallManager.INSTANCE.setIncomingCallUserId(userId)
                GlobalCallManager.INSTANCE.setIncomingCallType(
                    params["callType"] ?: GlobalCallManager.INSTANCE.CALL_TYPE_VOICE
                )
                // The key is reset to null when it is absent, so a key from an earlier call does
                // not stay attached to this one.
                val encoded = params["publicKeyBase64"]
                if (encoded != null) {
                    GlobalCallManager.INSTANCE.senderCompressedPublicKeyBytes =
                        Base64.decode(encoded, Base64.DEFAULT)
                } else {
                    GlobalCallManager.INSTANCE.senderCompressedPublicKeyBytes = null
                }
            }

            ErrorLogger.log("[IncomingCall] configureIncomingSession state callId=${GlobalCallManager.INSTANCE.incomingCallId} incoming=${GlobalCallManager.INSTANCE.hasIncomingCall()} connecting=${GlobalCallManager.INSTANCE.isConnecting} inCall=${GlobalCallManager.INSTANCE.isInCall}")
            // Cancelling runs only after all state is written. It removes the displaced waiting
            // call's notification and any notification already posted under the new id.
            if (callChanged && !callId.isEmpty()) {
                reactContext.let { context ->
                    if (clearedWaiting != null) {
                        BeldazaNotificationHelper.cancelCallNotification(clearedWaiting, context, null)
                    }
                    BeldazaNotificationHelper.cancelCallNotification(callId, context, null)
                }
            }

            if (!callId.isEmpty()) {
                sendEvent(OBSERVER_EVENT, mapOf("type" to "configureIncomingSession", "callId" to callId, "service" to service))
            }
        }

        // No call data is passed here. NativeCallService.showIncomingCall gets only the context,
        // so the call must already have been configured.
        AsyncFunction("reportIncomingCall") { params: Map<String, String> ->
            ErrorLogger.log("[IncomingCall] native reportIncomingCall callId=${GlobalCallManager.INSTANCE.incomingCallId} incoming=${GlobalCallManager.INSTANCE.hasIncomingCall()} connecting=${GlobalCallManager.INSTANCE.isConnecting} inCall=${GlobalCallManager.INSTANCE.isInCall} waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId}")
            NativeCallService.showIncomingCall(reactContext)
        }

        // This clears all incoming state even if callId differs from the current incomingCallId.
        // Only the given id's notification is cancelled.
        AsyncFunction("endIncomingCall") { callId: String ->
            ErrorLogger.log("[IncomingCall] endIncomingCall callId=$callId currentIncomingCallId=${GlobalCallManager.INSTANCE.incomingCallId}")
            GlobalCallManager.INSTANCE.clearIncomingCall()
            BeldazaNotificationHelper.cancelCallNotification(callId, reactContext, null)
            sendEvent(OBSERVER_EVENT, mapOf("type" to "endIncomingCall", "callId" to callId))
        }

        // The "answerCall" event is sent whether or not the call was accepted. The accepted flag
        // only decides whether lastAnsweredIncomingCallId is recorded, which later lets
        // clearIncomingCalls cancel that call's notification.
        AsyncFunction("finishAnswer") { callId: String, accepted: Boolean ->
            ErrorLogger.log("[IncomingCall] finishAnswer callId=$callId incomingCallId=${GlobalCallManager.INSTANCE.incomingCallId} waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId} lastAnsweredIncomingCallId=${GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId} accepted=$accepted")
            GlobalCallManager.INSTANCE.clearIncomingCall()
            BeldazaNotificationHelper.cancelCallNotification(callId, reactContext, null)
            sendEvent(OBSERVER_EVENT, mapOf("type" to "answerCall", "callId" to callId))
            if (accepted) {
                GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId = callId
                ErrorLogger.log("[IncomingCall] finishAnswer setLastAnswered callId=$callId incomingCallId=${GlobalCallManager.INSTANCE.incomingCallId} waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId} lastAnsweredIncomingCallId=${GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId}")
            } else {
                GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId = null
                ErrorLogger.log("[IncomingCall] finishAnswer clearedLastAnswered callId=$callId incomingCallId=${GlobalCallManager.INSTANCE.incomingCallId} waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId} lastAnsweredIncomingCallId=${GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId}")
            }
        }

        AsyncFunction("clearIncomingCalls") {
            ErrorLogger.log("[IncomingCall] clearIncomingCalls incomingCallId=${GlobalCallManager.INSTANCE.incomingCallId} waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId} lastAnsweredIncomingCallId=${GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId}")
            // The ids are copied first, so the cancel loop does not depend on what
            // clearIncomingCall leaves in those fields. The same id can appear twice and then is
            // cancelled twice. Unlike endIncomingCall, no event is sent.
            val callIds = ArrayList<String>()
            GlobalCallManager.INSTANCE.incomingCallId?.let { callIds.add(it) }
            GlobalCallManager.INSTANCE.waitingCallId?.let { callIds.add(it) }
            GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId?.let { callIds.add(it) }
            GlobalCallManager.INSTANCE.clearIncomingCall()
            for (callId in callIds) {
                BeldazaNotificationHelper.cancelCallNotification(callId, reactContext, null)
            }
        }

        AsyncFunction("incomingState") {
            ErrorLogger.log("[IncomingCall] incomingState callId=${GlobalCallManager.INSTANCE.incomingCallId} waitingCallId=${GlobalCallManager.INSTANCE.waitingCallId} lastAnsweredIncomingCallId=${GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId}")
            // Null fields become null entries in the returned map.
            WritableNativeMap().apply {
                putString("callId", GlobalCallManager.INSTANCE.incomingCallId)
                putString("userId", GlobalCallManager.INSTANCE.incomingCallUserId)
                putString("service", GlobalCallManager.INSTANCE.getAppliedSignalingService())
                putString("displayName", GlobalCallManager.INSTANCE.incomingCallDisplayName)
                putString("callType", GlobalCallManager.INSTANCE.incomingCallType)
                // The offer comes from NativeCallService rather than GlobalCallManager. NO_WRAP
                // encoding yields a single line, which the DEFAULT decoding in
                // configureIncomingSession accepts.
                val offerData = NativeCallService.getOfferData()
                val encoded = offerData?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
                putString("offerDataBase64", encoded)
            }
        }

        AsyncFunction("getSettings") {
            ErrorLogger.log("[IncomingCall] getSettings")
            NotificationSettingsStore.getSettings(reactContext)
        }

        // Avatars are stored before the other settings. If the endpoint is rejected, the avatars
        // stay saved while the push services are shut down. threadId is null here, so the service
        // starts without a thread.
        AsyncFunction("setSettings") { profileAvatars: Map<String, Boolean>, endpoint: String, token: String, pushKey: String, locale: String, serverHeaders: String ->
            ErrorLogger.log("[IncomingCall] setSettings")
            NotificationSettingsStore.setProfileAvatars(reactContext, profileAvatars)
            saveNotificationSettings(endpoint, token, pushKey, locale, serverHeaders, null)
        }

        // Permission is requested only after the settings are saved. A failed commit throws first,
        // so no request is made.
        AsyncFunction("ensureEnabled") { endpoint: String, token: String, pushKey: String, locale: String, serverHeaders: String ->
            saveNotificationSettings(endpoint, token, pushKey, locale, serverHeaders, null)
            NotificationSettingsStore.requestPermission(reactContext)
        }

        // Asks the notification service to resume without saving any settings first.
        // resumeAfterMute is the variant that persists them.
        AsyncFunction("resume") { endpoint: String, token: String, pushKey: String, locale: String, serverHeaders: String ->
            ErrorLogger.log("[IncomingCall] resume")
            BeldazaNotificationService.requestResume(reactContext)
        }

        AsyncFunction("resumeAfterMute") { endpoint: String, token: String, pushKey: String, locale: String, serverHeaders: String, threadId: String ->
            ErrorLogger.log("[IncomingCall] resumeAfterMute")
            // Only this path passes a threadId through to BeldazaNotificationService.start.
            saveNotificationSettings(endpoint, token, pushKey, locale, serverHeaders, threadId)
            BeldazaNotificationService.requestStartAfterMute(reactContext)
        }

        AsyncFunction("stop") { stopPushConnection: Boolean ->
            ErrorLogger.log("[IncomingCall] stop stopPushConnection=$stopPushConnection")
            BeldazaNotificationService.requestStop(reactContext, stopPushConnection)
        }

        // Both ids may be null, and they are forwarded unchanged.
        AsyncFunction("setOpenThread") { sessionId: String?, threadId: String? ->
            BeldazaNotificationHelper.setOpenThread(
                reactContext,
                sessionId,
                threadId
            )
        }

        AsyncFunction("dismissThread") { sessionId: String ->
            BeldazaNotificationHelper.dismissThread(reactContext, sessionId)
        }

        AsyncFunction("reconcileAttention") { activeNotificationIds: List<String> ->
            BeldazaNotificationHelper.reconcileAttention(reactContext, activeNotificationIds)
        }

        // Only callId is set on the ActiveCallInfo. The promise is resolved explicitly once
        // startCallService returns.
        AsyncFunction("startCall") { callId: String, promise: Promise ->
            ErrorLogger.log("[IncomingCall] startCall callId=$callId")
            val activeCallInfo = ActiveCallInfo().apply { this.callId = callId }
            NativeCallService.startCallService(reactContext, activeCallInfo)
            promise.resolve(null)
        }

        AsyncFunction("stopCall") {
            ErrorLogger.log("[IncomingCall] stopCall")
            reactContext.let(NativeCallService::stopCallService)
        }

        AsyncFunction("openSettings") {
            ErrorLogger.log("[IncomingCall] openSettings")
            val context = reactContext
            val intent = Intent()
            // On API 26 and above, this opens the app's notification settings page, identified by
            // the package extra. Older versions open the app details page through a package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
            } else {
                intent.action = "android.settings.APP_DETAILS_SETTINGS"
                intent.data = android.net.Uri.parse("package:" + context.packageName)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        AsyncFunction("canPostPromotedNotifications") {
            ErrorLogger.log("[IncomingCall] canPostPromotedNotifications")
            // Below API 36 the answer is always false, and NotificationManager is not queried.
            if (Build.VERSION.SDK_INT >= 36) {
                reactContext.getSystemService(NotificationManager::class.java).canPostPromotedNotifications()
            } else {
                false
            }
        }

        // A synchronous Function, so JavaScript can check support without awaiting. It uses the
        // same API 36 gate as the neighbouring functions.
        Function("hasPromotedSettings") {
            Build.VERSION.SDK_INT >= 36
        }

        AsyncFunction("openPromotedSettings") {
            ErrorLogger.log("[IncomingCall] openPromotedSettings sdk=${Build.VERSION.SDK_INT}")
            // On older versions this does nothing and still resolves normally.
            if (Build.VERSION.SDK_INT >= 36) {
                val context = reactContext
                val intent = Intent("android.settings.APP_NOTIFICATION_PROMOTION_SETTINGS").apply {
                    putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    /**
     * Writes the push settings in a fixed order, then may start the services. An empty or null
     * endpoint skips validation and is saved as is. threadId is used only when the services are
     * started.
     */
    fun saveNotificationSettings(
        endpoint: String?,
        token: String?,
        pushKey: String?,
        locale: String?,
        serverHeaders: String?,
        threadId: String?
    ) {
        val context = reactContext
        // An endpoint that fails validation shuts the push services down instead of being saved.
        if (!TextChecks.isEmpty(endpoint) && !EndpointValidator.isValid(endpoint)) {
            BeldazaNotificationJobService.Companion.cancel(context)
            BeldazaNotificationService.Companion.stop(context)
            return
        }

        val prefs = NotificationPrefs(context)
        val sharedPreferences: SharedPreferences = prefs.preferences
        // commit() writes synchronously and returns false on failure. error() then throws
        // IllegalStateException, so the token, headers, push key and locale are not written.
        if (!sharedPreferences.edit().putString("endpoint", endpoint).commit()) {
            error("Could not save notification settings")
        }

        // A null token or serverHeaders throws NullPointerException. The callers in this module
        // always pass non-null strings from JavaScript.
        prefs.saveString("token", token!!)
        prefs.saveString("server_headers", serverHeaders!!)
        // An empty or null pushKey keeps the previously stored key instead of overwriting it.
        if (!TextChecks.isEmpty(pushKey)) {
            prefs.savePushKey(pushKey)
        }

        if (!sharedPreferences.edit().putString("locale", locale!!).commit()) {
            error("Could not save notification settings")
        }

        // Runs only after every write has succeeded, so the sync sees the complete new settings.
        NotificationSettingsSync.onSettingsSaved(context)
        // The services start only when the re-read settings report enabled and both endpoint and
        // token are non-empty. For example, an empty token leaves running services untouched,
        // because this function stops them only on the invalid-endpoint path.
        if (BeldazaNotificationService.Companion.isEnabled(prefs.readSettings()) &&
            !TextChecks.isEmpty(endpoint) &&
            !TextChecks.isEmpty(token)
        ) {
            BeldazaNotificationJobService.Companion.schedule(context)
            BeldazaNotificationService.Companion.start(context, threadId)
        }
    }

    companion object {
        /**
         * The single event name registered in Events and used by every sendEvent call in this
         * module.
         */
        const val OBSERVER_EVENT = "onIncomingCallChanged"
    }
}
