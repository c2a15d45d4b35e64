package unnamed;

/**
 * Stand-in for an ez-vcard property marker interface (HasAltId in the library): marks the
 * property types that stand as values; it declares nothing.
 */
public interface PropertyValue {
}
