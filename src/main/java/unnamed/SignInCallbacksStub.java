/*
 * Binder stub that decodes incoming sign-in callback transactions by code, reads each call's
 * arguments from the parcel and passes them to the matching abstract callback.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zaj;

public abstract class SignInCallbacksStub extends RemoteStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Codes 3, 4, 6, 7 and 8 are handled; any other code returns false without writing a
        // reply.
        switch (code) {
            case 3:
                // Arguments are read in the order they were written, so the two values in codes 3
                // and 7 must be read first then second.
                onSignInComplete(ParcelUtils.readParcelable(data, ConnectionResult.CREATOR), ParcelUtils.readParcelable(data, zaa.CREATOR));
                break;
            case 4:
                onDisconnectComplete(ParcelUtils.readParcelable(data, Status.CREATOR));
                break;
            case 6:
                onSignOutComplete(ParcelUtils.readParcelable(data, Status.CREATOR));
                break;
            case 7:
                onGetAccountComplete(ParcelUtils.readParcelable(data, Status.CREATOR), ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR));
                break;
            case 8:
                onResolveComplete(ParcelUtils.readParcelable(data, zaj.CREATOR));
                break;
            default:
                return false;
        }
        // Reached only after a handled callback returns normally; if the callback throws, no reply
        // is written.
        reply.writeNoException();
        return true;
    }
}
