/*
 * Small helpers shared by several classes.
 */
package unnamed;

public final class SharedHelpers {
    private SharedHelpers() {
    }

    // The same trace section as ModuleTracing.beginSection: prefix, class name, suffix.
    public static void beginTrace(String suffix, String prefix, Class<?> moduleClass) {
        ModuleTracing.INSTANCE.beginSection(suffix, prefix, moduleClass);
    }

    /** Hash step for an int field: add it to the running result, then multiply. */
    public static int mixInt(int value, int acc, int multiplier) {
        return (acc + value) * multiplier;
    }
}
