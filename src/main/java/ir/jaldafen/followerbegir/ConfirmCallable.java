/*
 * Confirm action for a pay popup: wraps the listener's coins, price and product id in a
 * CoinPackage and passes it to the owner's onProductSelected.
 */
package ir.jaldafen.followerbegir;

import java.util.concurrent.Callable;

import app.order.CoinPackage;

class ConfirmCallable implements Callable<Void>
{
	final private PayClickListener listener;
	
	public ConfirmCallable(PayClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public Void call() throws Exception {
			PayClickListener l = this.listener;
			CoinPackage pkg = new CoinPackage(l.coins, "0", l.price, l.productId, "no");
			l.owner.onProductSelected(pkg);
		return null;
	}
	
}
