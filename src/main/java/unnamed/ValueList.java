/*
 * An immutable list of values, compared and hashed by its elements.
 */
package unnamed;

import java.util.List;

public interface ValueList extends List {}
