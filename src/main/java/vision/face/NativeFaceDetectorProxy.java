/*
 * Client proxy for the native face detector Binder interface, with three calls. Code 3 sends only
 * the interface token and reads no data. Code 1 sends a wrapper and options. Code 4 sends three
 * wrappers, six ints and options. Both detection calls read back a typed array of zzf results and
 * then recycle the reply.
 */
package vision.face;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.mlkit_vision_face.zzf;
import com.google.android.gms.internal.mlkit_vision_face.zzp;

public final class NativeFaceDetectorProxy extends BaseProxy implements IInterface {
    NativeFaceDetectorProxy(IBinder binder) {
        super(binder, "com.google.android.gms.vision.face.internal.client.INativeFaceDetector");
    }

    /**
     * The request carries nothing but the interface token.
     */
    public final void stop() throws RemoteException {
        transactWithoutResult(3, newParcel());
    }

    public final zzf[] detect(IObjectWrapper wrapper, zzp options) throws RemoteException {
        Parcel data = newParcel();
        ParcelWriter.writeStrongInterface(data, wrapper);
        ParcelWriter.writeParcelable(data, options);
        Parcel reply = transactForReply(1, data);

        // Per Parcel's contract, this gives null when the remote side wrote a negative length.
        zzf[] faces = reply.createTypedArray(zzf.CREATOR);
        reply.recycle();
        return faces;
    }

    /**
     * The write order must match the order the remote side reads: three wrappers, then format,
     * width, height, the two extra ints and rotation, then options.
     */
    public final zzf[] detectInFrame(
            IObjectWrapper imageData,
            IObjectWrapper wrapper, IObjectWrapper metadata,
            int format, int width, int height, int firstExtra, int secondExtra, int rotation, zzp options) throws RemoteException {

        Parcel parcel = newParcel();
        ParcelWriter.writeStrongInterface(parcel, imageData);
        ParcelWriter.writeStrongInterface(parcel, wrapper);
        ParcelWriter.writeStrongInterface(parcel, metadata);
        parcel.writeInt(format);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(firstExtra);
        parcel.writeInt(secondExtra);
        parcel.writeInt(rotation);
        ParcelWriter.writeParcelable(parcel, options);

        Parcel receiver = transactForReply(4, parcel);
        zzf[] faces = receiver.createTypedArray(zzf.CREATOR);
        receiver.recycle();
        return faces;
    }

}
