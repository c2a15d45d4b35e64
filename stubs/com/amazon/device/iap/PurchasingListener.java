// Stand-in for the Amazon In-App Purchasing SDK's com.amazon.device.iap.PurchasingListener (not
// in a public registry): the answers PurchasingService hands back.
package com.amazon.device.iap;

import java.util.Set;

/**
 * Takes plain values where the SDK passes response objects.
 */
public interface PurchasingListener {
    /** userId null: no Amazon account signed in. */
    void onUserDataResponse(String userId);

    void onProductDataResponse(Set<String> availableSkus, Set<String> unavailableSkus);

    void onPurchaseResponse(String sku, boolean purchased);
}
