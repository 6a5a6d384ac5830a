// Stand-in for expo-clipboard's GetStringOptions record (not on Maven Central): the format a clipboard read prefers.
package expo.modules.clipboard

class GetStringOptions(val preferredFormat: StringFormat = StringFormat.PLAIN)

enum class StringFormat { PLAIN, HTML }
