/* The frame phase a callback is posted for. */
package unnamed;

public enum FrameCallbackType {
    TIMERS_EVENTS
}
