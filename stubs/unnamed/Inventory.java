// Stand-in for the Inventory class of the bundled in-app billing helper (Google Play In-app
// Billing v3): the item details and purchases a query returned (none from the stand-in store).
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    public Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchaseMap.values());
    }
}
