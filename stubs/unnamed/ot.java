package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' Marker under its shrunk name (the maps library is not served here; the
 * map is a plain stand-in): a marker of a map (cs), made from MarkerOptions.
 */
public class ot {
    public final cs map;
    public final LatLng position;
    public final String title;
    public final String snippet;
    public final BitmapDescriptor icon;
    public final float anchorU;
    public final float anchorV;
    public float alpha = 1.0f;

    public ot(cs map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    /** setAlpha */
    public void a(float alpha) {
        this.alpha = alpha;
        map.redraw();
    }

    /** getSnippet */
    public String b() {
        return snippet;
    }

    /** getTitle */
    public String c() {
        return title;
    }

    /** hideInfoWindow */
    public void d() {
        map.hideInfoWindow(this);
    }
}
