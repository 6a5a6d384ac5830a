/*
 * Told on the main thread about each new decoded video size.
 */
package unnamed;

public interface DecoderListener {
    void onVideoSize(int width, int height);
}
