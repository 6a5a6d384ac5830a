/*
 * Where an upload body writes its bytes: an okio sink, seen as an OutputStream. flush rethrows
 * okio's IOException as UncheckedIOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import okio.BufferedSink;

public class DataSink {
    public final BufferedSink sink;

    public DataSink(BufferedSink sink) {
        this.sink = sink;
    }

    public OutputStream outputStream() {
        return sink.outputStream();
    }

    public void flush() {
        try {
            sink.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
