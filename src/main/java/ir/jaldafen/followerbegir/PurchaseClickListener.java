/*
 * Click handler for the special-offer button that holds the offer's details and asks the user to
 * confirm before buying. Confirming runs a PurchaseCallable, which reads these fields back to
 * start the purchase.
 */
package ir.jaldafen.followerbegir;

import android.view.View;

import java.util.concurrent.Callable;

import app.order.AppHelper;

class PurchaseClickListener implements View.OnClickListener {
    final String coins;
    final String message;
    final buyCoinBazar owner;
    final String price;
    final String productId;

    PurchaseClickListener(buyCoinBazar owner2, String message2, String coins2, String price2, String product_id) {
        this.owner = owner2;
        this.message = message2;
        this.coins = coins2;
        this.price = price2;
        this.productId = product_id;
    }

    @Override
    public void onClick(View view) {
        Callable result = new PurchaseCallable(this);
        // The confirm callable is the first action, with no view and no cancel action. Nothing is
        // bought until the user presses the confirm button.
        AppHelper.showTwoButtonPopup(this.owner.getBaseContext(), this.owner.activity, "", this.message, null, result, null, "خرید", "انصراف");
    }
}
