/*
 * The layer that draws a selection; it declares no members.
 */
package unnamed;

public interface SelectionLayer {}
