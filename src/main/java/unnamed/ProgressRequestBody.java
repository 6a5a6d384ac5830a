/*
 * Wraps another upload body so the bytes it writes pass through a CountingOutputStream bound to
 * this wrapper, while content type and length come from the delegate. The length is fetched once
 * and cached before the delegate writes, and the buffered sink is flushed so every byte reaches
 * the counting stream before writeTo returns.
 */
package unnamed;

public final class ProgressRequestBody extends UploadBody {
    /**
     * Zero means not yet fetched, so a delegate whose length is 0 is asked again on every call.
     */
    public long cachedContentLength;

    public final UploadBody delegate;

    public final ProgressListener listener;

    public ProgressRequestBody(UploadBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public final long contentLength() {
        if (this.cachedContentLength == 0) {
            this.cachedContentLength = this.delegate.contentLength();
        }
        return this.cachedContentLength;
    }

    @Override
    public final ContentType contentType() {
        return this.delegate.contentType();
    }

    @Override
    public final void writeTo(DataSink dataSink) {
        CountingOutputStream progressStream = new CountingOutputStream(this, dataSink.outputStream());
        StreamSink streamSink = new StreamSink(progressStream, 1, new SinkTimeout());
        BufferedStreamSink bufferedSink = new BufferedStreamSink(streamSink);
        // Called for its side effect: it fills the length cache before any bytes are written.
        contentLength();
        this.delegate.writeTo(bufferedSink);
        // Without this flush, bytes still held in the buffered sink would never reach the counting
        // stream or the real sink.
        bufferedSink.flush();
    }
}
