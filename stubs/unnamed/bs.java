package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory under its shrunk name (the maps library is not
 * served here; the map is a plain stand-in).
 */
public final class bs {

    /** newLatLngZoom */
    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    /** newLatLngBounds: the bounds fill the map less the padding (pixels) on each side. */
    public static CameraUpdate a(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
