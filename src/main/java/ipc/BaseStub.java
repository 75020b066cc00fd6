/*
 * Server side of a binder interface that pairs with BaseProxy. Codes above the user call range go
 * to Binder's built-in handling first. User codes must carry the matching interface token and are
 * then passed to dispatchTransact, which subclasses override; the default reports the code as
 * unhandled.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {

    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(
            int code,
            Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > 0x00FFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }

        } else {
            // Throws when the request's interface token does not match this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransact(code, data, reply, flags);
    }

    protected boolean dispatchTransact(
            int code,
            Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

}
