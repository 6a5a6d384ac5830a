/*
 * The media type of an upload body.
 */
package unnamed;

import okhttp3.MediaType;

public final class ContentType {
    public final MediaType mediaType;

    public ContentType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}
