package unnamed

import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Path
import android.os.Build
import android.util.Log

import com.facebook.react.bridge.ReactApplicationContext
import com.beldaza.notifications.BeldazaNotificationJobService
import com.beldaza.notifications.BeldazaNotificationService
import com.beldaza.notifications.NotificationBootstrap

import expo.modules.calendar.next.records.CalendarAccessLevel
import expo.modules.calendar.next.records.CalendarInputRecord

import java.io.EOFException
import java.io.IOException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.text.BreakIterator
import java.util.Arrays
import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * The behavior a caller sees depends on which interface it uses; kind only changes toString. Stub
 * overrides (no-op update and clear, an always-empty entry store) sit beside working ones (the
 * subtitle parser factory, the transcoder and the library loader).
 */
open class BeldazaNotificationHelper(@JvmField val kind: Int) :
  SubtitleParserProvider,
  ResourceTranscoding,
  ValueFactory,
  LibraryLoader,
  KeyBytesUpdater,
  EntryStore,
  TypeHolder {

  /**
   * owner is ignored, and kind is always 22 when this constructor is used.
   */
  constructor(owner: HelperOwner) : this(22)

  companion object {

    // Each call allocates a fresh Path holding one straight segment from the start point to the
    // end point.
    @JvmStatic
    fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
      val path = Path()
      path.moveTo(startX, startY)
      path.lineTo(endX, endY)
      return path
    }

    // Unlike every instance color spec below, this one passes false where they pass true and
    // leaves the last four arguments null, so it has no SchemeMixedLambdas(21, this), no contrast
    // levels and no tone delta; because it uses no instance, it can be static.
    @JvmStatic
    fun inverseSurface(): DynamicColorSpec =
      DynamicColorSpec(
        "inverse_surface", SchemePaletteLambdas(10), SchemePaletteLambdas(11), false, null, null, null, null,
      )

    // java.vm.name is read on every call; an absent property gives false, because the literal sits
    // on the left of ==.
    @JvmStatic
    fun isDalvik(): Boolean = "Dalvik" == System.getProperty("java.vm.name")

    // True only for snapshot states 6 and 7; isIdle below accepts only state 1.
    @JvmStatic
    fun isTerminal(snapshot: StateSnapshot): Boolean {
      val state = snapshot.state
      return state == 6 || state == 7
    }

    @JvmStatic
    fun isIdle(snapshot: StateSnapshot): Boolean = snapshot.state == 1

    /**
     * Compares against the active server id when one is set, otherwise against the active space id.
     */
    @JvmStatic
    fun matchesActiveScope(spaceId: String?, serverId: String?): Boolean =
      synchronized(BeldazaNotificationService.notificationStateLock) {
        // Both ids are read under the same lock that resetNotificationState holds while it clears
        // them, so they always come from one consistent moment. The server id wins when set: with
        // server "s1" active, ("a", "s2") gives false whatever the space is. After a reset both
        // ids are null, so only a null spaceId matches.
        val activeServerId = BeldazaNotificationService.activeServerId
        if (activeServerId != null) {
          activeServerId == serverId
        } else {
          BeldazaNotificationService.activeSpaceId == spaceId
        }
      }

    // The master switch alone is not enough: enabled with all three channels off gives false.
    @JvmStatic
    fun isNotificationEnabled(prefs: NotificationPrefs): Boolean =
      prefs.enabled && (prefs.channelMessages || prefs.channelPresets || prefs.channelService)

    /**
     * Start (or update) the notification poller service.
     * When bit 8 of [defaultsMask] is set, the muted bot id falls back to null.
     */
    @JvmStatic
    fun startNotificationPoller(
      defaultsMask: Int,
      context: ReactApplicationContext,
      mutedBotId: String?,
    ) {
      // The mask is tested against the value 8: a mask of 9 clears the muted id, while a mask of 4
      // keeps it.
      val effectiveMuted = if ((defaultsMask and 8) != 0) null else mutedBotId
      // RESET_TOKEN is always attached as true; MUTED_BOT_ID is attached only when a muted id
      // survives the mask check.
      val intent = Intent(context, BeldazaNotificationService::class.java)
        .putExtra("com.beldaza.notifications.RESET_TOKEN", true)
      if (effectiveMuted != null) {
        intent.putExtra("com.beldaza.notifications.MUTED_BOT_ID", effectiveMuted)
      }

      // runCatching catches any exception from startService, including the IllegalStateException
      // that Android throws when an app in the background may not start a service; the fallback
      // then asks JobScheduler to run BeldazaNotificationJobService instead.
      runCatching {
        context.startService(intent)
      }.onFailure { startError ->
        Log.w("RelayNotifications", "Could not start notification poller; scheduling expedited check", startError)
        runCatching {
          // runCatching is inline, so this return exits startNotificationPoller itself; without a
          // scheduler nothing is scheduled and nothing is logged.
          val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
          val component = ComponentName(context, BeldazaNotificationJobService::class.java)
          // The job id is fixed at 1103, so scheduling again replaces a pending job with that id
          // instead of queuing a second one.
          val job = JobInfo.Builder(BeldazaNotificationJobService.EXPEDITED_JOB_ID, component)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .apply {
              // Expedited jobs exist only from API 31 (S). Older releases get a 5 second override
              // deadline instead, so the job still runs soon even if its network constraint is not
              // yet met.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setExpedited(true)
              } else {
                setOverrideDeadline(5_000L)
              }
            }
            .build()
          scheduler.schedule(job)
        }.onFailure { scheduleError ->
          Log.w("RelayNotifJob", "Could not schedule expedited notification job", scheduleError)
        }
      }
    }

    @JvmStatic
    fun stopNotificationPoller(context: ReactApplicationContext) {
      // Notification 1101 is the same id that runNotificationSync cancels before each poll. A null
      // NotificationManager skips only the cancel; the service is still stopped.
      val manager = context.getSystemService(NotificationManager::class.java)
      manager?.cancel(1101)
      val intent = Intent(context, BeldazaNotificationService::class.java)
      context.stopService(intent)
    }

    /**
     * Maps [value] through a piecewise-linear lookup table, keeping the sign of the input.
     * Values beyond the last entry are scaled by the last entry's ratio.
     */
    @JvmStatic
    fun lookupAndInterpolate(value: Float, fromTable: FloatArray, toTable: FloatArray): Float {
      // Works on the absolute value and restores the sign at the end. binarySearch needs fromTable
      // sorted ascending, and toTable must be at least as long as fromTable.
      val absValue = Math.abs(value)
      val sign = Math.signum(value)
      val index = Arrays.binarySearch(fromTable, absValue)
      if (index >= 0) {
        return sign * toTable[index]
      }
      // On a miss, binarySearch returns -(insertionPoint) - 1, so upperIndex is the first entry
      // larger than absValue. Example: with fromTable [1, 2, 4] and absValue 3, index is -3,
      // upperIndex is 2 and lowerIndex is 1.
      val upperIndex = -(index + 1)
      val lowerIndex = upperIndex - 1
      // Past the last entry the result follows a line through the origin. With fromTable [1, 2, 4]
      // and toTable [10, 20, 30], value 8 gives 30 / 4 * 8 = 60, and value -8 gives -60 because
      // value keeps its own sign. A zero last entry returns 0 to avoid dividing by zero.
      if (lowerIndex >= fromTable.size - 1) {
        val lastFrom = fromTable[fromTable.size - 1]
        val lastTo = toTable[fromTable.size - 1]
        if (lastFrom == 0.0f) {
          return 0.0f
        }
        return lastTo / lastFrom * value
      }
      val startFrom: Float
      val endFrom: Float
      val startTo: Float
      val endTo: Float
      // Below the first entry the segment starts at (0, 0): value 0.5 with the tables above
      // interpolates between 0 and 10, giving 5.
      if (lowerIndex == -1) {
        endFrom = fromTable[0]
        endTo = toTable[0]
        startFrom = 0.0f
        startTo = 0.0f
      } else {
        startFrom = fromTable[lowerIndex]
        endFrom = fromTable[upperIndex]
        startTo = toTable[lowerIndex]
        endTo = toTable[upperIndex]
      }
      // Equal endpoints give a fraction of 0 to avoid dividing by zero, and the clamp keeps the
      // result inside the segment. For value -3 the fraction is (3 - 2) / (4 - 2) = 0.5, so the
      // result is (30 - 20) * 0.5 + 20 = 25, and the sign makes it -25.
      val fraction = if (startFrom == endFrom) 0.0f else (absValue - startFrom) / (endFrom - startFrom)
      return ((endTo - startTo) * Math.max(0.0f, Math.min(1.0f, fraction)) + startTo) * sign
    }

    // Removes every HTTP_1_0 entry and keeps the rest in their original order.
    @JvmStatic
    fun alpnProtocolNames(protocols: List<HttpProtocol>): List<String> =
      protocols.filter { it != HttpProtocol.HTTP_1_0 }.map { it.protocolName }

    @JvmStatic
    fun applyTextTransform(text: String, transform: TextTransform?): String =
      when (transform) {
        // Upper and lower case use the device's default locale, so results can differ by locale
        // (Turkish dotted i, for example); the CAPITALIZE branch uses uppercaseChar, which does
        // not depend on the locale.
        TextTransform.UPPERCASE -> text.uppercase(Locale.getDefault())
        TextTransform.LOWERCASE -> text.lowercase(Locale.getDefault())
        TextTransform.CAPITALIZE -> {
          // Word boundaries split "hello world" into "hello", " " and "world"; only the first char
          // of each segment is uppercased, giving "Hello World". The rest of a word is left as it
          // is, so "hELLO" becomes "HELLO", not "Hello".
          val wordIterator = BreakIterator.getWordInstance()
          wordIterator.setText(text)
          val builder = StringBuilder(text.length)
          var start = wordIterator.first()
          var end = wordIterator.next()
          while (end != BreakIterator.DONE) {
            var word = text.substring(start, end)
            if (word.isNotEmpty()) {
              word = word[0].uppercaseChar().toString() + word.substring(1)
            }
            builder.append(word)
            start = end
            end = wordIterator.next()
          }
          builder.toString()
        }
        else -> text
      }

    @JvmStatic
    fun resetNotificationState(context: ReactApplicationContext) {
      // The whole reset holds notificationStateLock, so matchesActiveScope and the seen-state
      // steps of runNotificationSync never see a half-reset state. Both counters advance on every
      // reset, so a value captured before this call no longer matches afterwards.
      synchronized(BeldazaNotificationService.notificationStateLock) {
        BeldazaNotificationService.resetGeneration.incrementAndGet()
        BeldazaNotificationService.resetEpoch += 1
        BeldazaNotificationService.activeSpaceId = null
        BeldazaNotificationService.activeServerId = null

        stopNotificationPoller(context)
        BeldazaNotificationJobService.cancel(context)

        // Clearing the file also removes seen_runs_space_id. A runNotificationSync that has
        // already passed its seed step will therefore skip its final write and cannot restore the
        // cleared seen sets.
        val statePreferences = context.getSharedPreferences("com.beldaza.notification_state", Context.MODE_PRIVATE)
        statePreferences.edit()
          .clear()
          .apply()

        // cancelAll removes every notification this app has posted, not only the ones from the
        // poller.
        context.getSystemService(NotificationManager::class.java).cancelAll()
      }
    }

    /**
     * Encodes protocol names as length-prefixed UTF-8 entries.
     */
    @JvmStatic
    @Throws(EOFException::class)
    fun concatLengthPrefixed(protocols: List<HttpProtocol>): ByteArray {
      // Each entry is one length byte followed by the name's UTF-8 bytes, in list order, so a
      // two-character name yields three bytes. The length is the name's char count, which equals
      // its UTF-8 byte count only for ASCII names, and one byte holds lengths only up to 255.
      val result = ByteQueue()
      for (protocol in alpnProtocolNames(protocols)) {
        result.writeByte(protocol.length)
        result.writeUtf8(protocol)
      }
      return result.readByteArray(result.size)
    }

    @JvmStatic
    fun cancelNotificationFor(context: ReactApplicationContext, runId: String) {
      // A blank run id returns before any system service is looked up.
      if (runId.isBlank()) return
      val manager = context.getSystemService(NotificationManager::class.java) ?: return
      // The notification id is the run id's String.hashCode(), so this cancels only a notification
      // posted under that same hash, and two run ids with equal hashes share one id.
      val notificationId = runId.hashCode()
      manager.cancel(notificationId)
    }

    // The names the notifications module calls these jobs by.
    @JvmStatic
    fun shutdown(context: ReactApplicationContext) = resetNotificationState(context)

    @JvmStatic
    fun dismissThread(context: ReactApplicationContext, threadId: String) = cancelNotificationFor(context, threadId)

    // The call stops ringing: its notification goes, and so does its ringing screen.
    @JvmStatic
    fun cancelCallNotification(callId: String, context: Context, tag: String?) = IncomingCallStore.dismiss(context, callId)

    // Records the open space and thread (pushes for it are dropped), clears the thread's
    // notification and asks a running poller for a pass.
    @JvmStatic
    fun setOpenThread(context: ReactApplicationContext, spaceId: String?, threadId: String?) {
      synchronized(BeldazaNotificationService.notificationStateLock) {
        BeldazaNotificationService.activeSpaceId = spaceId
        BeldazaNotificationService.activeServerId = threadId
      }
      if (threadId != null) cancelNotificationFor(context, threadId)
      BeldazaNotificationService.sharedRunner?.commandChannel?.trySend(Unit)
    }

    // Removes the attention notifications of runs that are no longer in activeRunIds.
    @JvmStatic
    fun reconcileAttention(context: ReactApplicationContext, activeRunIds: List<String>) {
      val manager = context.getSystemService(NotificationManager::class.java) ?: return
      NotificationBootstrap.deleteActiveNotifications(manager, activeRunIds.toSet())
    }

    @JvmStatic
    fun enhanceInflexible(
      type: SimpleModelType,
      qualifiers: QualifierLookup,
      index: Int,
      position: TypePosition,
      isRaw: Boolean,
      ignoreRawArguments: Boolean,
    ): EnhancedType {
      // Arguments of a raw type are skipped only when the caller asks to ignore raw arguments;
      // each skipped argument then counts as size 0 in the index walk below.
      val shouldEnhanceArguments = !(ignoreRawArguments && isRaw)
      // An inflexible type without arguments has nothing to enhance, and it uses exactly one
      // qualifier index.
      if (position == TypePosition.INFLEXIBLE && type.arguments().isEmpty()) {
        return EnhancedType(null, 1, false)
      }
      val classifier = type.constructor().declarationDescriptor() ?: return EnhancedType(null, 1, false)
      // The qualifier lookup is indexed by a pre-order walk of the type tree: this type uses
      // index, and its arguments follow from index + 1.
      val typeQualifiers = qualifiers.invoke(index) as TypeQualifiers

      val enhancedClassifier: TypeClassifier? =
        if (position != TypePosition.INFLEXIBLE && classifier is ClassDeclaration) {
          // Mutability swaps happen only on the bounds of a flexible type. A read-only qualifier
          // on the lower bound replaces a mutable collection class with its read-only counterpart;
          // a mutable qualifier on the upper bound maps a read-only class to its mutable form.
          if (typeQualifiers.mutability == MutabilityKind.READ_ONLY &&
            position == TypePosition.FLEXIBLE_LOWER &&
            PlatformClassMap.mutableToReadOnly.containsKey(DeclarationNames.fqNameUnsafe(classifier))
          ) {
            val readOnlyName =
              PlatformClassMap.mutableToReadOnly[DeclarationNames.fqNameUnsafe(classifier)]
            if (readOnlyName == null) {
              // A mapped class without a read-only counterpart is an error, as in kotlin-reflect.
              throw IllegalArgumentException("Given class $classifier is not a mutable collection")
            }
            BuiltInsAccess.builtInsOf(classifier).classByFqName(readOnlyName)
          } else if (typeQualifiers.mutability == MutabilityKind.MUTABLE &&
            position == TypePosition.FLEXIBLE_UPPER
          ) {
            if (PlatformClassMap.readOnlyToMutable.containsKey(DeclarationNames.fqNameUnsafe(classifier))) {
              CollectionMapping.mutableOf(classifier)
            } else {
              null
            }
          } else {
            null
          }
        } else {
          null
        }

      // Nullability qualifiers also apply only at flexible bounds. Any value other than NULLABLE
      // or NOT_NULL leaves nullability unchanged, which is shown here as null.
      val enhancedNullability: Boolean? =
        if (position != TypePosition.INFLEXIBLE) {
          when (typeQualifiers.nullability) {
            NullabilityKind.NULLABLE -> true
            NullabilityKind.NOT_NULL -> false
            else -> null
          }
        } else {
          null
        }

      val typeConstructor = enhancedClassifier?.typeConstructor() ?: type.constructor()
      var globalArgIndex = index + 1
      // zip stops at the shorter of the argument list and the constructor's parameter list.
      val enhancedArguments = type.arguments().zip(typeConstructor.getParameters()) { argument, parameter ->
        val argumentResult = if (!shouldEnhanceArguments) {
          SizedResult(null, 0, 11)
        } else if (!argument.isStar()) {
          enhancePossiblyFlexible(argument.type().unwrap(), qualifiers, globalArgIndex, ignoreRawArguments)
        } else if ((qualifiers.invoke(globalArgIndex) as TypeQualifiers).nullability == NullabilityKind.FORCE_FLEXIBILITY) {
          val unwrapped = argument.type().unwrap()
          SizedResult(
            TypeFactory.flexibleType(
              FlexibleTypes.lowerIfFlexible(unwrapped).makeNullableAsSpecified(false),
              FlexibleTypes.upperIfFlexible(unwrapped).makeNullableAsSpecified(true),
            ),
            1,
            11,
          )
        } else {
          SizedResult(null, 1, 11)
        }
        // Example: for Map<K, List<V>> at index 0, K uses index 1, List uses 2 and V uses 3, so
        // globalArgIndex ends at 4 and subtreeSize is 4.
        globalArgIndex += argumentResult.size
        // A null enhancement keeps the original argument unless the classifier changed. In that
        // case the original type, or a star for a star projection, is projected again onto the new
        // constructor's parameter.
        val enhancedType = argumentResult.value as ModelType?
        if (enhancedType != null) {
          Projections.create(enhancedType, argument.variance(), parameter)
        } else if (enhancedClassifier != null && !argument.isStar()) {
          Projections.create(argument.type(), argument.variance(), parameter)
        } else if (enhancedClassifier != null) {
          StarProjections.of(parameter)
        } else {
          null
        }
      }

      val subtreeSize = globalArgIndex - index
      // When nothing changed, the type comes back as null to mean "keep the original", but the
      // size is still reported so the caller's index stays aligned.
      if (enhancedClassifier == null && enhancedNullability == null && enhancedArguments.all { it == null }) {
        return EnhancedType(null, subtreeSize, false)
      }

      // The mutability and nullability annotation sets are added only when the matching
      // enhancement happened; more than one set is merged into a single AnnotationGroup.
      val annotations = listOfNotNull(
        type.getAnnotations(),
        if (enhancedClassifier != null) EnhancementAnnotations.mutabilityAnnotations else null,
        if (enhancedNullability != null) EnhancementAnnotations.nullabilityAnnotations else null,
      )
      val attributes = AttributeConversion.toAttributes(
        when (annotations.size) {
          0 -> error("At least one Annotations object expected")
          1 -> annotations.single()
          else -> AnnotationGroup(1, annotations.toList())
        }
      )
      // A null entry in enhancedArguments falls back to the original projection at the same
      // position.
      val mergedArguments = enhancedArguments.zip(type.arguments()) { enhanced, original -> enhanced ?: original }
      val newType = TypeFactory.simpleType(
        attributes,
        typeConstructor,
        mergedArguments,
        enhancedNullability ?: type.isMarkedNullable(),
      )
      // definitelyNotNull wraps the new type. forWarnings is true only when nullability changed
      // and the qualifier is flagged for warnings.
      val resultType = if (typeQualifiers.definitelyNotNull) NotNullWrappedType(newType) else newType
      return EnhancedType(
        resultType,
        subtreeSize,
        enhancedNullability != null && typeQualifiers.nullabilityForWarning,
      )
    }

    @JvmStatic
    fun enhancePossiblyFlexible(
      type: UnwrappedModelType,
      qualifiers: QualifierLookup,
      index: Int,
      ignoreRawArguments: Boolean,
    ): SizedResult {
      // Error types are left unchanged and use one index.
      if (TypeChecks.isError(type)) {
        return SizedResult(null, 1, 11)
      }
      return when (type) {
        is FlexibleModelType -> {
          val isRaw = type is RawModelType
          // Both bounds are enhanced from the same index because they share one qualifier subtree,
          // so only the lower bound's size is reported.
          val lowerResult = enhanceInflexible(
            type.lowerBound, qualifiers, index, TypePosition.FLEXIBLE_LOWER, isRaw, ignoreRawArguments,
          )
          val upperResult = enhanceInflexible(
            type.upperBound, qualifiers, index, TypePosition.FLEXIBLE_UPPER, isRaw, ignoreRawArguments,
          )
          val lower = lowerResult.type as SimpleModelType?
          val upper = upperResult.type as SimpleModelType?
          val enhanced: UnwrappedModelType? =
            if (lower == null && upper == null) {
              null
            } else if (lowerResult.forWarnings || upperResult.forWarnings) {
              val enhancement: UnwrappedModelType =
                if (upper != null) TypeFactory.flexibleType(lower ?: upper, upper) else lower!!
              EnhancementWrapper.wrap(type, enhancement)
            } else if (isRaw) {
              RawModelType(lower ?: type.lowerBound, upper ?: type.upperBound)
            } else {
              TypeFactory.flexibleType(lower ?: type.lowerBound, upper ?: type.upperBound)
            }
          SizedResult(enhanced, lowerResult.size, 11)
        }
        is SimpleModelType -> {
          val result = enhanceInflexible(type, qualifiers, index, TypePosition.INFLEXIBLE, false, ignoreRawArguments)
          val enhancedType = result.type as SimpleModelType?
          val enhanced = if (result.forWarnings) EnhancementWrapper.wrap(type, enhancedType) else enhancedType
          SizedResult(enhanced, result.size, 11)
        }
        else -> throw NoWhenBranchMatchedException()
      }
    }

    // Only the all-lowercase, capitalized and all-uppercase spellings match; "aPPLE" or any
    // unknown string gives Unknown, so no input throws.
    @JvmStatic
    fun parseStorePlatform(value: String): StorePlatform =
      when (value) {
        "apple", "Apple", "APPLE" -> StorePlatform.Apple
        "horizon", "Horizon", "HORIZON" -> StorePlatform.Horizon
        "amazon", "Amazon", "AMAZON" -> StorePlatform.Amazon
        "google", "Google", "GOOGLE" -> StorePlatform.Google
        "unknown", "Unknown", "UNKNOWN" -> StorePlatform.Unknown
        else -> StorePlatform.Unknown
      }
  }

  suspend fun getCalendar(calendarId: String, store: CalendarStore, mapper: CalendarRecordMapper): Any? {
    // toLong throws NumberFormatException for a non-numeric id before any query runs; a missing
    // row returns null.
    val id = calendarId.toLong()
    val row = withContext(Dispatchers.IO) { store.findCalendar(id) } ?: return null
    return mapper.toRecord(row)
  }

  /**
   * Polls the server once (or with retries when expedited) and posts notifications for new runs.
   */
  @Throws(IOException::class)
  suspend fun runNotificationSync(context: Context, isExpeditedRetry: Boolean) {
    // Only an expedited retry loops, with up to 8 passes, and only while some runs still need
    // attention.
    val maxAttempts = if (isExpeditedRetry) 8 else 1

    for (attempt in 0 until maxAttempts) {
      // When the service's runner is alive, this pass only signals it through commandChannel and
      // returns, without fetching anything itself.
      val runningService = BeldazaNotificationService.sharedRunner
      if (runningService != null) {
        runningService.commandChannel.trySend(Unit)
        return
      }

      val configStore = NotificationConfigStore(context)
      val notifPrefs = configStore.notifPrefs()
      val serverUrl = configStore.serverUrl()
      val spaceId = configStore.spaceId()
      val token = configStore.readString("token")
      val headersJson = configStore.readString("server_headers")
      // Disabled notifications, a missing piece of configuration or a server URL that
      // EndpointValidator rejects all end the call before any notification is touched.
      if (!isNotificationEnabled(notifPrefs) ||
        serverUrl.isBlank() ||
        spaceId.isBlank() ||
        token.isBlank() ||
        !EndpointValidator.isPushEndpointAllowed(serverUrl)
      ) {
        return
      }

      NotificationBootstrap.ensureInitialized(context)
      val locale = configStore.prefs.getString("locale", "") ?: ""
      val localizedContext = NotificationBootstrap.localizedContext(context, locale)
      val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return
      notificationManager.cancel(1101)

      // Seed seen tracking
      val statePreferences = context.getSharedPreferences("com.beldaza.notification_state", Context.MODE_PRIVATE)
      val seenState: Triple<MutableSet<String>, MutableSet<String>, Boolean> =
        synchronized(BeldazaNotificationService.notificationStateLock) {
          // Seen sets are kept per space. When the stored space id matches, the sets are copied,
          // because Android does not allow changes to the set returned by getStringSet. When it
          // does not match, the sets are reset and seeded becomes false, so this pass runs as a
          // first pass for the new space.
          if (statePreferences.getString("seen_runs_space_id", null) == spaceId) {
            val storedRuns = statePreferences.getStringSet("seen_runs", emptySet()) ?: emptySet()
            val storedAttention = statePreferences.getStringSet("seen_attention", emptySet()) ?: emptySet()
            Triple(
              storedRuns.toMutableSet(),
              storedAttention.toMutableSet(),
              statePreferences.getBoolean("seen_runs_seeded", false),
            )
          } else {
            statePreferences.edit()
              .putString("seen_runs_space_id", spaceId)
              .remove("seen_runs")
              .remove("seen_attention")
              .putBoolean("seen_runs_seeded", false)
              .apply()
            Triple(LinkedHashSet<String>(), LinkedHashSet<String>(), false)
          }
        }
      val (seenRuns, seenAttention, seeded) = seenState

      // The active list feeds the attention path and deleteActiveNotifications; the recent list
      // feeds the completion path.
      val activeSnapshots = NotificationBootstrap.fetchRuns(serverUrl, token, spaceId, headersJson, "active")
      val recentSnapshots = NotificationBootstrap.fetchRuns(serverUrl, token, spaceId, headersJson, "recent")

      val actionable = activeSnapshots.filter { NotificationBootstrap.isActionable(it) }
      // attention is used only to decide whether to retry at the end of the loop.
      val attention = actionable.filter { it.needsAttention }

      NotificationBootstrap.deleteActiveNotifications(
        notificationManager,
        NotificationBootstrap.activeRunIds(activeSnapshots),
      )

      // The collectors are given seenRuns and seenAttention, and the final write below persists
      // those same sets.
      val completionCollector = BeldazaCompletionCollector(seenRuns)
      val attentionCollector = BeldazaAttentionCollector(seenAttention)
      // replayRuns gathers (snapshot, payload) pairs from the completion collector's callback and
      // from the attention loop; all of them are posted together after both paths have run.
      val replayRuns = ArrayList<Pair<BeldazaRunSnapshot, TranslatedNotificationPayload>>()

      val completions = completionCollector.collect(
        recentSnapshots,
        seeded,
        notifPrefs,
        RunLambdas(5),
        ReplayCollectorLambda(replayRuns, localizedContext, 1),
      )

      val attentionRuns = attentionCollector.collect(activeSnapshots, seeded, notifPrefs, RunLambdas(6))
      for (snapshot in attentionRuns) {
        // A run is skipped when any current notification carries its id in the beldaza.runId extra,
        // so repeated passes do not post the same attention notification twice.
        val alreadyPosted = notificationManager.activeNotifications.any { sbn ->
          sbn.notification.extras.getString("beldaza.runId") == snapshot.id
        }
        if (!alreadyPosted) {
          val payload = NotificationBootstrap.translate(localizedContext, snapshot)
          replayRuns.add(Pair(snapshot, payload))
        }
      }

      for (entry in replayRuns) {
        NotificationBootstrap.postNotification(context, notificationManager, entry.first, entry.second)
      }

      // Only completions still pending in the collector and not yet in seenRunIds are posted, and
      // only if they are not already showing. Either way the run is marked seen and removed from
      // pending, so a run whose translated payload is null is also marked seen, without a
      // notification.
      for (snapshot in completions) {
        val isPosted: Thunk = PostedNotificationCheck(notificationManager, 5, snapshot)
        val pendingRuns = completionCollector.pendingRuns
        val runId = snapshot.id
        if (!pendingRuns.containsKey(runId)) {
          continue
        }
        val seenRunIds = completionCollector.seenRunIds
        if (!seenRunIds.contains(runId)) {
          if (!(isPosted.invoke() as Boolean)) {
            val payload = NotificationBootstrap.translateCompleted(localizedContext, snapshot)
            if (payload != null) {
              NotificationBootstrap.postNotification(context, notificationManager, snapshot, payload)
            }
          }
          seenRunIds.add(runId)
        }
        pendingRuns.remove(runId)
      }

      // The sets are written only if the stored space id still matches, so a
      // resetNotificationState or a space switch during the fetch discards this pass's results.
      // seen_runs_seeded becomes true after the first completed pass.
      synchronized(BeldazaNotificationService.notificationStateLock) {
        if (statePreferences.getString("seen_runs_space_id", null) == spaceId) {
          statePreferences.edit()
            .putStringSet("seen_runs", seenRuns.toSet())
            .putStringSet("seen_attention", seenAttention.toSet())
            .putBoolean("seen_runs_seeded", true)
            .apply()
        }
      }

      // Example: while attention runs remain, the waits are 5 s after attempt 0 and 10 s after
      // attempts 1 to 6, about 65 s in total before attempt 7 returns.
      if (!isExpeditedRetry || attention.isEmpty() || attempt + 1 >= maxAttempts) {
        return
      }
      val delayMs = if (attempt == 0) 5_000L else 10_000L
      delay(delayMs)
    }
  }

  /**
   * Every instance color spec passes true, the same SchemeMixedLambdas(21, this) and a
   * ContrastLevels. Accent roles (primary, secondary, tertiary and error) use 3.0, 4.5, 7.0, 7.0;
   * container and fixed roles use 1.0, 1.0, 3.0, 4.5. A new spec is built on every call.
   */
  fun primary(): DynamicColorSpec =
    DynamicColorSpec(
      "primary", SchemePaletteLambdas(19), SchemePaletteLambdas(20), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(3.0, 4.5, 7.0, 7.0), ToneDeltaLambdas(6, this),
    )

  fun primaryContainer(): DynamicColorSpec =
    DynamicColorSpec(
      "primary_container", SchemeToneLambdas(4), SchemeToneLambdas(5, this), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(15, this),
    )

  /**
   * The fixed and fixed-dim variants of each accent differ only in their two leading lambdas and
   * their tone delta argument.
   */
  fun primaryFixed(): DynamicColorSpec =
    DynamicColorSpec(
      "primary_fixed", SchemeMixedLambdas(10), SchemeMixedLambdas(11), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(26, this),
    )

  fun primaryFixedDim(): DynamicColorSpec =
    DynamicColorSpec(
      "primary_fixed_dim", SchemeMixedLambdas(12), SchemeMixedLambdas(14), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(27, this),
    )

  fun secondary(): DynamicColorSpec =
    DynamicColorSpec(
      "secondary", SchemeMixedLambdas(19), SchemeMixedLambdas(20), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(3.0, 4.5, 7.0, 7.0), ToneDeltaExtraLambdas(0, this),
    )

  /**
   * secondaryContainer pairs a palette lambda with a tone lambda bound to this, where most specs
   * use two lambdas of the same class.
   */
  fun secondaryContainer(): DynamicColorSpec =
    DynamicColorSpec(
      "secondary_container", SchemePaletteLambdas(29), SchemeToneLambdas(0, this), true, SchemeMixedLambdas(21, this),
      null, ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(12, this),
    )

  fun secondaryFixed(): DynamicColorSpec =
    DynamicColorSpec(
      "secondary_fixed", SchemeToneLambdas(24), SchemeToneLambdas(25), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(17, this),
    )

  fun secondaryFixedDim(): DynamicColorSpec =
    DynamicColorSpec(
      "secondary_fixed_dim", SchemeMixedLambdas(3), SchemeMixedLambdas(5), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(25, this),
    )

  fun tertiary(): DynamicColorSpec =
    DynamicColorSpec(
      "tertiary", SchemePaletteLambdas(25), SchemePaletteLambdas(26), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(3.0, 4.5, 7.0, 7.0), ToneDeltaLambdas(10, this),
    )

  fun tertiaryContainer(): DynamicColorSpec =
    DynamicColorSpec(
      "tertiary_container", SchemeMixedLambdas(15), SchemeMixedLambdas(16, this), true, SchemeMixedLambdas(21, this),
      null, ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(28, this),
    )

  fun tertiaryFixed(): DynamicColorSpec =
    DynamicColorSpec(
      "tertiary_fixed", SchemePaletteLambdas(16), SchemePaletteLambdas(18), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(5, this),
    )

  fun tertiaryFixedDim(): DynamicColorSpec =
    DynamicColorSpec(
      "tertiary_fixed_dim", SchemeToneLambdas(28), SchemeToneLambdas(29), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(21, this),
    )

  /**
   * Nothing is fed into digest, so keyBytes and value never change the hash through this updater.
   */
  override fun update(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {}

  /**
   * Objects.equals makes a null MIME type return false. These nine types are exactly the ones that
   * createParser and cueReplacementBehavior handle, so a type added to one must be added to all
   * three.
   */
  override fun supportsFormat(format: TrackFormat): Boolean {
    val mimeType = format.sampleMimeType
    return Objects.equals(mimeType, "text/x-ssa") || Objects.equals(mimeType, "text/vtt") ||
      Objects.equals(mimeType, "application/x-mp4-vtt") || Objects.equals(mimeType, "application/x-subrip") ||
      Objects.equals(mimeType, "application/x-quicktime-tx3g") || Objects.equals(mimeType, "application/pgs") ||
      Objects.equals(mimeType, "application/vobsub") || Objects.equals(mimeType, "application/dvbsubs") ||
      Objects.equals(mimeType, "application/ttml+xml")
  }

  override fun clear() {}

  /**
   * Any call throws IllegalStateException.
   */
  override fun getType(): ModelType {
    throw IllegalStateException("This method should not be called")
  }

  /**
   * Returns true whenever System.loadLibrary returns; a library that cannot be loaded throws
   * UnsatisfiedLinkError instead of returning false.
   */
  override fun loadLibrary(name: String): Boolean {
    System.loadLibrary(name)
    return true
  }

  /**
   * This store is always empty: lookups give false or null, and writes are discarded.
   */
  override fun hasEntry(index: Int): Boolean = false

  override fun putEntry(index: Int, entry: CacheEntry) {}

  override fun replaceEntry(index: Int, entry: CacheEntry) {}

  override fun firstEntry(): CacheEntry? = null

  override fun createParser(format: TrackFormat): CueParser? {
    val mimeType = format.sampleMimeType
    val initData = format.initializationData
    when (mimeType) {
      "application/dvbsubs" -> return DvbCueParser(initData)
      "application/pgs" -> return PgsCueParser(29, 0.toByte())
      "application/x-mp4-vtt" -> return Mp4VttCueParser(29)
      "text/vtt" -> return VttCueParser(2)
      "application/x-quicktime-tx3g" -> return Tx3gCueParser(initData)
      "text/x-ssa" -> return SsaCueParser(initData)
      "application/vobsub" -> {
        // Only the vobsub parser is set up from initialization data here: initData[0] must exist
        // and holds the IDX text, while the other parsers receive initData directly or nothing at
        // all.
        val parser = VobsubCueParser(0)
        parser.buffer = ParsableBytes()
        parser.inflatedBuffer = ParsableBytes()
        val cueState = VobsubCueState()
        parser.cueState = cueState
        // The first initialization entry holds the IDX header text.
        val idx = String(initData[0], StandardCharsets.UTF_8).trim()
        for (line in idx.split(Regex("\\r?\\n"))) {
          if (line.startsWith("palette: ")) {
            // substring(9) drops "palette: ". Each comma-separated value is read as hex, so
            // "ff0000" becomes 16711680; a value that fails to parse is stored as 0, which keeps
            // the palette positions aligned.
            val values = line.substring(9).split(",")
            val palette = IntArray(values.size)
            cueState.palette = palette
            for (i in values.indices) {
              val hex = values[i].trim()
              val color = try {
                Integer.parseInt(hex, 16)
              } catch (e: RuntimeException) {
                MediaLog.warn("VobsubParser", "Parsing color failed", e)
                0
              }
              palette[i] = color
            }
          } else if (line.startsWith("size: ")) {
            // "size: 720x480" gives width 720 and height 480. hasPlane is set only when both
            // numbers parse, but if only the height fails, the width has already been assigned.
            val dimensions = line.substring(6).trim().split("x")
            if (dimensions.size != 2) {
              MediaLog.warn("VobsubParser", "Ignoring malformed IDX size line: '$line'")
            } else {
              try {
                cueState.planeWidth = Integer.parseInt(dimensions[0])
                cueState.planeHeight = Integer.parseInt(dimensions[1])
                cueState.hasPlane = true
              } catch (e: RuntimeException) {
                MediaLog.warn("VobsubParser", "Parsing IDX failed", e)
              }
            }
          }
        }
        return parser
      }
      "application/x-subrip" -> return SrtCueParser()
      "application/ttml+xml" -> return TtmlCueParser()
    }
    // Unsupported types reach MediaErrors.raise; null is returned only if raise returns normally.
    MediaErrors.raise("Unsupported MIME type: $mimeType")
    return null
  }

  /**
   * Copies the animation's raw data into a byte resource, reusing the backing array when it covers the whole buffer.
   */
  override fun transcode(resource: ResourceHandle, options: DecodeOptions): ResourceHandle {
    // Casts assume the resource holds an AnimatedDrawable whose frame loader is an
    // AnimationFrameLoader; anything else throws ClassCastException.
    val frameLoader = (resource.get() as AnimatedDrawable).drawableState.frameLoader as AnimationFrameLoader
    val buffer: ByteBuffer = frameLoader.frameDecoder.rawData.asReadOnlyBuffer()
    val slice = if (!buffer.isReadOnly && buffer.hasArray()) {
      ArraySlice(buffer.array(), buffer.arrayOffset(), buffer.limit())
    } else {
      null
    }
    val bytes: ByteArray
    // The backing array is reused without a copy only when the slice starts at offset 0 and covers
    // the whole array.
    if (slice != null && slice.offset == 0 && slice.limit == slice.data.size) {
      bytes = buffer.array()
    } else {
      // The copy reads from position 0 up to limit whatever the source buffer's position was, so
      // the whole encoded data is copied.
      val copy = buffer.asReadOnlyBuffer()
      bytes = ByteArray(copy.limit())
      (copy as Buffer).position(0)
      copy.get(bytes)
    }
    return BytesResource(bytes)
  }

  override fun lastEntry(): CacheEntry? = null

  suspend fun createCalendar(
    record: CalendarInputRecord,
    context: CalendarModuleContext,
    store: CalendarStore,
    mapper: CalendarRecordMapper,
  ): Any? {
    val sourceName = record.source?.name
    // A local account is stored with source type "LOCAL", whatever source.type says.
    val sourceType = record.source?.let { source -> if (source.isLocalAccount) "LOCAL" else source.type }
    // Unknown attendee, availability and reminder names are dropped by mapNotNull instead of
    // failing. Availabilities compare lowercased enum names with the incoming strings; the other
    // two compare enum names exactly.
    val attendeeTypes = record.allowedAttendeeTypes?.mapNotNull { type ->
      AttendeeKind.entries.firstOrNull { it.name == type.name }
    } ?: emptyList()
    val availabilities = record.allowedAvailabilities?.mapNotNull { availability ->
      AvailabilityKind.entries.firstOrNull { it.name.lowercase() == availability }
    } ?: emptyList()
    val reminders = record.allowedReminders?.mapNotNull { method ->
      ReminderKind.entries.firstOrNull { it.name == method.name }
    } ?: emptyList()
    val accessRole = when (record.accessLevel) {
      CalendarAccessLevel.CONTRIBUTOR -> CalendarAccessRole.CONTRIBUTOR
      CalendarAccessLevel.EDITOR -> CalendarAccessRole.EDITOR
      CalendarAccessLevel.FREEBUSY -> CalendarAccessRole.FREEBUSY
      CalendarAccessLevel.OVERRIDE -> CalendarAccessRole.OVERRIDE
      CalendarAccessLevel.OWNER -> CalendarAccessRole.OWNER
      CalendarAccessLevel.READ -> CalendarAccessRole.READ
      CalendarAccessLevel.RESPOND -> CalendarAccessRole.RESPOND
      CalendarAccessLevel.ROOT -> CalendarAccessRole.ROOT
      CalendarAccessLevel.NONE -> CalendarAccessRole.NONE
      null -> null
    }
    // When not given, isPrimary defaults to false, while isSynced and isVisible default to true.
    val draft = CalendarDraft(
      sourceName,
      sourceType,
      attendeeTypes,
      availabilities,
      reminders,
      accessRole,
      record.color,
      record.title,
      record.timeZone,
      record.isPrimary ?: false,
      record.name,
      record.ownerAccount,
      record.isSynced ?: true,
      record.isVisible ?: true,
    )
    val inserted = withContext(Dispatchers.IO) { store.insertCalendar(draft) }
    // The returned record is built from the draft plus the new id rather than read back from the
    // store, so it shows exactly what was sent.
    return mapper.toRecord(
      CalendarRow(
        inserted.id,
        draft.sourceName,
        draft.sourceType,
        draft.attendeeTypes,
        draft.availabilities,
        draft.reminders,
        draft.accessRole,
        draft.color,
        draft.title,
        draft.timeZone,
        draft.isPrimary,
        draft.name,
        draft.ownerAccount,
        draft.isSynced,
        draft.isVisible,
      )
    )
  }

  override fun entryAt(index: Int): CacheEntry? = null

  /**
   * Each call returns a new SimpleProvidedValue(false).
   */
  override fun newValue(): ProvidedValue = SimpleProvidedValue(false)

  /**
   * Returns 2 for dvbsubs, pgs, mp4-vtt, tx3g and vobsub, and 1 for vtt, ssa, subrip and ttml;
   * unsupported types go to MediaErrors.raise, and 0 is returned only if that call returns.
   */
  override fun cueReplacementBehavior(format: TrackFormat): Int {
    val mimeType = format.sampleMimeType
    when (mimeType) {
      "application/dvbsubs", "application/pgs", "application/x-mp4-vtt" -> return 2
      "text/vtt" -> return 1
      "application/x-quicktime-tx3g" -> return 2
      "text/x-ssa" -> return 1
      "application/vobsub" -> return 2
      "application/x-subrip", "application/ttml+xml" -> return 1
    }
    MediaErrors.raise("Unsupported MIME type: $mimeType")
    return 0
  }

  /**
   * Only kinds 25 and 26 have fixed names; any other kind, including 22 from the owner
   * constructor, uses Object's default toString.
   */
  override fun toString(): String =
    when (kind) {
      25 -> "SharingStarted.Eagerly"
      26 -> "ReusedSlotId"
      else -> super.toString()
    }

  /**
   * errorColor uses the accent contrast levels, and errorContainer below uses the container
   * levels.
   */
  fun errorColor(): DynamicColorSpec =
    DynamicColorSpec(
      "error", SchemePaletteLambdas(3), SchemePaletteLambdas(4), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(3.0, 4.5, 7.0, 7.0), ToneDeltaLambdas(2, this),
    )

  fun errorContainer(): DynamicColorSpec =
    DynamicColorSpec(
      "error_container", SchemePaletteLambdas(14), SchemePaletteLambdas(15), true, SchemeMixedLambdas(21, this), null,
      ContrastLevels(1.0, 1.0, 3.0, 4.5), ToneDeltaLambdas(4, this),
    )

  @Throws(CalendarException::class)
  suspend fun listCalendars(type: String, store: CalendarStore, mapper: CalendarRecordMapper): List<Any?> {
    // "reminder" is rejected before any IO dispatch. Every other type string, including an empty
    // one, loads all calendars, because type is never passed to the store.
    if (type == "reminder") {
      throw CalendarException("Calendars of type `reminder` are not supported on Android", null)
    }
    val rows = withContext(Dispatchers.IO) { store.loadCalendars() }
    return rows.map { mapper.toRecord(it) }
  }
}
