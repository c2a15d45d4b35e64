package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play services field-map entry parcel (shrunk name zam) (Play services, not rebuilt here): a parcelable
 * that carries no fields here, so nothing is written or read.
 */
public class zam implements Parcelable {

    public static final Creator<zam> CREATOR = new Creator<zam>() {
        @Override
        public zam createFromParcel(Parcel source) {
            return new zam();
        }

        @Override
        public zam[] newArray(int size) {
            return new zam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
