/*
 * Encodes an object's fields into an encoder context.
 */
package unnamed;

import java.io.IOException;

public interface FieldsEncoder {
    void encode(Object value, Object context) throws IOException;
}
