/*
 * A parcel round trip yields an empty account; Play services keeps its id and email.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google sign-in's GoogleSignInAccount (the signed-in account) (Play services, not rebuilt here): a parcelable
 * that carries no fields here, so nothing is written or read.
 */
public class GoogleSignInAccount implements Parcelable {

    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel source) {
            return new GoogleSignInAccount();
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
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
