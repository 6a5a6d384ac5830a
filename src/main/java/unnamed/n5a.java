/*
 * Base of callable descriptors; it declares no members.
 */
package unnamed;

public interface n5a {}
