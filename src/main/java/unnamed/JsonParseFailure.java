/*
 * Unchecked error for JSON text that does not parse as the expected value.
 */
package unnamed;

import com.google.gson.JsonParseException;

public class JsonParseFailure extends JsonParseException {
    public JsonParseFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
