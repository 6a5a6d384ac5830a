/*
 * Collects kotlin-reflect's predefined Java signatures: a class's internal name with the
 * nullability flags of its type arguments.
 */
package unnamed

class SignatureBuilder {
    val declared = LinkedHashMap<String, List<TypeFlag>>()

    fun declare(internalName: String, flags: Array<TypeFlag>) {
        declared[internalName] = flags.toList()
    }
}

class TypeFlag(val nullable: Boolean)

object TypeFlags {
    /** Not a platform type: the argument is not nullable. */
    @JvmField
    val DEFAULT = TypeFlag(false)
}
