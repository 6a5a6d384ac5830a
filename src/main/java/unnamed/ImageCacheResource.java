/*
 * A resource held by the image cache.
 */
package unnamed;

public interface ImageCacheResource {}
