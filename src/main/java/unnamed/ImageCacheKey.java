/*
 * Key of a cached image resource.
 */
package unnamed;

public interface ImageCacheKey {}
