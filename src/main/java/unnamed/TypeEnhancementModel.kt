package unnamed

import java.util.Objects

// The small Kotlin type model that BeldazaNotificationHelper's Java type enhancement works on.

typealias QualifierLookup = (Int) -> Any?

enum class MutabilityKind { READ_ONLY, MUTABLE }

enum class NullabilityKind { NULLABLE, NOT_NULL, FORCE_FLEXIBILITY }

enum class TypePosition { INFLEXIBLE, FLEXIBLE_LOWER, FLEXIBLE_UPPER }

enum class Variance { INVARIANT, IN, OUT }

data class TypeQualifiers(
  val nullability: NullabilityKind? = null,
  val mutability: MutabilityKind? = null,
  val definitelyNotNull: Boolean = false,
  val nullabilityForWarning: Boolean = false,
)

data class QualifiedName(val value: String) {
  override fun toString() = value
}

open class ModelAnnotations(@JvmField val names: List<String>)

class AnnotationGroup(kind: Int, groups: List<ModelAnnotations>) : ModelAnnotations(groups.flatMap { it.names })

abstract class ModelType {
  abstract fun unwrap(): UnwrappedModelType
}

abstract class UnwrappedModelType : ModelType() {
  override fun unwrap(): UnwrappedModelType = this
}

open class SimpleModelType(
  private val typeConstructor: ModelTypeConstructor,
  private val typeArguments: List<TypeProjection>,
  private val nullable: Boolean,
  private val annotations: ModelAnnotations = ModelAnnotations(emptyList()),
) : UnwrappedModelType() {
  fun constructor(): ModelTypeConstructor = typeConstructor
  fun arguments(): List<TypeProjection> = typeArguments
  fun getAnnotations(): ModelAnnotations = annotations
  open fun isMarkedNullable(): Boolean = nullable
  open fun makeNullableAsSpecified(nullable: Boolean): SimpleModelType =
    SimpleModelType(typeConstructor, typeArguments, nullable, annotations)
  // Types are equal by structure, so a flexible type with equal bounds collapses to one.
  override fun equals(other: Any?) =
    other is SimpleModelType && other.typeConstructor === typeConstructor && other.typeArguments == typeArguments &&
      other.isMarkedNullable() == isMarkedNullable()
  override fun hashCode() = Objects.hash(typeConstructor, typeArguments, isMarkedNullable())
  override fun toString() =
    typeConstructor.toString() + (if (typeArguments.isEmpty()) "" else typeArguments.joinToString(", ", "<", ">")) +
      if (isMarkedNullable()) "?" else ""
}

class NotNullWrappedType(@JvmField val original: SimpleModelType) :
  SimpleModelType(original.constructor(), original.arguments(), false, original.getAnnotations()) {
  override fun makeNullableAsSpecified(nullable: Boolean) = if (nullable) original.makeNullableAsSpecified(true) else this
  override fun toString() = "$original & Any"
}

class ErrorModelType(private val reason: String) :
  SimpleModelType(ModelTypeConstructor(null, emptyList()), emptyList(), false) {
  override fun toString() = "[Error: $reason]"
}

open class FlexibleModelType(@JvmField val lowerBound: SimpleModelType, @JvmField val upperBound: SimpleModelType) :
  UnwrappedModelType() {
  override fun toString() = "($lowerBound..$upperBound)"
}

class RawModelType(lowerBound: SimpleModelType, upperBound: SimpleModelType) : FlexibleModelType(lowerBound, upperBound)

// An origin type with the enhanced type that is reported only as a warning.
class EnhancedModelType(@JvmField val origin: UnwrappedModelType, @JvmField val enhancement: UnwrappedModelType) :
  UnwrappedModelType()

class ModelTypeConstructor(private val classifier: TypeClassifier?, private val parameters: List<TypeParameter>) {
  fun declarationDescriptor(): TypeClassifier? = classifier
  fun getParameters(): List<TypeParameter> = parameters
  override fun toString() = classifier.toString()
}

class TypeParameter(@JvmField val name: String) {
  fun upperBound(): ModelType = ModelBuiltIns.anyType(nullable = true)
}

