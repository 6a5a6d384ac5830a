/*
 * Base of the parcelables written in the safe-parcel layout (see ParcelWriter).
 */
package unnamed;

import android.os.Parcelable;

public abstract class SafeParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
