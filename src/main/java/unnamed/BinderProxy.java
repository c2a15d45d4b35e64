package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * The request starts with the interface token, which the receiving stub checks before reading
     * the arguments.
     */
    public final Parcel obtainParcel() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the parcel holding the request to the remote stub and reads back the response before recycling the request parcel.
     */
    public final Parcel transactForReply(int code, Parcel data) throws RemoteException {
        final Parcel response = Parcel.obtain();
        try {
            // data is always recycled, so the caller must not reuse it. On success the caller owns
            // response and must recycle it.
            remote.transact(code, data, response, 0);
            // A remote exception written into the reply is rethrown here, and the response is
            // recycled on that path.
            response.readException();
            return response;
        } catch (RuntimeException e) {
            response.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Sends the request like transactForReply, for calls without a result: the reply is only
     * checked for a remote exception and then recycled.
     */
    public final void transact(int code, Parcel data) throws RemoteException {
        transactForReply(code, data).recycle();
    }
}
