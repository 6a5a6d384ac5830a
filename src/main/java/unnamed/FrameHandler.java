/*
 * Base type for per-frame callbacks taking progress, a timestamp and FrameInfo.
 */
package unnamed;

public abstract class FrameHandler {
    public abstract void onFrame(float progress, long timestamp, FrameInfo info);
}
