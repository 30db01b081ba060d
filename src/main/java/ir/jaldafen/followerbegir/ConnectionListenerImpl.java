/*
 * Links the billing inventory query to Page2Order2_lk. It ignores both the result and the
 * inventory, so a failed query still leads on to payment.
 */
package ir.jaldafen.followerbegir;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;

/**
 * Page2Order2_lk's inventory answer: the payment starts either way.
 */
class ConnectionListenerImpl implements BillingHelper.InventoryListener {
    final Page2Order2_lk owner;

    ConnectionListenerImpl(Page2Order2_lk owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        // retryPayment is static and takes the activity as an argument.
        Page2Order2_lk.retryPayment(owner);
    }
}
