/*
 * Manages the image requests of one screen; its monitor guards their tracker.
 */
package unnamed;

public class ImageRequestManager {}
