/*
 * A value made on demand by [factory].
 */
package unnamed

class LazyValue(@JvmField val factory: () -> Any?)
