/*
 * Type that a callable returns.
 */
package unnamed;

public class f31 {}
