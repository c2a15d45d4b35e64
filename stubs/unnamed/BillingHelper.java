// Stand-in for the in-app billing helper that the app bundles (a copy of the Google Play In-app
// Billing v3 helper, which talks to the Play Store's billing service). No billing service is
// reachable here: the stand-in answers "not purchased". Setup succeeds, an inventory query
// returns no item details and no purchases, every purchase flow fails with "billing
// unavailable" and every consume with "item not owned". Results are delivered on the main looper,
// as the helper's async calls do.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public boolean debugLog;
    public String debugTag = "BillingHelper";
    public boolean setupDone;
    public boolean disposed;
    public Handler handler = new Handler(Looper.getMainLooper());

    /** The key that checks the store's signatures; the stand-in store signs nothing. */
    public BillingHelper(String base64PublicKey) {
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "Item not owned";
            default:
                return "Error " + code;
        }
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    public void logDebug(String msg) {
        if (debugLog) {
            Log.d(debugTag, msg);
        }
    }

    public void startSetup(final SetupFinishedListener listener) {
        // Unlike IabHelper, which throws once disposed, this helper can be set up again after
        // dispose(), because dispose only clears setupDone.
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        logDebug("Starting in-app billing setup (stand-in store).");
        setupDone = true;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            });
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        disposed = true;
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** The stand-in store lists no item details (no prices) and no purchases. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final PurchaseFinishedListener listener) {
        // Only setup is checked. IabHelper also refuses to start an async operation while another
        // is in progress. No such check is made here, so overlapping purchase, query and consume
        // calls each get their own posted answer.
        checkSetupDone("launchPurchaseFlow");
        logDebug("Purchase of " + sku + " refused: no billing service.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Unable to buy item"), null);
                }
            }
        });
    }

    /** No purchase flow ever starts an activity here, so no result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final List<Purchase> purchases, final ConsumeMultiFinishedListener listener) {
        checkSetupDone("consume");
        final List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeMultiFinished(purchases, results);
                }
            }
        });
    }
}
