/*
 * Reads tokens from a Gson JsonReader. Token kinds are numbered from 1 in Gson's JsonToken order,
 * so 9 is NULL. Read errors are rethrown as UncheckedIOException.
 */
package unnamed;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class JsonTokenReader {
    public final JsonReader in;

    public JsonTokenReader(JsonReader in) {
        this.in = in;
    }

    public int peekToken() {
        try {
            return in.peek().ordinal() + 1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void skipNull() {
        try {
            in.nextNull();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String nextString() {
        try {
            return in.nextString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The JSON path of the value just read when previous is true, else of the next value.
    public String path(boolean previous) {
        return previous ? in.getPreviousPath() : in.getPath();
    }
}
