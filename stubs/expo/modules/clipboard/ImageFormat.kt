// Stand-in for expo-clipboard's ImageFormat (not served on Maven Central): the image formats a clipboard image is read in.
package expo.modules.clipboard

enum class ImageFormat { JPG, PNG }
