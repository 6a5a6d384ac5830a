/*
 * Renders a PDF thumbnail and releases a PDF view under Robolectric, with PdfRenderer's native
 * engine replaced by two shadows. The document shadow scans the raw file for its page count and
 * first MediaBox, and records every instance it builds in opened. The page shadow takes its size
 * from that document. The tests then check the returned sizes, the PNG written and that the
 * document was closed.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.beldaza.pdfview.BeldazaPdfView
import java.io.File
import java.io.FileInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Stands in for the PDF engine behind PdfRenderer (absent under Robolectric): reads the page count and first MediaBox of a plain PDF. */
@Implements(PdfRenderer::class)
class ShadowPdfEngine {
    @RealObject lateinit var real: PdfRenderer
    var pages = 0
    var size = listOf(0, 0)
    var closed = false

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // ISO-8859-1 maps each byte to one char, so the raw PDF bytes can be searched with
        // regexes.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // The word boundary keeps /Type/Pages from matching; the sample file has one /Type/Page,
        // so pages is 1.
        pages = Regex("/Type\\s*/Page\\b").findAll(text).count()
        // Only a MediaBox starting at 0 0 is recognised, and a file without one fails on the !!.
        // The sample yields [612, 792].
        size = Regex("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").find(text)!!.groupValues.drop(1).map { it.toInt() }
        opened += this
    }

    @Implementation fun getPageCount() = pages

    /**
     * Builds a real Page through its (renderer, index) constructor, which the page shadow below
     * intercepts.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation fun close() { closed = true }

    companion object { val opened = ArrayList<ShadowPdfEngine>() }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfEnginePage {
    private lateinit var document: ShadowPdfEngine

    /**
     * Picks up the renderer's document shadow, so width and height come from the first MediaBox
     * whatever the index.
     */
    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) { document = Shadow.extract(renderer) }

    @Implementation fun getWidth() = document.size[0]
    @Implementation fun getHeight() = document.size[1]
    /**
     * Rendering draws nothing, so the thumbnail's pixels stay blank; only its size and encoding
     * are checked.
     */
    @Implementation fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {}
    @Implementation fun close() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfEngine::class, ShadowPdfEnginePage::class])
class PdfThumbnailTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir
    private val pdf = File(dir, "a.pdf").apply {
        writeText("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n" +
            "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
    }

    @Test
    fun thumbnailOfTheFirstPageIsWrittenAsPng() {
        val out = File(dir, "thumbs/a.png")
        // ActionDispatcher(12) takes a source uri, a target width and an output uri. A width of
        // 300 keeps the 612x792 aspect: 300*792/612 = 388.2, reported as 388.
        val result = ActionDispatcher(12).invoke(arrayOf(Uri.fromFile(pdf).toString(), 300.0, Uri.fromFile(out).toString()))
        assertEquals(mapOf("uri" to Uri.fromFile(out).toString(), "width" to 300, "height" to 388, "pageCount" to 1), result)
        // Bytes 1 to 3 of a PNG signature spell PNG.
        assertEquals("PNG", out.readBytes().copyOfRange(1, 4).toString(Charsets.US_ASCII))
        assertTrue(ShadowPdfEngine.opened.last().closed)
        // A source file that does not exist gives null instead of throwing.
        assertNull(ActionDispatcher(12).invoke(arrayOf(Uri.fromFile(File(dir, "none.pdf")).toString(), 300.0, Uri.fromFile(out).toString())))
    }

    @Test
    fun releasingThePdfViewClosesItsDocument() {
        val view = BeldazaPdfView(RuntimeEnvironment.getApplication())
        view.open(pdf)
        // The drawable takes the page's MediaBox width, 612.
        assertEquals(612, view.drawable.intrinsicWidth)
        // Given the view, ActionDispatcher(13) releases it: its document is closed and its
        // drawable cleared.
        ActionDispatcher(13).invoke(view)
        assertTrue(ShadowPdfEngine.opened.last().closed)
        assertNull(view.drawable)
    }
}
