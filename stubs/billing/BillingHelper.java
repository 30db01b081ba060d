// Stand-in for the app store's in-app billing library (stubs/billing, compiled into the app). It
// answers unpaid: setup succeeds, the inventory is empty and a purchase ends as not paid with no
// Purchase. Only a test's own call to payNextPurchase makes the next purchase succeed.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    private static String nextPaidToken;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public BillingHelper(Context context, String publicKey) {
        this.context = context;
    }

    /**
     * For tests only: the next purchase is paid and carries this token.
     */
    public static void payNextPurchase(String token) {
        nextPaidToken = token;
    }

    public void startSetup(final SetupFinishedListener listener) {
        main.post(() -> listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        main.post(() -> listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), new Inventory()));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String payload) {
        final String token = nextPaidToken;
        nextPaidToken = null;
        if (token == null) {
            main.post(() -> listener.onIabPurchaseFinished(new BillingResult(BillingResult.NOT_PAID, "Purchase not paid."), null));
            return;
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "order-" + token).put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token);
            purchase = new Purchase("inapp", json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onIabPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), purchase));
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        main.post(() -> listener.onConsumeFinished(purchase, new BillingResult(BillingResult.OK, "Successful consume.")));
    }

    /**
     * No purchase screen is started, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
