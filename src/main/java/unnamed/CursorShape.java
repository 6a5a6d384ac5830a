/*
 * Remote cursor shapes, in the order of their wire bytes 0..5.
 */
package unnamed;

public enum CursorShape {
    ARROW,
    IBEAM,
    POINTER,
    RESIZE_EW,
    RESIZE_NS,
    GRAB
}
