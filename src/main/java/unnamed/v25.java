/*
 * Receiver parameter of a callable.
 */
package unnamed;

public class v25 {}
