package unnamed

import org.json.JSONObject

/**
 * One run as the server lists it: {"id", "status": running|waiting|completed|failed,
 * "needsAttention", "title", "trigger": message|schedule}.
 */
class BeldazaRunSnapshot(
  @JvmField val id: String,
  @JvmField val status: String,
  @JvmField val needsAttention: Boolean,
  @JvmField val title: String,
  @JvmField val trigger: String,
) {
  val isFinished: Boolean get() = status == "completed" || status == "failed"

  companion object {
    @JvmStatic
    fun fromJson(json: JSONObject): BeldazaRunSnapshot =
      BeldazaRunSnapshot(
        json.getString("id"),
        json.optString("status"),
        json.optBoolean("needsAttention"),
        json.optString("title"),
        json.optString("trigger", "message"),
      )
  }
}

/** The localized text of one run notification and the channel it is posted on. */
class TranslatedNotificationPayload(
  @JvmField val title: String,
  @JvmField val text: String,
  @JvmField val channelId: String,
)
