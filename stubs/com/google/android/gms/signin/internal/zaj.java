package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the resolve-account response parcel of the Play services sign-in client (shrunk name zaj) (Play services, not rebuilt here): a parcelable
 * that carries no fields here, so nothing is written or read.
 */
public class zaj implements Parcelable {

    public static final Creator<zaj> CREATOR = new Creator<zaj>() {
        @Override
        public zaj createFromParcel(Parcel source) {
            return new zaj();
        }

        @Override
        public zaj[] newArray(int size) {
            return new zaj[size];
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
