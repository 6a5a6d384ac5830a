/*
 * Told how many bytes of an upload have been written so far, out of the total.
 */
package unnamed;

public interface ProgressListener {
    void onProgress(long written, long total);
}
