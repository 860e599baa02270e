package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class LongStringsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        String first = null;
        long number = 0L;
        String second = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            char c = (char) readInt;
            if (c != '\u0001') {
                if (c != '\u0002') {
                    if (c != '\u0003') {
                        ParcelReader.skipUnknownField(readInt, parcel);
                        continue;
                    }
                    number = ParcelReader.readLong(readInt, parcel);
                    continue;
                }
                second = ParcelReader.readString(readInt, parcel);
                continue;
            }
            first = ParcelReader.readString(readInt, parcel);
        }
        ParcelReader.finishHeader(end, parcel);
        return new LongStrings(number, first, second);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LongStrings[i];
    }
}
