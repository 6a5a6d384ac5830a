/*
 * kotlin-reflect's view of a function: the types of its value parameters, and the table of
 * Kotlin types that map to JVM primitives.
 */
package unnamed

class FunctionDescriptor @JvmOverloads constructor(val parameters: List<TypeReference> = emptyList()) {
    fun parameterCount() = parameters.size

    /** The type of the first value parameter. */
    fun getType(): TypeReference = parameters[0]
}

open class TypeReference

/** A type named by its class, e.g. "kotlin/Int". */
class SimpleTypeReference(val classifier: String) : TypeReference()

data class TypeKey(val name: String)

object TypeKeys {
    @JvmStatic
    fun keyOf(type: SimpleTypeReference) = TypeKey(type.classifier.removePrefix(TypeRegistry.PREFIX))
}

object TypeRegistry {
    @JvmField
    val PREFIX = "kotlin/"

    /** Kotlin's primitive types and their JVM descriptors. */
    @JvmField
    val KNOWN_TYPES: Map<TypeKey, String> = mapOf(
        "Boolean" to "Z", "Char" to "C", "Byte" to "B", "Short" to "S", "Int" to "I", "Float" to "F", "Long" to "J", "Double" to "D",
    ).mapKeys { TypeKey(it.key) }
}
