/*
 * Collection helpers for the image loader.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ImageLoaderCollections {
    private ImageLoaderCollections() {}

    // A new list with the collection's elements, nulls (cleared weak entries) left out.
    public static List copyWithoutNulls(Collection values) {
        ArrayList list = new ArrayList(values.size());
        for (Object value : values) {
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }
}
