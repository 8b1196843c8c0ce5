/*
 * Client proxy for the native face detector creator Binder interface. Method g writes the object
 * wrapper and options into a request, sends transaction code 1, and turns the returned binder into
 * a detector. A null binder gives null, a local object that is already a NativeFaceDetectorProxy
 * is used as is, and any other binder is wrapped in a new proxy.
 */
package vision.face;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.mlkit_vision_face.zzh;
import com.google.android.gms.internal.mlkit_vision_face.zzm;

public final class NativeFaceDetectorCreatorProxy extends BaseProxy implements zzm {

    NativeFaceDetectorCreatorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.vision.face.internal.client.INativeFaceDetectorCreator");
    }

    @Override
    public final NativeFaceDetectorProxy g(IObjectWrapper wrapper, zzh options) throws RemoteException {
        Parcel data = newParcel();
        ParcelWriter.writeStrongInterface(data, wrapper);
        ParcelWriter.writeParcelable(data, options);
        Parcel reply = transactForReply(1, data);

        IBinder binder = reply.readStrongBinder();
        NativeFaceDetectorProxy detector;
        if (binder == null) {
            detector = null;
        } else {
            // Per Android's Binder API, this yields the in-process interface for that descriptor
            // when one is attached, and null for a remote binder.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.vision.face.internal.client.INativeFaceDetector");
            detector = queryLocalInterface instanceof NativeFaceDetectorProxy ? (NativeFaceDetectorProxy) queryLocalInterface : new NativeFaceDetectorProxy(binder);

        }
        // transactForReply hands ownership of the reply to this method, so it is recycled here
        // once the binder has been read.
        reply.recycle();
        return detector;
    }

}
