/*
 * Current and maximum cache sizes, in bytes.
 */
package unnamed;

/**
 * Two fixed byte counts; nothing checks that the current size stays within the maximum or that
 * either is non-negative.
 */
public final class CacheSizeStats {
    public final long currentCacheSizeBytes;
    public final long maxCacheSizeBytes;

    public CacheSizeStats(long currentCacheSizeBytes, long maxCacheSizeBytes) {
        this.currentCacheSizeBytes = currentCacheSizeBytes;
        this.maxCacheSizeBytes = maxCacheSizeBytes;
    }
}
