/*
 * Holds the app's shared OkHttp client, the one whose cache BeldazaNetworkCache clears.
 */
package unnamed

import okhttp3.OkHttpClient

object NetworkClientProvider {
    @JvmStatic
    @Volatile
    var okHttpClient: OkHttpClient? = null
}
