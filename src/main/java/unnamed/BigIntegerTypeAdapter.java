/*
 * JSON adapter that reads BigInteger values from string-form tokens and writes them as JSON
 * numbers. A null token reads as null.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

public class BigIntegerTypeAdapter extends JsonTypeAdapter {
    @Override // unnamed.JsonTypeAdapter
    public final Object read(JsonTokenReader reader) {
        // As the skipNull call shows, token 9 is the null case; it returns without reading a
        // string.
        if (reader.peekToken() == 9) {
            reader.skipNull();
            return null;
        }
        String value = reader.nextString();
        try {
            // The length check runs before the BigInteger is built from the text.
            NumberStringLimits.checkLength(value);
            return new BigInteger(value);
        } catch (NumberFormatException e) {
            // Malformed text is rethrown as JsonParseFailure, naming the text and the reader's
            // JSON path.
            throw new JsonParseFailure(CommonUtils.concatBuilder("Failed parsing '", value, "' as BigInteger; at path ").append(reader.path(true)).toString(), e);
        }
    }

    @Override // unnamed.JsonTypeAdapter
    public final void write(JsonTokenWriter writer, Object obj) throws IOException {
        writer.writeNumber((BigInteger) obj);
    }
}
