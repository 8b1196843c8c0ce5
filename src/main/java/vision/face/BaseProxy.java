/*
 * Base for Binder client proxies. Each request Parcel is stamped with the interface descriptor,
 * sent synchronously through the remote IBinder with flags 0, and the reply is checked for an
 * exception the remote side wrote.
 */
package vision.face;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    protected BaseProxy(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    /**
     * Requests must start from this Parcel so the interface token matches the descriptor the
     * remote side checks.
     */
    protected final Parcel newParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * The caller owns the returned reply and must recycle it, while the request Parcel is recycled
     * here on every path.
     */
    protected final Parcel transactForReply(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;

        } catch (RuntimeException e) {
            // The caller never receives the reply on this path, so it is recycled before the
            // exception is rethrown.
            reply.recycle();
            throw e;

        } finally {
            parcel.recycle();

        }
    }

    /**
     * Both Parcels are recycled on every path, since no reply data is returned.
     */
    protected final void transactWithoutResult(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

}
