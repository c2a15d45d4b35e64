package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdate (the maps library is not served here; the map is a plain
 * stand-in): a camera move, either to a target at a zoom level or to fit bounds with a padding in
 * pixels. The map applies it (unnamed.cs).
 */
public final class CameraUpdate {
    public final LatLng target;
    public final float zoom;
    public final LatLngBounds bounds;
    public final int padding;

    /**
     * Google Maps makes CameraUpdate only through CameraUpdateFactory; this stub has public
     * constructors.
     */
    public CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = 0;
    }

    public CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = 0f;
        this.bounds = bounds;
        this.padding = padding;
    }
}
