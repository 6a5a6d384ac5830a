/*
 * Error while parsing media content. contentIsMalformed tells a malformed input from an
 * unsupported one; dataType is the kind of data being parsed (4: a manifest).
 */
package unnamed;

import java.io.IOException;

public class MediaParseException extends IOException {
    public final boolean contentIsMalformed;
    public final int dataType;

    public MediaParseException(String message, Throwable cause, boolean contentIsMalformed, int dataType) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
        this.dataType = dataType;
    }
}
