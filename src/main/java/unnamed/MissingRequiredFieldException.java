/*
 * Exception whose message puts "Missing required field: " in front of the given field name.
 */
package unnamed;

public class MissingRequiredFieldException extends fx6 {
    public MissingRequiredFieldException(String str) {
        super("Missing required field: ".concat(str), null, true, 4);
    }
}
