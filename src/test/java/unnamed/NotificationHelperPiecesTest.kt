/*
 * Tests a broad set of helpers on BeldazaNotificationHelper and NotificationChannelHelpers. They
 * cover subtitle parser choice, GIF transcoding, Java type enhancement, dynamic colour specs,
 * calendar records through a content provider, ALPN encoding, text transforms, small statics, and
 * notification channel and locale helpers. Most tests call a helper and compare its result
 * directly. The calendar test runs against a Robolectric content provider, and the autofill check
 * reaches a ViewStructure by reflection.
 */
package unnamed

import android.app.NotificationManager
import android.app.assist.AssistStructure
import android.provider.CalendarContract
import android.view.ViewStructure
import com.android.providers.calendar.StandInCalendarProvider
import expo.modules.calendar.next.records.CalendarAccessLevel
import expo.modules.calendar.next.records.CalendarInputRecord
import expo.modules.calendar.next.records.Source
import java.nio.ByteBuffer
import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.time.chrono.IsoChronology
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationHelperPiecesTest {
  private val helper = BeldazaNotificationHelper(22)

  @Test
  fun subtitleParserChoice() {
    assertTrue(helper.supportsFormat(TrackFormat("text/vtt")))
    // A format with no MIME type is not supported.
    assertFalse(helper.supportsFormat(TrackFormat(null)))
    assertTrue(helper.createParser(TrackFormat("text/vtt")) is VttCueParser)
    // PGS and SubRip cues get different replacement behaviours, 2 and 1.
    assertEquals(2, helper.cueReplacementBehavior(TrackFormat("application/pgs")))
    assertEquals(1, helper.cueReplacementBehavior(TrackFormat("application/x-subrip")))
    // A VobSub index with the plane size and a palette whose last entry is not hex.
    val idx = "size: 720x480\npalette: ff0000, 00ff00, zz".toByteArray()
    val state = (helper.createParser(TrackFormat("application/vobsub", listOf(idx))) as VobsubCueParser).cueState
    assertEquals(listOf(720, 480, 1), listOf(state.planeWidth, state.planeHeight, if (state.hasPlane) 1 else 0))
    // The unparseable entry becomes 0, while the other entries keep their hex values.
    assertArrayEquals(intArrayOf(0xff0000, 0x00ff00, 0), state.palette)
    // An unsupported MIME type throws IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { helper.createParser(TrackFormat("video/mp4")) }
  }

  @Test
  fun gifTranscodeCopiesTheWholeEncodedData() {
    val data = ByteBuffer.wrap(byteArrayOf(1, 2, 3))
    // The buffer's position is moved past two bytes, yet the transcode still returns all three, so
    // it copies from the start regardless of position.
    data.position(2)
    val loader = AnimationFrameLoader(AnimationFrameLoader.FrameDecoder(data))
    val bytes = helper.transcode(ResourceHandleOf(AnimatedDrawable(AnimatedDrawable.DrawableState(loader))), DecodeOptions())
    assertArrayEquals(byteArrayOf(1, 2, 3), bytes.get() as ByteArray)
  }

  private class ResourceHandleOf(private val value: Any) : ResourceHandle {
    override fun get() = value
  }

  /**
   * Builds a non-flexible type for a built-in class, with invariant arguments.
   */
  private fun type(name: String, nullable: Boolean, vararg args: ModelType) =
    SimpleModelType(
      ModelBuiltIns.classByFqName(QualifiedName(name)).typeConstructor(), args.map { TypeProjection(it, Variance.INVARIANT) }, nullable,
    )

  @Test
  fun javaTypeEnhancement() {
    // A Java-style String with flexible nullability.
    val string = FlexibleModelType(type("kotlin.String", false), type("kotlin.String", true))
    val javaList = FlexibleModelType(
      type("kotlin.collections.MutableList", false, string), type("kotlin.collections.List", true, string),
    )
    // Qualifiers are asked for by position: 0 is the list itself and 1 is its element.
    val readOnly = BeldazaNotificationHelper.enhancePossiblyFlexible(
      javaList, { if (it == 0) TypeQualifiers(NullabilityKind.NOT_NULL, MutabilityKind.READ_ONLY) else TypeQualifiers() }, 0, false,
    )
    // Two positions are consumed, the list and its argument.
    assertEquals(2, readOnly.size)
    // Not-null and read-only collapse the list to List, while the element, given no qualifiers,
    // stays flexible.
    assertEquals("List<(String..String?)>", readOnly.value.toString())

    val mutable = BeldazaNotificationHelper.enhancePossiblyFlexible(
      javaList, { if (it == 0) TypeQualifiers(mutability = MutabilityKind.MUTABLE) else TypeQualifiers(NullabilityKind.NOT_NULL) }, 0, false,
    )
    // Mutable keeps both bounds as MutableList within the flexible range, and the element, made
    // not-null, becomes String.
    assertEquals("(MutableList<String>..MutableList<String>?)", mutable.value.toString())
    // An error type is left unchanged (null) and counts as one position.
    assertEquals(SizedResult(null, 1), BeldazaNotificationHelper.enhancePossiblyFlexible(ErrorModelType("x"), { TypeQualifiers() }, 0, false))
  }

  @Test
  fun dynamicColorSpecs() {
    val primary = helper.primary()
    assertEquals("primary", primary.name)
    assertTrue(primary.isBackground)
    // The background is built from 21 and the helper.
    assertEquals(SchemeMixedLambdas(21, helper), primary.background)
    assertEquals(ContrastLevels(3.0, 4.5, 7.0, 7.0), primary.contrastLevels)
    assertEquals(ContrastLevels(1.0, 1.0, 3.0, 4.5), helper.errorContainer().contrastLevels)
    val inverse = BeldazaNotificationHelper.inverseSurface()
    assertFalse(inverse.isBackground)
    // The inverse surface has no background, second background, contrast levels or tone delta.
    assertEquals(listOf(null, null, null, null), listOf(inverse.background, inverse.secondBackground, inverse.contrastLevels, inverse.toneDelta))
  }

  @Test
  fun calendarsThroughTheProvider() = runBlocking {
    // Registers a provider under the calendar authority, so the store's resolver reaches it.
    Robolectric.setupContentProvider(StandInCalendarProvider::class.java, CalendarContract.AUTHORITY)
    val store = CalendarStore(RuntimeEnvironment.getApplication().contentResolver)
    val mapper = CalendarRecordMapper()
    val input = CalendarInputRecord(
      title = "Team", name = "team", source = Source("me", "com.google", isLocalAccount = true),
      allowedAvailabilities = listOf("busy", "unknown"), accessLevel = CalendarAccessLevel.OWNER,
    )
    @Suppress("UNCHECKED_CAST")
    val created = helper.createCalendar(input, CalendarModuleContext(), store, mapper) as Map<String, Any?>
    // A local account comes back with type LOCAL.
    assertEquals(mapOf("name" to "me", "type" to "LOCAL", "isLocalAccount" to true), created["source"])
    assertEquals(listOf(true, true, false), listOf(created["isSynced"], created["isVisible"], created["isPrimary"]))
    val read = helper.getCalendar(created["id"] as String, store, mapper)
    assertEquals(created, read)
    // Of the two requested availabilities, only busy is kept.
    assertEquals(listOf("busy"), (read as Map<*, *>)["allowedAvailabilities"])
    // An unknown numeric id gives null.
    assertNull(helper.getCalendar("12", store, mapper))
    assertEquals(listOf(created), helper.listCalendars("local", store, mapper))
    // A non-numeric id fails when it is parsed.
    assertThrows(NumberFormatException::class.java) { runBlocking { helper.getCalendar("abc", store, mapper) } }
    // Listing with type reminder throws CalendarException.
    assertThrows(CalendarException::class.java) { runBlocking { helper.listCalendars("reminder", store, mapper) } }
    // runBlocking returns its last expression, so ending with Unit keeps the test method's result
    // void for JUnit.
    Unit
  }

  @Test
  fun alpnNamesAndLengthPrefixedBytes() {
    val protocols = listOf(HttpProtocol.HTTP_1_0, HttpProtocol.HTTP_1_1, HttpProtocol.HTTP_2)
    // HTTP/1.0 is dropped from the names.
    assertEquals(listOf("http/1.1", "h2"), BeldazaNotificationHelper.alpnProtocolNames(protocols))
    // Each name is prefixed by its byte length: 8 for http/1.1 and 2 for h2.
    assertArrayEquals(byteArrayOf(8) + "http/1.1".toByteArray() + byteArrayOf(2) + "h2".toByteArray(),
      BeldazaNotificationHelper.concatLengthPrefixed(protocols))
  }

  @Test
  fun textTransformAndStorePlatform() {
    // Capitalize raises the first letter of each word and leaves the rest, so wORLD stays
    // uppercase after its first letter.
    assertEquals("Hello WORLD", BeldazaNotificationHelper.applyTextTransform("hello wORLD", TextTransform.CAPITALIZE))
    assertEquals("hello", BeldazaNotificationHelper.applyTextTransform("hello", null))
    assertEquals(StorePlatform.Amazon, BeldazaNotificationHelper.parseStorePlatform("AMAZON"))
    // Mixed-case aPPLE is not recognised.
    assertEquals(StorePlatform.Unknown, BeldazaNotificationHelper.parseStorePlatform("aPPLE"))
  }

  @Test
  fun smallStatics() {
    assertFalse(BeldazaNotificationHelper.linePath(0f, 0f, 4f, 3f).isEmpty)
    assertFalse(BeldazaNotificationHelper.isDalvik())
    // Snapshot 6 is terminal, while 1 is idle and not terminal.
    assertTrue(BeldazaNotificationHelper.isTerminal(StateSnapshot(6)))
    assertFalse(BeldazaNotificationHelper.isTerminal(StateSnapshot(1)))
    assertTrue(BeldazaNotificationHelper.isIdle(StateSnapshot(1)))
    val from = floatArrayOf(1f, 2f, 4f)
    val to = floatArrayOf(10f, 20f, 30f)
    // Inputs outside 1..4 are not clamped to 10..30: 8 gives 60, -3 gives -25, and 0.5 gives 5.
    assertEquals(listOf(60f, -25f, 5f), listOf(8f, -3f, 0.5f).map { BeldazaNotificationHelper.lookupAndInterpolate(it, from, to) })
  }

  @Test
  fun notificationChannelHelpers() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
    // No fallback channel exists until one is created and registered.
    assertNull(NotificationChannelHelpers.getFallbackChannel(manager))
    val channel = NotificationChannelHelpers.createFallbackChannel(NotificationManager.IMPORTANCE_LOW, "Other")
    NotificationChannelHelpers.enableBadge(channel)
    manager.createNotificationChannel(channel)
    assertEquals("Other", NotificationChannelHelpers.getFallbackChannel(manager).name)
    assertEquals("Monday", NotificationChannelHelpers.getFullDayName(DayOfWeek.MONDAY, Locale.US))
    assertEquals("T", NotificationChannelHelpers.getNarrowDayName(DayOfWeek.THURSDAY, Locale.US))
    // The short date pattern for the US locale.
    assertEquals("M/d/yy", NotificationChannelHelpers.getLocalizedShortPattern(IsoChronology.INSTANCE, Locale.US))
    assertEquals(1, NotificationChannelHelpers.toMonthStart(ZonedDateTime.parse("2024-05-17T10:00Z")).dayOfMonth)

    val node = AssistStructure.ViewNode::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    // Builds a ViewStructure backed by the node through the private builder's three-argument
    // constructor, so the input type written to it can be read back from the node.
    val builder = Class.forName("android.app.assist.AssistStructure\$ViewNodeBuilder").declaredConstructors.first { it.parameterCount == 3 }
      .apply { isAccessible = true }.newInstance(AssistStructure(), node, false) as ViewStructure
    NotificationChannelHelpers.setPasswordInputType(builder)
    // 129 is the text class (1) combined with the password variation (128).
    assertEquals(129, node.inputType)
  }
}
