package unnamed;

/**
 * Stand-in for the Play services / Firebase Preconditions helper: checkNotNull throws a
 * NullPointerException with the message when the reference is null, else returns it.
 */
public class Preconditions {

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
