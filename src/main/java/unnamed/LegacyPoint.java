/*
 * Deprecated point that passes latitude and longitude straight to its base class.
 */
package unnamed;

@Deprecated
public class LegacyPoint extends LegacyPointBase {

    public LegacyPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
