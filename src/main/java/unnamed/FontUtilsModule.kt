/*
 * The font utilities module (ExpoFontUtils): renderToImageAsync draws text in a font to a PNG in the
 * cache, with AsyncFunctionInvoker's branch 0 as its body. FontFamilyManager finds the typeface.
 */
package unnamed

import android.content.res.AssetManager
import android.graphics.Typeface
import android.os.Build
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder

class FontUtilsModule : Module() {
    override fun definition() = ModuleDefinitionBuilder(this).apply {
        name = "ExpoFontUtils"
        asyncFunctions["renderToImageAsync"] = AsyncCall("renderToImageAsync", arrayOfNulls(2), AsyncFunctionInvoker(0, this@FontUtilsModule), 0)
    }.build()
}

/** A typeface style (Typeface.NORMAL, BOLD, ...) and weight; -1 leaves the weight unset. */
class FontStyleSpec(val style: Int, val weight: Int)

object FontFamilyManager {
    private val extensions = listOf(".ttf", ".otf")

    /** A font file fonts/<family>.ttf or .otf in the assets, else the system family of that name. */
    fun getTypeface(family: String, spec: FontStyleSpec, assets: AssetManager): Typeface {
        val asset = extensions.map { "fonts/$family$it" }.firstOrNull { runCatching { assets.open(it).close() }.isSuccess }
        val base = if (asset != null) Typeface.create(Typeface.createFromAsset(assets, asset), spec.style) else Typeface.create(family, spec.style)
        return if (spec.weight < 0 || Build.VERSION.SDK_INT < 28) base else Typeface.create(base, spec.weight, spec.style and Typeface.ITALIC != 0)
    }
}

class SaveImageException(message: String, cause: Throwable?) : CodedException("ERR_SAVE_IMAGE", message, cause)

object AppContextErrors {
    @JvmStatic
    fun contextLost(): Nothing = throw CodedException("ERR_CONTEXT_LOST", "The React application context has been lost", null)
}
