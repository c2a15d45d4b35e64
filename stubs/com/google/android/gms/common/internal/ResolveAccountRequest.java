/*
 * A parcel round trip yields an empty request; Play services parcels its account and session id.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play services ResolveAccountRequest (Play services, not rebuilt here): a parcelable
 * that carries no fields here, so nothing is written or read.
 */
public class ResolveAccountRequest implements Parcelable {

    public static final Creator<ResolveAccountRequest> CREATOR = new Creator<ResolveAccountRequest>() {
        @Override
        public ResolveAccountRequest createFromParcel(Parcel source) {
            return new ResolveAccountRequest();
        }

        @Override
        public ResolveAccountRequest[] newArray(int size) {
            return new ResolveAccountRequest[size];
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
