/*
 * Marks an iterator as read-only, as the kotlin stdlib marks its read-only collections.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface ReadOnlyIteratorMarker extends KMappedMarker {}
