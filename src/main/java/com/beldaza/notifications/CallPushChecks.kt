package com.beldaza.notifications

import unnamed.GlobalCallManager
import unnamed.IncomingCallStore

/** True while an answered call waits for the app, or one answered in the app is still current. */
internal fun BeldazaMessagingService.isCallRecentlyConnected(): Boolean =
  IncomingCallStore.pendingAction(this)?.optString("action") == "answer" ||
    GlobalCallManager.INSTANCE.lastAnsweredIncomingCallId != null
