/*
 * Constant order matters: each ordinal plus one is the nibble value that is matched.
 */
package unnamed;

/**
 * The Nano generations, as the device reports them in its hardware version (see
 * NanoDeviceState.isVersionOf / isBoardOf).
 */
public enum NanoVersion {
    FIRST,
    SECOND
}
