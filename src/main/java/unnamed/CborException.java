/*
 * Checked error for CBOR values that break the format's rules.
 */
package unnamed;

public class CborException extends Exception {
    public CborException(String message) {
        super(message);
    }
}
