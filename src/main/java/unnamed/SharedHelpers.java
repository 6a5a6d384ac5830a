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
}
