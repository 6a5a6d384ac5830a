// Stand-in for expo-font's RenderToImageOptions record (not on Maven Central): how text is rendered to an image.
package expo.modules.font

class RenderToImageOptions(
    val fontFamily: String = "",
    val size: Float = 24f,
    val lineHeight: Number? = null,
    val color: Int = 0xff000000.toInt(),
)
