package unnamed

import android.app.NotificationManager
import android.content.Context
import com.beldaza.notifications.NotificationBootstrap

typealias Thunk = () -> Any?

/**
 * Picks the finished runs of a pass that are not yet in [seenRunIds]. A pass for a space that is
 * not yet seeded only marks them seen, as does a run whose category is switched off. A completed
 * run is returned and kept in [pendingRuns] until it is posted; a failed run goes to replay.
 */
class BeldazaCompletionCollector(@JvmField val seenRunIds: MutableSet<String>) {
  @JvmField val pendingRuns = LinkedHashMap<String, BeldazaRunSnapshot>()

  fun collect(
    runs: List<BeldazaRunSnapshot>,
    seeded: Boolean,
    prefs: NotificationPrefs,
    filter: RunLambdas,
    replay: ReplayCollectorLambda,
  ): List<BeldazaRunSnapshot> {
    val completed = ArrayList<BeldazaRunSnapshot>()
    for (run in runs) {
      if (!run.isFinished || run.id in seenRunIds) continue
      when {
        !seeded || !filter(run, prefs) -> seenRunIds.add(run.id)
        run.status == "completed" -> {
          pendingRuns[run.id] = run
          completed.add(run)
        }
        else -> {
          replay(run)
          seenRunIds.add(run.id)
        }
      }
    }
    return completed
  }
}

/**
 * Records in [seenAttention] each run that passes the filter, and returns the newly seen ones
 * once the space is seeded.
 */
class BeldazaAttentionCollector(@JvmField val seenAttention: MutableSet<String>) {
  fun collect(
    runs: List<BeldazaRunSnapshot>,
    seeded: Boolean,
    prefs: NotificationPrefs,
    filter: RunLambdas,
  ): List<BeldazaRunSnapshot> {
    val fresh = runs.filter { filter(it, prefs) && seenAttention.add(it.id) }
    return if (seeded) fresh else emptyList()
  }
}

/**
 * The run filters of a pass: 5 = a finished run whose category (scheduled task or message) is
 * switched on, 6 = an actionable run needing attention while attention alerts are on.
 */
class RunLambdas(private val kind: Int) : (BeldazaRunSnapshot, NotificationPrefs) -> Boolean {
  override fun invoke(run: BeldazaRunSnapshot, prefs: NotificationPrefs): Boolean =
    when (kind) {
      5 -> run.isFinished && if (run.trigger == "schedule") prefs.channelPresets else prefs.channelMessages
      6 -> run.needsAttention && prefs.channelService && NotificationBootstrap.isActionable(run)
      else -> throw IllegalArgumentException("Unknown run filter $kind")
    }
}

/** Queues a run with its translated payload for posting at the end of the pass. */
class ReplayCollectorLambda(
  private val replayRuns: MutableList<Pair<BeldazaRunSnapshot, TranslatedNotificationPayload>>,
  private val context: Context,
  private val kind: Int,
) : (BeldazaRunSnapshot) -> Unit {
  override fun invoke(run: BeldazaRunSnapshot) {
    replayRuns.add(Pair(run, NotificationBootstrap.translate(context, run)))
  }
}

/** True when a notification for the run (extra beldaza.runId) is showing. */
class PostedNotificationCheck(
  private val manager: NotificationManager,
  private val kind: Int,
  private val run: BeldazaRunSnapshot,
) : Thunk {
  override fun invoke(): Any? =
    manager.activeNotifications.any { it.notification.extras.getString("beldaza.runId") == run.id }
}
