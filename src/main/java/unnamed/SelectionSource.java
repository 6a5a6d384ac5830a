/*
 * A source of selectable items; it declares no members.
 */
package unnamed;

public interface SelectionSource {}
