package unnamed;

import android.os.IInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zaj;

/**
 * Stand-in for the Play services ISignInCallbacks interface: the results the sign-in service
 * sends back.
 */
public interface SignInCallbacks extends IInterface {

    void onSignInComplete(ConnectionResult result, zaa response);

    void onDisconnectComplete(Status status);

    void onSignOutComplete(Status status);

    void onGetAccountComplete(Status status, GoogleSignInAccount account);

    void onResolveComplete(zaj response);
}
