/*
 * Key that an IndexProvider maps to an index.
 */
package unnamed;

public class IndexKey {}
