/*
 * Model with no state of its own.
 */
package unnamed;

public final class PlainModel extends Model {}
