// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelWriter {
    static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
