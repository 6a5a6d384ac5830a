/*
 * Base of the models a ModelFactory creates.
 */
package unnamed;

public abstract class Model {}
