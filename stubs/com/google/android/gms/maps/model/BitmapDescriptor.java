package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor (the maps library is not served here; the map is a
 * plain stand-in): the image of a marker, here the drawable resource the stand-in map draws.
 */
public final class BitmapDescriptor {
    public final int resourceId;

    /**
     * Google Maps gives these only through BitmapDescriptorFactory, not a public constructor.
     */
    public BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
