/*
 * Event value holding a k0a track set, named "tracksChange" by I(), and equal to another instance
 * when NullChecks.areEqual holds for the two tracks.
 */
package unnamed;

public final class TracksChanged extends pfa {
    public final k0a tracks;

    public TracksChanged(k0a tracks) {
        super();
        this.tracks = tracks;
    }

    @Override
    public final String I() {
        return "tracksChange";
    }

    @Override
    public final boolean D() {
        return false;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TracksChanged)) {
            return false;
        }
        k0a otherTracks = ((TracksChanged) object).tracks;
        if (!NullChecks.areEqual(this.tracks, otherTracks)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Only tracks.a feeds the hash; a null tracks throws NullPointerException here.
        return this.tracks.a.hashCode();
    }

    public final String toString() {
        return "TracksChanged(tracks=" + this.tracks + ')';
    }
}
