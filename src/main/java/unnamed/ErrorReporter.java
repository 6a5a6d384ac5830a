/*
 * Receives what the app's parts report back; as a loudness update listener it leaves the codec
 * parameters unchanged.
 */
package unnamed;

public class ErrorReporter {
    // Rejects an invalid input with the message the caller gives.
    public static void reportInvalid(String message) {
        throw new IllegalArgumentException(message);
    }
}
