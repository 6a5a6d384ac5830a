/*
 * Writes values to a Gson JsonWriter.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigInteger;

public final class JsonTokenWriter {
    public final JsonWriter out;

    public JsonTokenWriter(JsonWriter out) {
        this.out = out;
    }

    // A null number is written as JSON null.
    public void writeNumber(BigInteger value) throws IOException {
        out.value(value);
    }
}
