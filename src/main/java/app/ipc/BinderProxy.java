/*
 * Client-side base for a Binder interface. A subclass takes a parcel already stamped with the
 * interface descriptor, fills it, and passes it to transactAndRead for a two-way call or to
 * transactOneway for a one-way call. Both helpers recycle the data parcel, so callers must not use
 * it afterwards.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel obtainParcelWithToken() {
        Parcel request = Parcel.obtain();
        // BinderStub.onTransact checks this token with enforceInterface before dispatching.
        request.writeInterfaceToken(descriptor);
        return request;
    }

    protected final void transactAndRead(int id, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(id, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int id, Parcel data) {
        try {
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY, so there is no reply parcel and the call does not
                // wait for the remote side.
                binder.transact(id, data, null, 1);
            } finally {
                data.recycle();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
