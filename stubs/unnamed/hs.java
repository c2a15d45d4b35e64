package unnamed;

/**
 * Stand-in for Google Maps' UiSettings under its shrunk name (the maps library is not served here;
 * the map is a plain stand-in that draws none of these controls): keeps three on/off settings.
 * Which three the shrunk names stand for is not known; here a is the zoom controls, b the
 * my-location button and c the map toolbar.
 */
public class hs {
    public boolean zoomControlsEnabled = true;
    public boolean myLocationButtonEnabled = true;
    public boolean mapToolbarEnabled = true;

    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void b(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void c(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
