/*
 * Empty base class that AbstractSharedBase extends.
 */
package unnamed;

public abstract class SharedBase {}
