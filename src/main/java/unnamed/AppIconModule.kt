/*
 * Expo module, registered as BeldazaAppIcon, that exposes three synchronous functions for checking,
 * reading and switching the launcher icon. definition builds the module inside a trace section
 * that ends even if building throws. The companion builds the full set of icon names from colours,
 * light or dark modes and focus words. It also derives an alternate-name list and an alias map
 * from that set. allActivitiesExist checks that the package declares one activity for every name.
 */
package unnamed

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import android.os.Trace
import com.facebook.react.bridge.ReactApplicationContext

class AppIconModule : ExpoModuleBase() {

    override fun definition(): ModuleDescription {
        SharedHelpers.beginTrace(".ModuleDefinition", "[ExpoModulesCore] ", AppIconModule::class.java)
        try {
            val builder = ExpoModuleBuilder(this, false)
            val functions = builder.functions
            builder.name = "BeldazaAppIcon"
            functions.put(
                "supportsAlternateIcons",
                SyncFunction("supportsAlternateIcons", arrayOf<ArgumentType>(), AppIconFunction(this, 1), 1),
            )
            functions.put(
                "getIcon",
                SyncFunction("getIcon", arrayOf<ArgumentType>(), AppIconFunction(this, 2), 1),
            )
            val setIcon: SyncFunction
            // When String is the same class as PromiseHandle, setIcon is built with no declared
            // arguments; otherwise it declares one String argument.
            if (String::class.java.equals(PromiseHandle::class.java)) {
                setIcon = SyncFunction("setIcon", arrayOf<ArgumentType>(), IndexedLambda(4, this), 0)
            } else {
                val converterSource = builder.converterSource
                val key = Pair(ClassReflection.factory.classOf(String::class.java), true)
                // The cache is keyed by the String class paired with true; on a miss the type is
                // built below, and the result is not written back to the cache.
                var argumentType = ArgumentTypeCache.cache.get(key)
                if (argumentType == null) {
                    val attempt: Any = try {
                        val resolvedType = TypeFactory.create(TypeArguments.empty)
                        val provider = TypeProviders.stringType
                        LazyType(resolvedType, provider)
                    } catch (e: Throwable) {
                        FailureResult(e)
                    }
                    // A failed lazy construction is caught as a FailureResult and treated as null,
                    // so resolution falls back to TypeResolver.
                    val lazyType = (if (attempt is FailureResult) null else attempt) as LazyType?
                    val type = lazyType ?: TypeResolver.resolve(ClassReflection.typeOf(String::class.java))
                    argumentType = ArgumentType(type, converterSource)
                }
                setIcon = SyncFunction("setIcon", arrayOf(argumentType), AppIconFunction(this, 0), 1)
            }
            functions.put("setIcon", setIcon)
            return builder.build()
        } finally {
            Trace.endSection()
        }
    }

    companion object {
        @JvmField
        val FOCUS_WORDS: List<String> = arrayOf("focus", "curious", "ponder", "sharp").toList()

        @JvmField
        val COLORS: List<String> =
            arrayOf("blue", "obsidian", "violet", "orange", "teal", "green", "pink", "amber")
                .toList()

        /**
         * Eight colours times two modes times four words gives 64 names. Blue adds no colour label
         * and auto adds no mode label. For example, blue, auto and focus give AppIconFocus, while
         * violet, dark and ponder give AppIconPonderVioletDark.
         */
        @JvmField
        val ICON_NAMES: List<String> = buildList {
            COLORS.forEach { colorTag ->
                val colorLabel = if (colorTag == "blue") "" else colorTag.capitalize()

                arrayOf("auto", "dark").toList().forEach { modeTag ->
                    val modeLabel = if (modeTag == "dark") "Dark" else ""

                    FOCUS_WORDS.forEach { word ->
                        val wordLabel = word.capitalize()
                        add("AppIcon$wordLabel$colorLabel$modeLabel")
                    }
                }
            }
        }

        /**
         * Holds the other 63 names, leaving out AppIconFocus, the name every default alias points
         * to.
         */
        @JvmField
        val ALTERNATE_ICON_NAMES: ArrayList<String> = ICON_NAMES.filterTo(ArrayList()) { it != "AppIconFocus" }

        @JvmField
        val ICON_ALIASES: Map<String, String> = buildMap {
            put("", "AppIconFocus")
            put("default", "AppIconFocus")
            put("AppIcon", "AppIconFocus")
            COLORS.forEach { colorTag ->
                val colorLabel = if (colorTag == "blue") "" else colorTag.capitalize()

                arrayOf("auto", "dark").toList().forEach { modeTag ->
                    val modeLabel = if (modeTag == "dark") "Dark" else ""

                    FOCUS_WORDS.forEach { word ->
                        val targetActivity = TextJoin.concat("AppIcon", word.capitalize(), colorLabel, modeLabel)

                        // Alias
                        val alias = if (colorTag != "blue") "$word-$colorTag" else word
                        val fullAlias = if (modeTag == "dark") "$alias-dark" else alias
                        put(targetActivity, targetActivity)
                        put(fullAlias, targetActivity)
                    }
                }
            }
        }

        @JvmStatic
        fun allActivitiesExist(module: AppIconModule, context: ReactApplicationContext): Boolean {
            val packageManager = context.packageManager
            val packageName = context.packageName

            // The check stops at the first name whose activity lookup throws and returns false; it
            // is true only if all 64 lookups succeed.
            return ICON_NAMES.all { iconName ->
                try {
                    // Each activity is expected under the app package, as packageName.iconName.
                    val activityName = ComponentName(packageName, "$packageName.$iconName")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PackageManagerApi33.getActivityInfo(
                            packageManager,
                            activityName,
                            PackageManagerApi33.defaultFlags(),
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        packageManager.getActivityInfo(activityName, PackageManager.MATCH_DISABLED_COMPONENTS)
                    }
                    true
                } catch (e: Throwable) {
                    false
                }
            }
        }
    }
}
