/*
 * Plain unit checks for small value and helper types, run without an Android runtime. They cover
 * an upload body wrapper that reports progress, a Gson BigInteger adapter, a field encoder and a
 * depth-limited CBOR array. They also cover an image request flusher, a weak cache reference, file
 * buffer helpers, media events, reference equality, iterators, path and UI value types, a switch
 * map and two factories. Each test builds its objects directly and checks results, messages or
 * equality.
 */
package unnamed

import com.google.gson.GsonBuilder
import expo.modules.clipboard.ImageFormat
import okhttp3.MediaType.Companion.toMediaType
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.lang.ref.ReferenceQueue
import java.math.BigInteger

class SmallFragmentsTest {
    @Test fun uploadBodyWritesThroughAndReportsProgress() {
        val delegate = object : UploadBody() {
            override fun contentLength() = 5L
            override fun contentType() = ContentType("text/plain".toMediaType())
            // The delegate writes exactly its declared 5 bytes, so progress can end at (5, 5).
            override fun writeTo(sink: DataSink) = sink.outputStream().write("hello".toByteArray())
        }
        val progress = mutableListOf<Pair<Long, Long>>()
        // As it writes, the wrapper reports bytes written against the delegate's total, and
        // toRequestBody turns it into an OkHttp body.
        val body = ProgressRequestBody(delegate) { written, total -> progress += written to total }.toRequestBody()
        val out = Buffer()
        body.writeTo(out)
        assertEquals("hello", out.readUtf8())
        assertEquals(5L to 5L, progress.last())
        // The delegate's content type passes through unchanged.
        assertEquals("text/plain", body.contentType().toString())
        assertEquals("Unable to upload a file: timeout", FileUploadException("timeout").message)
    }

    @Test fun bigIntegerAdapterReadsWritesAndNamesFailingPath() {
        val gson = GsonBuilder().registerTypeAdapter(BigInteger::class.java, BigIntegerTypeAdapter()).create()
        // A bare number longer than a Long parses, and so does a quoted number.
        assertEquals(BigInteger("123456789012345678901234567890"), gson.fromJson("123456789012345678901234567890", BigInteger::class.java))
        assertEquals(BigInteger.valueOf(42), gson.fromJson("\"42\"", BigInteger::class.java))
        assertNull(gson.fromJson("null", BigInteger::class.java))
        // The bad element is the first in the array, so the failure names path $[0] along with the
        // text.
        val e = assertThrows(JsonParseFailure::class.java) { gson.fromJson("[\"12a\"]", Array<BigInteger>::class.java) }
        assertEquals("Failed parsing '12a' as BigInteger; at path \$[0]", e.message)
        // The output is a bare number, not a string.
        assertEquals("99", gson.toJson(BigInteger.valueOf(99)))
    }

    @Test fun cacheSizeStatsEncodeAsTaggedFieldsInOrder() {
        val added = mutableListOf<String>()
        val ctx = object : EncoderContext {
            override fun add(field: FieldSpec, value: Long): EncoderContext {
                // Each field's tag comes from its ProtoFieldAnnotation; tags 1 and 2 follow the
                // order in which the fields are written.
                added += "${field.name}#${(field.properties[ProtoFieldAnnotation::class.java] as ProtoFieldAnnotation).tag()}=$value"
                return this
            }
        }
        CacheSizeStatsEncoder.INSTANCE.encode(CacheSizeStats(1024, 4096), ctx)
        assertEquals(listOf("currentCacheSizeBytes#1=1024", "maxCacheSizeBytes#2=4096"), added)
    }

    private fun arr(vararg items: CborValue) = CborArray(ValueArrayList(items.toList()))

