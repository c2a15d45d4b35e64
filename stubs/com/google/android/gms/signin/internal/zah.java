package com.google.android.gms.signin.internal;

import com.google.android.gms.common.internal.ResolveAccountRequest;

/**
 * Stand-in for the Play services sign-in request parcel (shrunk name zah): made from the version
 * code and resolve-account request that ResolveAccountResponseCreator reads; nothing reads them back.
 */
public class zah {

    public zah(int versionCode, ResolveAccountRequest request) {
    }
}
