/*
 * Holds the shared purchase state that AmazonPurchasingObserver writes into. The two SKU sets are
 * final, so the observer fills them in place and readers keep seeing the same sets.
 */
package unnamed;

import android.app.Activity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * State of the Amazon store for the shop swatches: the signed-in user, the SKUs on sale and the
 * SKUs purchased, and the activity currently shown (set by every screen on start and stop).
 */
public class AmazonPurchasingListener {
    public Activity activity;
    public List<String> skus;
    public String userId;
    public final Set<String> availableSkus = new HashSet<>();
    public final Set<String> purchasedSkus = new HashSet<>();

    public AmazonPurchasingListener(Activity activity, List<String> skus) {
        this.activity = activity;
        this.skus = skus;
    }

    /**
     * Called by every screen so the listener always refers to the activity currently shown.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** @return the Amazon user id, null when no user is signed in. */
    public String getUserId() {
        return userId;
    }
}