    @Test fun cborArrayDepthOrderTextAndCutoff() {
        // An empty array counts as depth 1, and each level of nesting adds one.
        assertEquals(1, arr().depth)
        val two = arr(arr(), arr())
        assertEquals(2, two.depth)
        // toString indents two spaces per level and puts each element on its own line.
        assertEquals("[\n  [],\n  []\n]", two.toString())
        assertEquals("[\n  [\n    []\n  ]\n]", arr(arr(arr())).toString())
        assertEquals(two, arr(arr(), arr()))
        assertEquals(two.hashCode(), arr(arr(), arr()).hashCode())
        // The results fit ordering by element count first, then element by element: one element
        // sorts before two, and with one element each, [[]] sorts after [].
        assertTrue(arr(arr(arr())).compareTo(two) < 0)
        assertTrue(arr(arr(arr())).compareTo(arr(arr())) > 0)
        val four = arr(arr(arr(arr())))
        assertEquals(4, four.depth)
        // Depth 4 is allowed, but wrapping it makes depth 5, which the constructor refuses.
        val e = assertThrows(CborException::class.java) { arr(four) }
        assertEquals("Exceeded cutoff limit for max depth of cbor value", e.message)
    }

    /**
     * A request that logs clear and begin; isComplete is fixed by its constructor and isCleared is
     * always false.
     */
    class Request(private val complete: Boolean) : ImageLoadRequest {
        val log = mutableListOf<String>()
        override fun isComplete() = complete
        override fun isCleared() = false
        override fun clear() { log += "clear" }
        override fun begin() { log += "begin" }
    }

    @Test fun pendingTaskFlusherRestartsOpenRequests() {
        val state = ImageRequestTracker()
        val open = Request(false)
        val done = Request(true)
        state.requests.add(open)
        state.requests.add(done)
        val flusher = PendingTaskFlusher(ImageRequestManager(), state)
        // Losing connectivity does nothing.
        flusher.onConnectivityChanged(false)
        assertEquals(emptyList<String>(), open.log)
        // Regaining connectivity restarts only incomplete requests, clear then begin; completed
        // ones are left alone.
        flusher.onConnectivityChanged(true)
        assertEquals(listOf("clear", "begin"), open.log)
        assertEquals(emptyList<String>(), done.log)
        // While paused, the open request is only cleared and is added to pendingRequests.
        state.paused = true
        flusher.onConnectivityChanged(true)
        assertEquals(listOf("clear", "begin", "clear"), open.log)
        assertEquals(setOf(open), state.pendingRequests)
    }

    @Test fun weakKeyRefCopiesRetainedAndRefusesNullKey() {
        val key = object : ImageCacheKey {}
        val ref = WeakKeyRef(key, ActiveImageResource(true), ReferenceQueue<Any>())
        // retained is copied from the resource given.
        assertTrue(ref.retained)
        val e = assertThrows(NullPointerException::class.java) { WeakKeyRef(null, ActiveImageResource(false), ReferenceQueue<Any>()) }
        assertEquals("Argument must not be null", e.message)
    }

    @Test fun fileBuffersReadWriteAndMap() {
        val file = File.createTempFile("buffers", ".bin")
        try {
            // A new temp file is empty, and mapping an empty file is refused.
            val e = assertThrows(IOException::class.java) { FileBuffers.mapFile(file) }
            assertEquals("File unsuitable for memory mapping", e.message)
            // Reading a stream gives a direct buffer at position 0 with limit 3.
            val buffer = FileBuffers.readStream(ByteArrayInputStream(byteArrayOf(1, 2, 3)))
            assertTrue(buffer.isDirect)
            assertEquals(0, buffer.position())
            assertEquals(3, buffer.limit())
            buffer.position(2)
            // Position 2 is set before writing, yet the mapped file holds all three bytes, so the
            // whole buffer is written from its start.
            FileBuffers.writeBuffer(buffer, file)
            val mapped = FileBuffers.mapFile(file)
            assertEquals(listOf<Byte>(1, 2, 3), List(mapped.limit()) { mapped.get(it) })
        } finally {
            file.delete()
        }
    }

    @Test fun mediaEventsAndParseError() {
        val changed = TracksChanged(MediaTrackSet(listOf("audio")))
        // The event name is fixed, and equality and hashCode follow the track set.
        assertEquals("tracksChange", changed.name)
        assertEquals(changed, TracksChanged(MediaTrackSet(listOf("audio"))))
        assertEquals(changed.hashCode(), TracksChanged(MediaTrackSet(listOf("audio"))).hashCode())
        assertNotEquals(changed, TracksChanged(MediaTrackSet(listOf("video"))))
        val error = MissingRequiredFieldException("Duration")
        assertEquals("Missing required field: Duration", error.message)
    }

