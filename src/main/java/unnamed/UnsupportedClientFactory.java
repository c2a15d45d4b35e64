/*
 * Extends ca.a with an override of a that throws NoSuchMethodError on every call, so it never
 * returns an object.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class UnsupportedClientFactory
        extends ca.a {
    @Override
    public final ca.f a(Context context, Looper looper, fc clientsettings, Object obj, fa connectioncallbacks,
            ga onconnectionfailedlistener) {
        throw new NoSuchMethodError();
    }
}
