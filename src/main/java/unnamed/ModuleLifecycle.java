/* Helpers for module work on the UI thread. */
package unnamed;

public final class ModuleLifecycle {
    /** name cut to the 127 characters android.os.Trace takes. */
    public static String traceSectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
