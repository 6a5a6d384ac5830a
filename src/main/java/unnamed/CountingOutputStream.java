/*
 * Passes bytes on to the wrapped stream and, after each write, tells the owner's listener how many
 * bytes have gone through, out of the owner's content length.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CountingOutputStream extends FilterOutputStream {
    public final ProgressRequestBody owner;
    public long count;

    public CountingOutputStream(ProgressRequestBody owner, OutputStream out) {
        super(out);
        this.owner = owner;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
        owner.listener.onProgress(count, owner.contentLength());
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
        owner.listener.onProgress(count, owner.contentLength());
    }
}
