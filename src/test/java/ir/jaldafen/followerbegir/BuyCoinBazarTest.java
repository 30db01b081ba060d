/*
 * Tests the coin shop. The open helper signs in, launches buyCoinBazar with the given intent and
 * waits until the product list has an adapter. One test checks the header and first package, and
 * that a purchase that fails shows a failure popup, keeps the balance and marks the server's
 * purchase failed. The other opens the shop through a deep link that reports a payment, and checks
 * both the stored and the shown balance.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.order.ViewIds;

public class BuyCoinBazarTest extends AppTest {

    private buyCoinBazar open(Intent intent) {
        signIn("sara");
        buyCoinBazar shop = launch(buyCoinBazar.class, intent);
        waitFor(() -> ((ListView) shop.findViewById(R.id.allProductsList)).getAdapter() != null);
        return shop;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBackendsPackagesAndAnUnpaidPurchaseShowsTheFailure() {
        buyCoinBazar shop = open(new Intent(RuntimeEnvironment.getApplication(), buyCoinBazar.class));
        ListView list = shop.findViewById(R.id.allProductsList);
        // One header row plus the packages the server offers, four rows in all.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("بسته‌های سکه", text(list.getAdapter().getView(0, null, list), ViewIds.txt_header_title));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("1,000", text(first, ViewIds.txt_amount));
        first.findViewById(ViewIds.btn_buy).performClick();
        waitFor(() -> "خرید ناموفق".equals(popupText(ViewIds.popupTitle)));
        // The balance stays at 500, so the failed purchase added no coins.
        assertEquals(500, coins());
        assertEquals("ناموفق", server.user("sara").purchases.get(0).get("status"));
    }

    @Test
    public void deepLinkWithPaymentStoresTheBalance() {
        // payed=1 marks the payment, and cc carries the new balance of 900.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("followerbegir://buy?payed=1&cc=900"));
        link.setClass(RuntimeEnvironment.getApplication(), buyCoinBazar.class);
        buyCoinBazar shop = open(link);
        assertEquals(900, coins());
        assertEquals("900", text(shop.getWindow().getDecorView(), R.id.coinCount));
        assertEquals("خرید  موفق", popupText(ViewIds.popupTitle));
    }
}
