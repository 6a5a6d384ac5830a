/*
 * The system locale list in preference order, and what a locale tells of its region.
 */
package unnamed

import android.os.LocaleList
import java.util.Currency
import java.util.Locale

class LocaleListWrapper(private val list: PlatformLocaleList) {
    fun size() = list.locales.size()

    fun get(index: Int): Locale? = list.locales.get(index)

    companion object {
        @JvmField
        val EMPTY = LocaleListWrapper(PlatformLocaleList(LocaleList.getEmptyLocaleList()))
    }
}

class PlatformLocaleList(val locales: LocaleList)

object RegionUtils {
    @JvmField
    val FAHRENHEIT_REGIONS = setOf("BS", "BZ", "KY", "LR", "PW", "US")

    /** The locale's region, else the device's; null when neither has one. */
    @JvmStatic
    fun regionCode(locale: Locale): String? = locale.country.ifEmpty { Locale.getDefault().country }.ifEmpty { null }

    /** The region of the locale's language tag; null when it names none. */
    @JvmStatic
    fun languageRegionCode(locale: Locale): String? = locale.country.ifEmpty { null }
}

object LocaleDetails {
    @JvmStatic
    fun measurementSystem(locale: Locale) = when (RegionUtils.regionCode(locale)) {
        "US", "LR", "MM" -> "us"
        "GB" -> "uk"
        else -> "metric"
    }

    /** The currency of the locale's region; null values when it has none. */
    @JvmStatic
    fun extraFields(locale: Locale): Map<String, Any?> {
        val currency = runCatching { Currency.getInstance(locale) }.getOrNull()
        return mapOf("currencyCode" to currency?.currencyCode, "currencySymbol" to currency?.getSymbol(locale))
    }
}
