// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.android.gms.internal.mlkit_vision_face;

import android.os.Parcel;
import android.os.Parcelable;

/** A parcelled detector value with no fields of its own. */
public class zzp implements Parcelable {
    public static final Creator<zzp> CREATOR = new Creator<zzp>() {
        @Override
        public zzp createFromParcel(Parcel in) {
            return new zzp();
        }

        @Override
        public zzp[] newArray(int size) {
            return new zzp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
