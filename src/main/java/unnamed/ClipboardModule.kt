/*
 * The clipboard module (ExpoClipboard): the system clipboard and its first item.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class ClipboardModule : Module() {
    /**
     * Goes to AppContextErrors.contextLost when the React context is gone; each read asks
     * appContext again.
     */
    val reactContext: ReactApplicationContext
        get() = appContext.reactContext ?: AppContextErrors.contextLost()
    /**
     * Looked up from the React context on every access rather than kept.
     */
    val clipboard: ClipboardManager
        get() = reactContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    override fun definition() = ModuleDefinition { Name("ExpoClipboard") }

    companion object {
        /**
         * Null when there is no primary clip or when it holds no items; otherwise the item at
         * index 0.
         */
        @JvmStatic
        fun firstItem(module: ClipboardModule, clipboard: ClipboardManager): ClipData.Item? =
            clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)
    }
}

object ClipboardDefaults {
    /** What an empty clipboard reads as. */
    const val DEFAULT_TEXT = ""
}
