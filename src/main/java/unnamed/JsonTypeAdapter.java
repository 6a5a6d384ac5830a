/*
 * Base of the app's Gson type adapters: subclasses read from a JsonTokenReader and write to a
 * JsonTokenWriter, and Gson's own read and write are bridged to them.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.UncheckedIOException;

public abstract class JsonTypeAdapter extends TypeAdapter<Object> {
    public abstract Object read(JsonTokenReader reader);

    public abstract void write(JsonTokenWriter writer, Object value) throws IOException;

    @Override
    public final Object read(JsonReader in) throws IOException {
        try {
            return read(new JsonTokenReader(in));
        } catch (UncheckedIOException e) {
            // The token reader carries Gson's IOException unchecked; hand it back as it was.
            throw e.getCause();
        }
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        write(new JsonTokenWriter(out), value);
    }
}
