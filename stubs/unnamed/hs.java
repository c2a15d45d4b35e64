package unnamed;

/**
 * Stand-in for Google Maps' UiSettings under its shrunk name (the maps library is not served here):
 * three on/off settings of map controls, which change nothing, as the stand-in map draws none of
 * these controls.
 */
public class hs {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
