// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.android.gms.internal.mlkit_vision_face;

/** An enum value with its wire number. */
public interface zzcs {
    int zza();
}
