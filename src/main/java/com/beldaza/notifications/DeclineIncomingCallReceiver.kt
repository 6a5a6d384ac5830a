/*
 * Declines a call from a broadcast whose "call" extra holds JSON. The broadcast is ignored if
 * parsing fails. Otherwise goAsync keeps the receiver alive until IncomingCallStore.decline
 * invokes its completion callback.
 */
package com.beldaza.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import unnamed.IncomingCallStore

class DeclineIncomingCallReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val payload = runCatching { JSONObject(intent.getStringExtra("call").orEmpty()) }.getOrNull() ?: return
    val pendingResult = goAsync()
    IncomingCallStore.decline(context, payload) { pendingResult.finish() }
  }

  companion object {
    const val REQUEST_CODE = 0
  }
}
