/*
 * Maps a package name to one of two store constants by a substring check on its lower-cased form;
 * null or any other name gives GOOGLE_PLAY.
 */
package unnamed;

/** The app store a build is for, from its package name: 2 for the Amazon Appstore, else 1 (Google Play). */
public class StoreType {
    public static final int GOOGLE_PLAY = 1;
    public static final int AMAZON = 2;

    public static int fromPackageName(String packageName) {
        if (packageName != null && packageName.toLowerCase().contains("amazon")) {
            return AMAZON;
        }
        return GOOGLE_PLAY;
    }
}
