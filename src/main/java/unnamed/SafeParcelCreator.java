/*
 * Parcelable creator for the safe-parcel layout that ParcelWriter writes. kind names the class it
 * creates: 11 is BooleanParcelable, whose field 1 holds the flag. Unknown fields are skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelCreator implements Parcelable.Creator {
    public final int kind;

    public SafeParcelCreator(int kind) {
        this.kind = kind;
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        int size = readSize(parcel, parcel.readInt());
        int end = parcel.dataPosition() + size;
        boolean enabled = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int fieldSize = readSize(parcel, header);
            int start = parcel.dataPosition();
            if ((header & 0xFFFF) == 1) {
                enabled = parcel.readInt() != 0;
            }
            parcel.setDataPosition(start + fieldSize);
        }
        return new BooleanParcelable(enabled);
    }

    @Override
    public Object[] newArray(int size) {
        return new BooleanParcelable[size];
    }
}
