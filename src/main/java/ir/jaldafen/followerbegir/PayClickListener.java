/*
 * Click handler for the featured package's buy button. It shows a two-button confirm popup with
 * the stored label as its message. The popup's confirm action is a ConfirmCallable built from this
 * listener, so confirming starts the purchase of this listener's package.
 */
package ir.jaldafen.followerbegir;

import android.view.View;

import app.order.AppHelper;

class PayClickListener implements View.OnClickListener {
	final buyCoinMyket owner;
	final String coins;
	final String price;
	final String productId;
	final String label;


	PayClickListener(buyCoinMyket owner, String label, String coins, String price, String productId)
	{
		this.owner = owner;
		this.label = label;
		this.coins = coins;
		this.price = price;
		this.productId = productId;
	}
	
	@Override
	public void onClick(View v) {
    	AppHelper.showTwoButtonPopup(
        		owner.getBaseContext(),
        		owner.consumePurchaseFor,
        		"",
        		this.label, 
        		
        		null,

        		new ConfirmCallable(this),

        		null,
        		"خرید",
        		"انصراف");
		
	}	
}
