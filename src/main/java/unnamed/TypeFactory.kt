package unnamed

object TypeFactory {
  // Equal bounds make a plain type.
  @JvmStatic
  fun flexibleType(lowerBound: SimpleModelType, upperBound: SimpleModelType): UnwrappedModelType =
    if (lowerBound == upperBound) lowerBound else FlexibleModelType(lowerBound, upperBound)

  @JvmStatic
  fun simpleType(
    attributes: ModelAnnotations,
    constructor: ModelTypeConstructor,
    arguments: List<TypeProjection>,
    nullable: Boolean,
  ): SimpleModelType = SimpleModelType(constructor, arguments, nullable, attributes)

  // The handle a lazy argument type is made for: its type arguments.
  fun create(arguments: List<Any?>): Any = arguments
}
