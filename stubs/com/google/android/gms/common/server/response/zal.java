package com.google.android.gms.common.server.response;

import java.util.ArrayList;

/**
 * Stand-in for the Play services field-map parcel (shrunk name zal): made from the version code,
 * class name and zam entries that ZalCreator reads; nothing reads them back.
 */
public class zal {

    public zal(int versionCode, String className, ArrayList<zam> entries) {
    }
}
