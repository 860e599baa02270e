/*
 * Holds an int type, a long value and two flags, and writes them to a Parcel as a header-wrapped
 * record.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFlags extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableFlags> CREATOR = new ParcelableFlagsCreator();
    public final int type;
    public final boolean firstFlag;
    public final long value;
    public final boolean secondFlag;

    public ParcelableFlags(long value, int type, boolean firstFlag, boolean secondFlag) {
        this.type = type;
        this.firstFlag = firstFlag;
        this.value = value;
        this.secondFlag = secondFlag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each field is written under its own id from 1 to 4, and finishHeader closes the record
        // begun here, so the two calls must stay paired around the writes.
        int header = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeInt(parcel, 1, this.type);
        ParcelWriter.writeBoolean(parcel, 2, this.firstFlag);
        ParcelWriter.writeLong(parcel, 3, this.value);
        ParcelWriter.writeBoolean(parcel, 4, this.secondFlag);
        ParcelWriter.finishHeader(header, parcel);
    }
}
