package unnamed

import java.net.URI

/**
 * A notification endpoint must use https, or http to a host on the local network (loopback,
 * private and link-local addresses, or a .local name). Host names are never resolved.
 */
object EndpointValidator {
  private val IPV4 = Regex("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")

  @JvmStatic
  fun isValid(endpoint: String?): Boolean {
    val uri = runCatching { URI(endpoint?.trim() ?: return false) }.getOrNull() ?: return false
    val host = uri.host?.lowercase()?.removeSurrounding("[", "]") ?: return false
    return when (uri.scheme?.lowercase()) {
      "https" -> true
      "http" -> isLocalHost(host)
      else -> false
    }
  }

  @JvmStatic
  fun isPushEndpointAllowed(endpoint: String): Boolean = isValid(endpoint)

  private fun isLocalHost(host: String): Boolean {
    if (host == "localhost" || host.endsWith(".local")) return true
    if (host == "::1" || host.startsWith("fe80:") || host.startsWith("fc") || host.startsWith("fd")) return ':' in host
    val octets = IPV4.matchEntire(host)?.groupValues?.drop(1)?.map { it.toInt() } ?: return false
    if (octets.any { it > 255 }) return false
    val (a, b) = octets
    return a == 127 || a == 10 || (a == 172 && b in 16..31) || (a == 192 && b == 168) || (a == 169 && b == 254)
  }
}
