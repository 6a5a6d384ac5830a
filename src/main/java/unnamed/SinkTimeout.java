/*
 * Timeout of a StreamSink; none is set unless a caller sets one.
 */
package unnamed;

import okio.Timeout;

public class SinkTimeout extends Timeout {}
