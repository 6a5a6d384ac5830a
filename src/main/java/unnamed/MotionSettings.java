/*
 * Motion settings shared across threads; writers and readers hold LOCK.
 */
package unnamed;

public final class MotionSettings {
    public static final Object LOCK = new Object();
    public static double level;
    public static double offsetX;
    public static double offsetY;
    public static boolean enabled;

    private MotionSettings() {
    }
}
