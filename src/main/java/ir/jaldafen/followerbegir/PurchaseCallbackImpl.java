/*
 * Copies a billing outcome onto Page2Order2_lk's fields and only then calls executeEndBuy, so the
 * code, message and data are in place when it runs.
 */
package ir.jaldafen.followerbegir;

import android.util.Base64;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Purchase;

/**
 * Page2Order2_lk's purchase outcome, paid or not, goes to the backend with its code and message.
 */
class PurchaseCallbackImpl implements BillingHelper.PurchaseFinishedListener {
    final Page2Order2_lk owner;

    PurchaseCallbackImpl(Page2Order2_lk owner) {
        this.owner = owner;
    }

    @Override
    public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
        owner.errorCode = result.getResponse();
        owner.resultMessage = result.getMessage();
        owner.pendingListener = purchase;
        // A null purchase sends empty purchase data. Otherwise the original JSON is Base64-encoded
        // on one line, because NO_WRAP leaves out line breaks.
        String json = purchase != null ? purchase.getOriginalJson() : "";
        owner.purchaseData = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        owner.executeEndBuy();
    }
}
