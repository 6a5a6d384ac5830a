/*
 * Shows the first page of a PDF file; release closes the document and drops the page image.
 */
package com.beldaza.pdfview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import java.io.File

class BeldazaPdfView(context: Context) : ImageView(context) {
    private var renderer: PdfRenderer? = null

    fun open(file: File) {
        // Closes any earlier document and clears its image before the new one is opened.
        release()
        // If the file cannot be opened, this throws, and the view is left empty because release
        // already ran.
        val document = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        renderer = document
        // The page is closed when the block ends, since PdfRenderer keeps only one page open at a
        // time.
        document.openPage(0).use { page ->
            val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
            // Fills the bitmap with opaque white, because the renderer leaves unpainted areas
            // transparent.
            bitmap.eraseColor(-1)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            setImageBitmap(bitmap)
        }
    }

    fun release() {
        renderer?.close()
        renderer = null
        setImageDrawable(null)
    }
}
