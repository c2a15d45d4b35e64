package com.google.android.gms.common.server.response;

import java.util.ArrayList;

/**
 * Stand-in for the Play services field-map parcel (shrunk name zal): a version code, a class name
 * and its zam entries, as ZalCreator reads them.
 */
public class zal {
    public final int versionCode;
    public final String className;
    public final ArrayList<zam> entries;

    public zal(int versionCode, String className, ArrayList<zam> entries) {
        this.versionCode = versionCode;
        this.className = className;
        this.entries = entries;
    }
}