data class TypeProjection(private val type: ModelType, private val variance: Variance, private val star: Boolean = false) {
  fun type(): ModelType = type
  fun variance(): Variance = variance
  fun isStar(): Boolean = star
  override fun toString() = if (star) "*" else type.toString()
}

open class TypeClassifier(@JvmField val fqName: QualifiedName, arity: Int) {
  private val typeConstructor = ModelTypeConstructor(this, List(arity) { TypeParameter("T$it") })
  fun typeConstructor(): ModelTypeConstructor = typeConstructor
  override fun toString() = fqName.value.substringAfterLast('.')
}

class ClassDeclaration(fqName: QualifiedName, arity: Int) : TypeClassifier(fqName, arity)

data class EnhancedType(val type: ModelType?, val size: Int, val forWarnings: Boolean)

data class SizedResult(val value: Any?, val size: Int, val kind: Int = 11)

// The built-in classes, one declaration per name; collections take their arity from their name.
object ModelBuiltIns {
  private val classes = HashMap<QualifiedName, ClassDeclaration>()

  @Synchronized
  fun classByFqName(name: QualifiedName): ClassDeclaration =
    classes.getOrPut(name) {
      val simpleName = name.value.substringAfterLast('.')
      val arity = if (simpleName.endsWith("Map")) 2 else if (name.value.startsWith("kotlin.collections.")) 1 else 0
      ClassDeclaration(name, arity)
    }

  fun anyType(nullable: Boolean): SimpleModelType =
    SimpleModelType(classByFqName(QualifiedName("kotlin.Any")).typeConstructor(), emptyList(), nullable)
}

object BuiltInsAccess {
  fun builtInsOf(classifier: ClassDeclaration): ModelBuiltIns = ModelBuiltIns
}

object DeclarationNames {
  fun fqNameUnsafe(classifier: ClassDeclaration): QualifiedName = classifier.fqName
}

// Read-only collection interfaces and their mutable counterparts.
object PlatformClassMap {
  @JvmField val readOnlyToMutable: Map<QualifiedName, QualifiedName> =
    listOf("Iterable", "Iterator", "ListIterator", "Collection", "List", "Set", "Map")
      .associate { QualifiedName("kotlin.collections.$it") to QualifiedName("kotlin.collections.Mutable$it") }
  @JvmField val mutableToReadOnly: Map<QualifiedName, QualifiedName> =
    readOnlyToMutable.entries.associate { (readOnly, mutable) -> mutable to readOnly }
}

object CollectionMapping {
  fun mutableOf(classifier: ClassDeclaration): TypeClassifier =
    ModelBuiltIns.classByFqName(PlatformClassMap.readOnlyToMutable.getValue(classifier.fqName))
}

object FlexibleTypes {
  fun lowerIfFlexible(type: UnwrappedModelType): SimpleModelType =
    (type as? FlexibleModelType)?.lowerBound ?: type as SimpleModelType

  fun upperIfFlexible(type: UnwrappedModelType): SimpleModelType =
    (type as? FlexibleModelType)?.upperBound ?: type as SimpleModelType
}

object Projections {
  fun create(type: ModelType, variance: Variance, parameter: TypeParameter): TypeProjection = TypeProjection(type, variance)
}

object StarProjections {
  fun of(parameter: TypeParameter): TypeProjection = TypeProjection(parameter.upperBound(), Variance.OUT, true)
}

object EnhancementAnnotations {
  @JvmField val mutabilityAnnotations = ModelAnnotations(listOf("EnhancedMutability"))
  @JvmField val nullabilityAnnotations = ModelAnnotations(listOf("EnhancedNullability"))
}

object AttributeConversion {
  fun toAttributes(annotations: ModelAnnotations): ModelAnnotations = annotations
}

object TypeChecks {
  fun isError(type: UnwrappedModelType): Boolean =
    type is ErrorModelType || (type is FlexibleModelType && type.lowerBound is ErrorModelType)
}

object EnhancementWrapper {
  fun wrap(origin: UnwrappedModelType, enhancement: UnwrappedModelType?): UnwrappedModelType =
    if (enhancement == null || enhancement === origin) origin else EnhancedModelType(origin, enhancement)
}
