/*
 * Body of an upload: its length, its content type and the bytes it writes to a DataSink.
 * toRequestBody hands it to OkHttp.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class UploadBody {
    public abstract long contentLength();

    public abstract ContentType contentType();

    public abstract void writeTo(DataSink sink);

    public final RequestBody toRequestBody() {
        UploadBody body = this;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                ContentType type = body.contentType();
                return type == null ? null : type.mediaType;
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    body.writeTo(new DataSink(sink));
                } catch (UncheckedIOException e) {
                    // DataSink carries okio's IOException unchecked; OkHttp expects it as it was.
                    throw e.getCause();
                }
            }
        };
    }
}
