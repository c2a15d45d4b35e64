package unnamed;

/**
 * Stand-in for Google Maps' OnMapReadyCallback under its shrunk name (the maps library is not
 * served here; the map is a plain stand-in).
 */
public interface es {

    /** onMapReady */
    void a(cs map);
}
