package com.google.android.gms.measurement.internal;

/**
 * Stand-in for the Play services measurement user attribute parcel (shrunk name zzga; analytics is not
 * rebuilt): only the type is used here.
 */
public class zzga {
}
