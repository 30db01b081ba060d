/*
 * Chains billing setup to the inventory query, using the owner's mBillingProcessor and its cl
 * listener. The result of setup is never checked.
 */
package ir.jaldafen.followerbegir;

import billing.BillingHelper;
import billing.BillingResult;

/**
 * Page2Order2_lk's billing setup: once set up, the inventory is queried.
 */
class SetupListenerImpl implements BillingHelper.SetupFinishedListener {
    final Page2Order2_lk owner;

    SetupListenerImpl(Page2Order2_lk owner) {
        this.owner = owner;
    }

    @Override
    public void onIabSetupFinished(BillingResult result) {
        owner.mBillingProcessor.queryInventoryAsync(owner.cl);
    }
}
