/*
 * Base of providers; it declares no members.
 */
package unnamed;

public interface ProviderBase {}
