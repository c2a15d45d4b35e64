package unnamed;

/**
 * Stand-in for the Play services base parcel helper under a second shrunk name: the same
 * readParcelable as ParcelHelper (inherited).
 */
public class ParcelUtils extends ParcelHelper {
}
