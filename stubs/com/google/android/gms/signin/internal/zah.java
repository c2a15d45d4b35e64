package com.google.android.gms.signin.internal;

import com.google.android.gms.common.internal.ResolveAccountRequest;

/**
 * Stand-in for the Play services sign-in request parcel (shrunk name zah): a version code and the
 * resolve-account request, as ResolveAccountResponseCreator reads them.
 */
public class zah {
    public final int versionCode;
    public final ResolveAccountRequest request;

    public zah(int versionCode, ResolveAccountRequest request) {
        this.versionCode = versionCode;
        this.request = request;
    }
}
