package com.google.android.gms.measurement.internal;

/**
 * Stand-in for the Play services measurement app metadata parcel (shrunk name zzm; analytics is
 * not rebuilt): made from the 20 values MeasurementParcelCreator reads, named by their parcel
 * field ids; nothing reads them back.
 */
public class zzm {

    public zzm(String field2, String field3, String field4, String field5, long field6, long field7,
            String field8, boolean field9, boolean field10, long field11, String field12, long field13,
            long field14, int field15, boolean field16, boolean field17, boolean field18, String field19,
            Boolean field21, long field22) {
    }
}
