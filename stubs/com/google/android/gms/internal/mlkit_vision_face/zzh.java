// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.android.gms.internal.mlkit_vision_face;

import android.os.Parcel;
import android.os.Parcelable;

/** A parcelled detector value with no fields of its own. */
public class zzh implements Parcelable {
    public static final Creator<zzh> CREATOR = new Creator<zzh>() {
        @Override
        public zzh createFromParcel(Parcel in) {
            return new zzh();
        }

        @Override
        public zzh[] newArray(int size) {
            return new zzh[size];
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
