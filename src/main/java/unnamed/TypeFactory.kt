package unnamed

object TypeFactory {
  // The handle a lazy argument type is made for: its type arguments.
  @JvmStatic
  fun create(arguments: List<Any?>): Any = arguments
}
