package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Stand-in for Google Maps' BitmapDescriptorFactory under its shrunk name (the maps library is not
 * served here; the map is a plain stand-in).
 */
public final class nt {

    /** fromResource: the marker image is the drawable resource. */
    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
