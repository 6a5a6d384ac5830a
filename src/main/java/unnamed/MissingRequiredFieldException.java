/*
 * Exception whose message puts "Missing required field: " in front of the given field name.
 */
package unnamed;

public class MissingRequiredFieldException extends MediaParseException {
    public MissingRequiredFieldException(String fieldName) {
        super("Missing required field: ".concat(fieldName), null, true, 4);
    }
}
