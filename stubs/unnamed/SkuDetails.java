// Stand-in for the SkuDetails class of the bundled in-app billing helper (Google Play In-app
// Billing v3): the store's listing of one item. The stand-in store lists none, so none is made.
package unnamed;

public class SkuDetails {

    public String sku;
    public String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Shows SKU and price; the billing helper's SkuDetails prints its raw JSON.
        return "SkuDetails: sku=" + sku + " price=" + price;
    }
}