    /**
     * Passes a fixed 1 first and the given flags second, with name and signature completing the
     * reference.
     */
    class Ref(flags: Int, name: String) : AdaptedReference(1, flags, String::class.java, null, name, "length()I")

    @Test fun adaptedReferenceEquality() {
        val ref = Ref(3, "length")
        /**
         * flags reads 1 although 3 went in second. That second argument still takes part in
         * equality, as the differing Ref(0, "length") shows below.
         */
        assertEquals(1, ref.flags)
        assertEquals(1, ref.arity)
        assertEquals(ref, Ref(3, "length"))
        assertEquals(ref.hashCode(), Ref(3, "length").hashCode())
        assertNotEquals(ref, Ref(3, "size"))
        assertNotEquals(ref, Ref(0, "length"))
    }

    @Test fun iteratorsStopAtTheEnd() {
        // Both ends are included: 1, 2, 3 with step 1.
        val range = IntRangeIterator(1, 3, 1)
        assertEquals(listOf<Any>(1, 2, 3), range.asSequence().toList())
        assertThrows(NoSuchElementException::class.java) { range.next() }
        // A start beyond the end yields nothing.
        assertFalse(IntRangeIterator(5, 1, 1).hasNext())
        // Gives its one value once, then is exhausted.
        val single = SingleValueIterator("x")
        assertEquals("x", single.next())
        assertFalse(single.hasNext())
        assertThrows(NoSuchElementException::class.java) { single.next() }
    }

    @Test fun filePathComponentsCompareRootAndSegmentsInOrder() {
        val path = FilePathComponents(File("/"), listOf("a", "b"))
        assertEquals(path, FilePathComponents(File("/"), listOf("a", "b")))
        assertEquals(path.hashCode(), FilePathComponents(File("/"), listOf("a", "b")).hashCode())
        assertNotEquals(path, FilePathComponents(File("/"), listOf("b", "a")))
        // Equality, hash and text cover the root and the segments, and segment order matters.
        assertEquals("FilePathComponents(root=/, segments=[a, b])", path.toString())
    }

    @Test fun uiValueTypes() {
        val run = BidiRun(0, 5, false)
        assertEquals("BidiRun(start=0, end=5, isRtl=false)", run.toString())
        // 1392 = (0*31 + 5)*31 + 1237, where 1237 is the Java hash of false, so start, end and
        // isRtl are hashed in that order.
        assertEquals(1392, run.hashCode())
        assertEquals("PointerKeyboardModifiers(packedValue=7)", PointerKeyboardModifiers(7).toString())
        val item = MenuItemModel()
        val menu = MenuModel()
        val submenu = Submenu(item, menu, null)
        assertEquals("Submenu(item=$item, menu=$menu, menuTitle=null)", submenu.toString())
        // In the mask, a set bit keeps the original's value. 3 keeps both item and menu, so the
        // copy equals the source. 2 keeps only menu and takes the fresh item, so the copy differs.
        assertEquals(submenu, Submenu.copy(submenu, MenuItemModel(), MenuModel(), 3))
        assertNotEquals(submenu, Submenu.copy(submenu, MenuItemModel(), MenuModel(), 2))
    }

    @Test fun clipboardFormatSwitchMap() {
        // The map is indexed by enum ordinal: PNG maps to 1 and JPG to 2.
        val map = ClipboardImageFormatSwitchMap.`$SwitchMap$expo$modules$clipboard$ImageFormat`
        assertEquals(1, map[ImageFormat.PNG.ordinal])
        assertEquals(2, map[ImageFormat.JPG.ordinal])
    }

    @Test fun modelFactoryAndClassMapHolder() {
        // Kind 0 creates a FlagModel whose flag is true, and kind 1 creates a PlainModel.
        assertTrue((KindProviderFactory(0).create(Model::class.java) as FlagModel).flag)
        assertTrue(KindProviderFactory(1).create(Model::class.java) is PlainModel)
        // The holder's typeMap is the same instance that ClassMaps.forClass returns, and a null
        // class is refused.
        assertSame(ClassMaps.forClass(String::class.java), ClassMapHolder(String::class.java).typeMap)
        assertThrows(NullPointerException::class.java) { ClassMapHolder(null) }
    }
}
