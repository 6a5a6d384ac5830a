/*
 * Shows a full-screen incoming-call prompt, even over the lock screen, for the call in the JSON
 * "call" extra. onCreate gives up if the payload fails to parse, fails IncomingCallStore.isValid,
 * or its callId is not a key in the "beldaza.incoming_calls" preferences. With the "answer" extra it
 * hands the payload to IncomingCallStore.answer without building any UI. Otherwise it shows the
 * bot name with decline and answer buttons, listens for INCOMING_CHANGED broadcasts and schedules
 * timeoutTask at the call's expiry. onDestroy undoes both.
 */
package com.beldaza.notifications

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdafen.beldaza.mobile.R
import org.json.JSONObject
import unnamed.CallButtonListener
import unnamed.IncomingCallReceiver
import unnamed.IncomingCallStore
import unnamed.TimeoutTask

class IncomingCallActivity : Activity() {
  private var incomingReceiver: IncomingCallReceiver? = null
  private val handler = Handler(Looper.getMainLooper())
  private val timeoutTask = TimeoutTask(20, this)

  override fun attachBaseContext(newBase: Context) {
    // The stored locale is applied before the activity resolves any resources, so the button
    // labels come out in that language. A missing value is passed on as an empty string.
    val localeCode = newBase
      .getSharedPreferences("com.beldaza.notifications", Context.MODE_PRIVATE)
      .getString("locale", "")
      .orEmpty()
    super.attachBaseContext(NotificationBootstrap.withLocale(newBase, localeCode))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // API 27 added per-activity lock-screen methods; older versions use the equivalent window
    // flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true)
      setTurnScreenOn(true)
    } else {
      @Suppress("DEPRECATION")
      window.addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
      )
    }

    val payload = runCatching { JSONObject(intent.getStringExtra("call").orEmpty()) }.getOrNull()
    if (payload == null || !IncomingCallStore.isValid(payload)) {
      // An unparseable payload has no callId, so only a parsed but invalid one is dismissed.
      if (payload != null) {
        IncomingCallStore.dismiss(this, payload.optString("callId"))
      }
      finish()
      return
    }

    val callId = payload.optString("callId")
    // A call counts as still ringing only while its callId is a key in this preferences file.
    val active = getSharedPreferences("beldaza.incoming_calls", Context.MODE_PRIVATE).contains(callId)
    if (!active) {
      IncomingCallStore.dismiss(this, callId)
      finish()
      return
    }

    // Answering returns before the prompt, receiver and timeout are set up, so onDestroy has
    // nothing of them to undo.
    if (intent.getBooleanExtra("answer", false)) {
      IncomingCallStore.answer(this, payload)
      return
    }

    val view = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER
      setPadding(32, 32, 32, 32)
      addView(TextView(this@IncomingCallActivity).apply {
        text = payload.optString("botName")
        textSize = 28f
        gravity = Gravity.CENTER
      })
      addView(Button(this@IncomingCallActivity).apply {
        setText(R.string.beldaza_call_decline)
        setOnClickListener(CallButtonListener(this@IncomingCallActivity, payload, 0))
      })
      addView(Button(this@IncomingCallActivity).apply {
        setText(R.string.beldaza_call_answer)
        setOnClickListener(CallButtonListener(this@IncomingCallActivity, payload, 1))
      })
    }
    setContentView(view)

    incomingReceiver = IncomingCallReceiver(payload, this)
    // On Android 13 and later the receiver is registered as not exported, so only broadcasts from
    // within the app reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(incomingReceiver, IntentFilter("com.beldaza.notifications.INCOMING_CHANGED"), Context.RECEIVER_NOT_EXPORTED)
    } else {
      @Suppress("UnspecifiedRegisterReceiverFlag")
      registerReceiver(incomingReceiver, IntentFilter("com.beldaza.notifications.INCOMING_CHANGED"))
    }
    // The delay is the time left until expiry, clamped at zero. A call expiring in 15000 ms waits
    // 15000 ms, and an already expired one runs the timeout immediately.
    handler.postDelayed(timeoutTask, (IncomingCallStore.expiresAtMillis(payload) - System.currentTimeMillis()).coerceAtLeast(0L))
  }

  override fun onDestroy() {
    // incomingReceiver stays null on the early-return paths, so unregistering happens only after a
    // successful registration.
    incomingReceiver?.let(::unregisterReceiver)
    handler.removeCallbacks(timeoutTask)
    super.onDestroy()
  }

  companion object {
    const val DEFAULT_CODE = 0
  }
}
