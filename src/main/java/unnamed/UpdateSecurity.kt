/*
 * The update download's rules: only https urls are fetched, and digests are written as lower-case hex.
 */
package unnamed

import java.net.URI

object UpdateSecurity {
    fun isSecureUrl(url: String): Boolean = runCatching {
        val uri = URI(url)
        uri.scheme.equals("https", ignoreCase = true) && !uri.host.isNullOrEmpty()
    }.getOrDefault(false)

    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
