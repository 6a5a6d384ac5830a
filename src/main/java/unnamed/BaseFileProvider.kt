/*
 * A file provider that lends files under the app's cache directory to other apps (the package
 * installer) through content://<authority>/<path under the cache> URIs, read-only.
 */
package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File

/** [pathsResource] names the shared paths; 0 shares the cache directory. */
open class BaseFileProvider(val pathsResource: Int) : ContentProvider() {
    override fun onCreate() = true

    override fun getType(uri: Uri): String {
        val extension = File(uri.path ?: "").extension
        if (extension == "apk") return "application/vnd.android.package-archive"
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.path ?: ""), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

/** The static side of BaseFileProvider: the content URI under which it serves a cache file. */
object ContentUriHelper {
    fun getUriForFile(context: Context, authority: String, file: File): Uri = Uri.Builder()
        .scheme("content")
        .authority(authority)
        .path(file.canonicalFile.relativeTo(context.cacheDir.canonicalFile).path)
        .build()
}
