/*
 * Wraps one boolean as a parcelable value whose equality and hash depend only on that boolean,
 * serialized as a single int field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends SafeParcelableBase {

    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new SafeParcelCreator(11);
    public final boolean enabled;

    public BooleanParcelable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BooleanParcelable)) {
            return false;
        }
        return this.enabled == ((BooleanParcelable) obj).enabled;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.enabled)});
    }

    /**
     * The flag is written as 1 or 0 after a header for field 1 with size 4, matching the single
     * int. finishObject needs the position returned by beginObject, so the two calls must stay
     * paired.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.finishObject(parcel, header);
    }
}
