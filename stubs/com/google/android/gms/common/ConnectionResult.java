/*
 * Writes a bare int where Play services writes a safe-parcel object with resolution and message.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play services' ConnectionResult (not served here; Play services is not rebuilt):
 * the status code of a connection attempt, sent as a parcelable.
 */
public class ConnectionResult implements Parcelable {
    /** The status of an available service (the directories map checks it). */
    public static final int SUCCESS = 0;

    public final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public static final Creator<ConnectionResult> CREATOR = new Creator<ConnectionResult>() {
        @Override
        public ConnectionResult createFromParcel(Parcel source) {
            return new ConnectionResult(source.readInt());
        }

        @Override
        public ConnectionResult[] newArray(int size) {
            return new ConnectionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }
}
