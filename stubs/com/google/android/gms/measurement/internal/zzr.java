package com.google.android.gms.measurement.internal;

/**
 * Stand-in for the Play services measurement conditional user property parcel (shrunk name zzr; analytics is not
 * rebuilt): only the type is used here.
 */
public class zzr {
}
