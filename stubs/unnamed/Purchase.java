// Stand-in for the Purchase class of the bundled in-app billing helper (Google Play In-app
// Billing v3): one owned item. The stand-in store owns none, so none is made.
package unnamed;

public class Purchase {

    public String sku;
    public int purchaseState;

    public String getSku() {
        return sku;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        // Shows only SKU and state; the billing helper's Purchase prints its item type and JSON.
        return "PurchaseInfo: sku=" + sku + " state=" + purchaseState;
    }
}
