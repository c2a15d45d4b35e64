package com.google.android.gms.measurement.internal;

/**
 * Stand-in for the Play services measurement event parcel (shrunk name zzaj; analytics is not
 * rebuilt): only the type is used here.
 */
public class zzaj {
}
