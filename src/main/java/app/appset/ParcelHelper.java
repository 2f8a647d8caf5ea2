/*
 * Reads and writes the values of the app-set binder calls; a readParcelable must meet a
 * writeParcelable at the same place so the leading flag lines up.
 */
package app.appset;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel values of the app-set service calls: a parcelable goes behind an int flag (0 for null),
 * an interface goes as its binder.
 */
final class ParcelHelper {

    static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // Any non-zero flag means the creator reads the fields that follow.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags 0 writes the value without the return-value marker.
            value.writeToParcel(parcel, 0);
        }
    }

    static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface goes out as a null binder.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
