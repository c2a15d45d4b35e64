package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Maps' MarkerOptions (not served here; the map is a plain stand-in): the
 * options of a marker to add, sent as a parcelable.
 */
public class MarkerOptions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
