/*
 * DataSink that buffers what is written and passes it to a StreamSink on flush.
 */
package unnamed;

import okio.Okio;

public final class BufferedStreamSink extends DataSink {
    public BufferedStreamSink(StreamSink sink) {
        super(Okio.buffer(sink));
    }
}
