// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.android.gms.dynamic;

import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
}
