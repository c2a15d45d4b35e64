/*
 * Writes each store callback straight into the shared AmazonPurchasingListener. A product data
 * response replaces the available SKUs and ignores the unavailable ones. A purchase answer is
 * always logged but is recorded only when it succeeded, and nothing here ever removes a purchased
 * SKU.
 */
package unnamed;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;

import java.util.Set;

/** Receives the Amazon store's answers and records them in the AmazonPurchasingListener. */
public class AmazonPurchasingObserver implements PurchasingListener {
    public AmazonPurchasingListener listener;

    public AmazonPurchasingObserver(AmazonPurchasingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUserDataResponse(String userId) {
        listener.userId = userId;
    }

    @Override
    public void onProductDataResponse(Set<String> availableSkus, Set<String> unavailableSkus) {
        // Clearing first means SKUs missing from the latest answer drop out of availableSkus.
        listener.availableSkus.clear();
        listener.availableSkus.addAll(availableSkus);
    }

    @Override
    public void onPurchaseResponse(String sku, boolean purchased) {
        Diagnostics.log(Log.INFO, "AmazonPurchasing", "Purchase of " + sku + " answered " + purchased);
        if (purchased) {
            listener.purchasedSkus.add(sku);
        }
    }
}
