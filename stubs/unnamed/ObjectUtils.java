package unnamed;

import java.util.Arrays;

/**
 * Stand-in for the Play services Objects helper: null-safe equality and a hash of several values.
 */
public final class ObjectUtils {

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hashOf(Object... values) {
        return Arrays.hashCode(values);
    }
}
