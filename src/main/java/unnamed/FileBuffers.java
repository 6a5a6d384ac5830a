/*
 * Moves whole files and streams into and out of ByteBuffers: a read-only memory map of a file, a
 * direct buffer filled from a stream, and a buffer written to a file. Stream reads and file writes
 * both rewind the buffer to position 0.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FileBuffers {
    /**
     * Holds at most one spare scratch array between readStream calls, and getAndSet(null) hands it
     * to only one caller at a time so concurrent reads never share it.
     */
    public static final AtomicReference cachedBuffer = new AtomicReference();

    public static MappedByteBuffer mapFile(File file) throws IOException {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        long fileSize = file.length();

        // A mapping is limited to Integer.MAX_VALUE bytes, and an empty file (File.length also
        // reports 0 for a missing file) is rejected before it is opened.
        if (fileSize > Integer.MAX_VALUE) {
            throw new IOException("File too large to map into memory");
        } else if (fileSize == 0L) {
            throw new IOException("File unsuitable for memory mapping");
        } else {
            try {
                raf = new RandomAccessFile(file, "r");
                channel = raf.getChannel();
                // load() pulls the pages in now, and the mapping stays valid after the channel and
                // file are closed in the finally block.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, fileSize).load();
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException ignored) {
                    }
                }

                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        }
    }

    public static ByteBuffer readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream blob = new ByteArrayOutputStream(16384);
        byte[] chunk = (byte[])cachedBuffer.getAndSet(null);
        int length;
        if (chunk == null) {
            chunk = new byte[16384];
        }

        while((length = inputStream.read(chunk)) >= 0) {
            blob.write(chunk, 0, length);
        }

        // The array goes back to the cache only after a normal finish, so if read throws, the next
        // caller allocates a fresh one.
        cachedBuffer.set(chunk);
        byte[] bytes = blob.toByteArray();
        return rewind(ByteBuffer.allocateDirect(bytes.length).put(bytes));
    }

    public static ByteBuffer rewind(ByteBuffer buffer) {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static void writeBuffer(ByteBuffer buffer, File file) throws IOException {
        // Writing always starts at position 0, whatever position the caller left, and runs up to
        // the buffer's limit.
        rewind(buffer);
        FileChannel channel = null;
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "rw");
            channel = raf.getChannel();
            channel.write(buffer);
            channel.force(false);
            channel.close();
            raf.close();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }

        }

    }
}
