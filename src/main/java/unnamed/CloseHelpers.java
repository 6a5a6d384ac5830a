/*
 * Closes a resource after a failure, keeping that failure and adding a close failure to it.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class CloseHelpers {
    private CloseHelpers() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) return;
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
