/*
 * okio Sink that writes to an OutputStream, checking its timeout before each write. kind tells
 * which stream sink it is.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public final class StreamSink implements Sink {
    public final OutputStream out;
    public final int kind;
    public final SinkTimeout timeout;

    public StreamSink(OutputStream out, int kind, SinkTimeout timeout) {
        this.out = out;
        this.kind = kind;
        this.timeout = timeout;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        timeout.throwIfReached();
        source.writeTo(out, byteCount);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }
}
