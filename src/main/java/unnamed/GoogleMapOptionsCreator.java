package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        CameraPosition cameraPosition = null;
        Float minZoom = null;
        Float maxZoom = null;
        LatLngBounds latLngBounds = null;
        Integer field20 = null;
        String field21 = null;
        byte field2 = -1;
        byte field3 = -1;
        int field4 = 0;
        byte field6 = -1;
        byte field7 = -1;
        byte field8 = -1;
        byte field9 = -1;
        byte field10 = -1;
        byte field11 = -1;
        byte field12 = -1;
        byte field14 = -1;
        byte field15 = -1;
        byte field19 = -1;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case '\u0002':
                    field2 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u0003':
                    field3 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u0004':
                    field4 = ParcelReader.readInt(readInt, parcel);
                    continue;
                case '\u0005':
                    cameraPosition = ParcelReader.readParcelable(parcel, readInt, CameraPosition.CREATOR);
                    continue;
                case '\u0006':
                    field6 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u0007':
                    field7 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\b':
                    field8 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\t':
                    field9 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\n':
                    field10 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u000b':
                    field11 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\f':
                    field12 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u000e':
                    field14 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u000f':
                    field15 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u0010':
                    minZoom = ParcelReader.readFloat(readInt, parcel);
                    continue;
                case '\u0011':
                    maxZoom = ParcelReader.readFloat(readInt, parcel);
                    continue;
                case '\u0012':
                    latLngBounds = ParcelReader.readParcelable(parcel, readInt, LatLngBounds.CREATOR);
                    continue;
                case '\u0013':
                    field19 = ParcelReader.readByte(readInt, parcel);
                    continue;
                case '\u0014':
                    field20 = ParcelReader.readInteger(readInt, parcel);
                    continue;
                case '\u0015':
                    field21 = ParcelReader.readString(readInt, parcel);
                    continue;
                default:
                    ParcelReader.skipUnknownField(readInt, parcel);
                    continue;
            }
        }
        ParcelReader.finishHeader(end, parcel);
        return new GoogleMapOptions(field2, field3, field4, cameraPosition, field6, field7, field8, field9, field10, field11, field12, field14, field15, minZoom, maxZoom, latLngBounds, field19, field20, field21);
    }

    @Override
    public final Object[] newArray(int i) {
        return new GoogleMapOptions[i];
    }
}
