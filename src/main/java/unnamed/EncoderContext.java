/*
 * Receives the fields an encoder writes, one described value at a time.
 */
package unnamed;

import java.io.IOException;

public interface EncoderContext {
    EncoderContext add(FieldSpec field, long value) throws IOException;
}
