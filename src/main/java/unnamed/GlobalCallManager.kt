package unnamed

/**
 * The incoming-call state shared by the notifications module: the configured call, a call waiting
 * behind it, the offer and the sender's key. The call engine sets isConnecting, isInCall and the
 * waiting call.
 */
class GlobalCallManager {
  val SIGNALING_SERVICE_OK = "OK"
  val SIGNALING_SERVICE_WAKU = "WAKU"
  val CALL_TYPE_VOICE = "voice"

  val callMap: MutableMap<String, String> = HashMap()
  val callIdMap: MutableMap<String, String> = HashMap()

  // Set through the setters below; the call id follows the user id, through callMap.
  private var callId: String? = null
  private var userId: String? = null
  private var displayName: String? = null
  private var callType: String? = null
  private var service: String? = null
  private var offer: ByteArray? = null
  private var url: String? = null
  val incomingCallId get() = callId
  val incomingCallUserId get() = userId
  val incomingCallDisplayName get() = displayName
  val incomingCallType get() = callType
  val offerData get() = offer
  val apiUrl get() = url

  var isConnecting = false
  var isInCall = false
  var waitingCallId: String? = null
  var waitingService: String? = null
  var waitingPeerId: String? = null
  var waitingName: String? = null
  var waitingCallType: String? = null

  var lastAnsweredIncomingCallId: String? = null
  var senderCompressedPublicKeyBytes: ByteArray? = null

  fun hasIncomingCall() = incomingCallId != null

  fun hasWaitingIncomingCall() = waitingCallId != null

  /** Forgets the waiting call and returns its id. */
  fun clearWaitingIncomingCall(): String? {
    val callId = waitingCallId
    waitingCallId = null
    waitingService = null
    waitingPeerId = null
    waitingName = null
    waitingCallType = null
    return callId
  }

  fun setOfferData(data: ByteArray) {
    offer = data
  }

  fun setIncomingCallService(service: String) {
    this.service = service
  }

  fun setIncomingCallDisplayName(name: String) {
    displayName = name
  }

  fun setIncomingCallUserId(userId: String) {
    this.userId = userId
    callId = callMap[userId]
  }

  fun setIncomingCallType(type: String) {
    callType = type
  }

  fun setApiUrl(url: String) {
    this.url = url
  }

  fun getAppliedSignalingService(): String? = service

  /** Forgets the incoming, waiting and last answered calls. */
  fun clearIncomingCall() {
    callId = null
    userId = null
    displayName = null
    callType = null
    service = null
    offer = null
    url = null
    senderCompressedPublicKeyBytes = null
    lastAnsweredIncomingCallId = null
    clearWaitingIncomingCall()
  }

  companion object {
    @JvmField val INSTANCE = GlobalCallManager()
  }
}
