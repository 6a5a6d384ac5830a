/*
 * The tracks of a media item: a list of track groups, compared and hashed by that list.
 */
package unnamed;

import java.util.List;

public final class MediaTrackSet {
    public final List groups;

    public MediaTrackSet(List groups) {
        this.groups = groups;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof MediaTrackSet && groups.equals(((MediaTrackSet) obj).groups));
    }

    @Override
    public int hashCode() {
        return groups.hashCode();
    }

    @Override
    public String toString() {
        return groups.toString();
    }
}
