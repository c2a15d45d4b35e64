/*
 * Holds one int resource identifier, set once by the static initializer.
 */
package unnamed;

public final class PlayServicesStrings {

    static {
		common_google_play_services_unknown_issue = 2131689601;
    }
	public static final int common_google_play_services_unknown_issue;
}
