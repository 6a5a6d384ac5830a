/*
 * Event value holding a MediaTrackSet, named "tracksChange" by getName(), and equal to another
 * instance when NullChecks.areEqual holds for the two tracks.
 */
package unnamed;

public final class TracksChanged extends PlayerEvent {
    public final MediaTrackSet tracks;

    public TracksChanged(MediaTrackSet tracks) {
        super();
        this.tracks = tracks;
    }

    @Override
    public final String getName() {
        return "tracksChange";
    }

    @Override
    public final boolean getFlag() {
        return false;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TracksChanged)) {
            return false;
        }
        MediaTrackSet otherTracks = ((TracksChanged) object).tracks;
        if (!NullChecks.areEqual(this.tracks, otherTracks)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Only tracks.groups feeds the hash; a null tracks throws NullPointerException here.
        return this.tracks.groups.hashCode();
    }

    public final String toString() {
        return "TracksChanged(tracks=" + this.tracks + ')';
    }
}
