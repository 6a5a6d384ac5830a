/*
 * Exposes the title, artist and artwork of a VideoMetadata object through integer-indexed get and
 * set calls, and builds a static ClassDescriptor that describes those three properties. Every
 * PropertyDescriptor carries its name, type, index and this same mapping instance, so a caller
 * holding a descriptor comes back into the switches below with that descriptor's index. The
 * indices 0, 1 and 2 given to the descriptors must stay in step with the cases of both accessor
 * methods.
 */
package unnamed;

import android.net.Uri;

import expo.modules.kotlin.records.Field;
import expo.modules.video.records.VideoMetadata;

public final class VideoMetadataMapping implements PropertyAccessor {
    public static final ClassDescriptor definition;

    /**
     * Casts realObject to VideoMetadata and returns the getter picked by index; index 1, for
     * example, returns getArtist(). An object of any other type fails with ClassCastException.
     */
    @Override
    public Object __pika$PropertyGet(Object realObject, int index) {

        switch (index) {
            case 0:
                VideoMetadata obj_title = (VideoMetadata) realObject;
                return obj_title.getTitle();
            case 1:
                VideoMetadata obj_artist = (VideoMetadata) realObject;
                return obj_artist.getArtist();
            case 2:
                VideoMetadata obj_artwork = (VideoMetadata) realObject;
                return obj_artwork.getArtwork();
            default:
                // An index outside 0 to 2 goes to PropertyErrors.unknownIndex as a string; the
                // null below is returned only if that call comes back normally.
                PropertyErrors.unknownIndex(String.valueOf(index));
                return null;
        }
    }

    /**
     * Writes value through the setter picked by index. Value is cast to String for title and
     * artist and to Uri for artwork, so a mismatched type throws ClassCastException before any
     * setter runs. A null value passes the casts unchanged.
     */
    @Override
    public void __pika$PropertySet(Object realObject, int index, Object value) {

        switch (index) {
            case 0:
                VideoMetadata obj_title = (VideoMetadata) realObject;
                obj_title.setTitle((String) value);
                break;
            case 1:
                VideoMetadata obj_artist = (VideoMetadata) realObject;
                obj_artist.setArtist((String) value);
                break;
            case 2:
                VideoMetadata obj_artwork = (VideoMetadata) realObject;
                obj_artwork.setArtwork((Uri) value);
                break;
            default:
                PropertyErrors.unknownIndex(String.valueOf(index));
                break;
        }
    }

    static {
        // One accessor instance is shared by all three descriptors, so each of them routes back
        // into the switches above.
        VideoMetadataMapping mapping = new VideoMetadataMapping();
        // Sized for exactly three properties. Adding a property means growing this array, giving
        // the new descriptor the next index and adding matching cases to both switches.
        PropertyDescriptor[] properties = new PropertyDescriptor[3];
        AnnotationDescriptor[] classAnnotations = {
                new AnnotationDescriptor(MetadataClassMarker.class, 8, EmptyArgumentMap.INSTANCE)
        };
        properties[0] = new PropertyDescriptor(
                "title",
                PropertyVisibility.PUBLIC,
                new AnnotationDescriptor[]{
                        new AnnotationDescriptor(Field.class, 8, EmptyArgumentMap.INSTANCE)
                },
                TypeDescriptors.NULLABLE_STRING,
                0,
                mapping
        );
        properties[1] = new PropertyDescriptor(
                "artist",
                PropertyVisibility.PUBLIC,
                new AnnotationDescriptor[]{
                        new AnnotationDescriptor(Field.class, 8, EmptyArgumentMap.INSTANCE)
                },
                TypeDescriptors.NULLABLE_STRING,
                1,
                mapping
        );
        AnnotationDescriptor[] artworkAnnotations = {
                new AnnotationDescriptor(Field.class, 8, EmptyArgumentMap.INSTANCE)
        };
        // Unlike the two string properties, artwork builds its type descriptor from Uri.class with
        // no nested class descriptor.
        properties[2] = new PropertyDescriptor(
                "artwork",
                PropertyVisibility.PUBLIC,
                artworkAnnotations,
                TypeDescriptors.simpleType(Uri.class, true, null),
                2,
                mapping
        );
        // Assigned only after all three slots are filled, so definition never exposes a partly
        // populated properties array.
        definition = new ClassDescriptor(
                VideoMetadata.class,
                classAnnotations,
                properties,
                EmptyDescriptorArrays.NO_FUNCTIONS
        );
    }
}
