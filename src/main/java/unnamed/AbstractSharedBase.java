/*
 * Abstract type that adds nothing to SharedBase.
 */
package unnamed;

public abstract class AbstractSharedBase extends SharedBase {}
