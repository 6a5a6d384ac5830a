package unnamed

// A Material dynamic colour: its name, palette and tone selectors, whether it is a background,
// the backgrounds it must contrast with, its contrast levels and its tone-delta pair.
data class DynamicColorSpec(
  val name: String,
  val palette: Any,
  val tone: Any,
  val isBackground: Boolean,
  val background: Any?,
  val secondBackground: Any?,
  val contrastLevels: ContrastLevels?,
  val toneDelta: Any?,
)

// Contrast ratios for low, normal, medium and high contrast.
data class ContrastLevels(val low: Double, val normal: Double, val medium: Double, val high: Double)

// The scheme selectors, named by kind; the ones taking the helper read it as their colour owner.
data class SchemePaletteLambdas(val kind: Int)

data class SchemeToneLambdas(val kind: Int, val owner: BeldazaNotificationHelper? = null)

data class SchemeMixedLambdas(val kind: Int, val owner: BeldazaNotificationHelper? = null)

data class ToneDeltaLambdas(val kind: Int, val owner: BeldazaNotificationHelper)

data class ToneDeltaExtraLambdas(val kind: Int, val owner: BeldazaNotificationHelper)
