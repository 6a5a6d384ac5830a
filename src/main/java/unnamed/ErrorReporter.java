/*
 * Receives what the app's parts report back; as a loudness update listener it leaves the codec
 * parameters unchanged.
 */
package unnamed;

public class ErrorReporter {}
