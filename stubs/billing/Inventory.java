// Stand-in for the billing library's inventory (see BillingHelper): it owns nothing.
package billing;

public class Inventory {
    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
