package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Maps' CameraPosition (not served here; the map is a plain stand-in): a
 * parcelable camera position, read back through CREATOR.
 */
public class CameraPosition implements Parcelable {

    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel source) {
            return new CameraPosition();
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing here; Google Maps' CameraPosition writes its target, zoom, tilt and bearing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
