/*
 * Turns a confirmed special-offer click into a CoinPackage and hands it to the activity's
 * onProductSelected, which starts the purchase.
 */
package ir.jaldafen.followerbegir;

import java.util.concurrent.Callable;

import app.order.CoinPackage;

class PurchaseCallable implements Callable {
    final PurchaseClickListener listener;

    PurchaseCallable(PurchaseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        PurchaseClickListener purchaseClickListener = this.listener;
        // Copies coins, price and product id from the listener; the previous-coins and off
        // arguments are the fixed values "0" and "no".
        CoinPackage info = new CoinPackage(purchaseClickListener.coins, "0", purchaseClickListener.price, purchaseClickListener.productId, "no");
        this.listener.owner.onProductSelected(info);
        return null;
    }
}
