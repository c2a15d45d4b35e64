// Stand-in for the SkuDetails class of the bundled in-app billing helper (Google Play In-app
// Billing v3): the store's listing of one item.
package unnamed;

public class SkuDetails {

    public String sku;
    public String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: sku=" + sku + " price=" + price;
    }
}
