// Stand-in for expo-video's VideoMetadata record (not on Maven Central): title, artist, artwork.
package expo.modules.video.records;

import android.net.Uri;

public class VideoMetadata {
    private String title;
    private String artist;
    private Uri artwork;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Uri getArtwork() {
        return artwork;
    }

    public void setArtwork(Uri artwork) {
        this.artwork = artwork;
    }
}
