// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.android.gms.internal.mlkit_vision_face;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** The native face-detector creator. */
public interface zzm extends IInterface {
    IInterface g(IObjectWrapper wrapper, zzh options) throws RemoteException;
}
