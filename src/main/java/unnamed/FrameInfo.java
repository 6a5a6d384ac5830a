/*
 * Per-frame details handed to FrameHandler.
 */
package unnamed;

public class FrameInfo {}
