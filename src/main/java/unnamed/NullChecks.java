/*
 * Static helpers that are never instantiated. hasValues gives false for a null array or any null
 * element and true for an empty array; checkNotNull throws instead of returning a flag.
 */
package unnamed;

/**
 * Small null checks.
 */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * @return true when the array is given and none of its values is null
     */
    public static boolean hasValues(Object[] values) {
        if (values == null) {
            return false;
        }
        for (Object value : values) {
            if (value == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the reference itself
     * @throws NullPointerException when it is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
