/*
 * Drives the coin shop for a signed-in account whose balance starts at 500, and checks each
 * purchase against the server's records. Each test opens the shop and may first call
 * BillingHelper.payNextPurchase, which makes the next purchase pay with the given token. It then
 * taps the first package; a purchase that was not set up this way fails.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import app.order.ViewIds;
import billing.BillingHelper;

public class BuyCoinTest extends AppTest {

    private buyCoinMyket open() {
        GetFollower main = signIn("sara");
        main.findViewById(ViewIds.buyCoinTab).performClick();
        buyCoinMyket shop = (buyCoinMyket) next(main, buyCoinMyket.class);
        // The product list gets its adapter only once the packages have loaded, so a click before
        // this point would find no rows.
        waitFor(() -> ((ListView) shop.findViewById(ViewIds.productList)).getAdapter() != null);
        return shop;
    }

    /** Buys the first package in the list: 1000 coins. */
    private static void buyFirst(buyCoinMyket shop) {
        ListView list = shop.findViewById(ViewIds.productList);
        // Adapter position 1 holds the first package: adding its 1000 coins to the 500 start
        // balance gives the 1500 the tests wait for.
        list.getAdapter().getView(1, null, list).findViewById(ViewIds.buy_button).performClick();
    }

    @Test
    public void paidPurchaseAddsTheCoinsAndShowsInTheBuyLog() {
        buyCoinMyket shop = open();
        BillingHelper.payNextPurchase("token-1");
        buyFirst(shop);
        waitFor(() -> coins() == 1500);
        assertEquals("1500", text(shop, ViewIds.coinCountView));
        assertEquals("خرید  موفق", popupText(ViewIds.popupTitle));

        shop.findViewById(ViewIds.logBuyCoinLayout).performClick();
        LogBuyCoin log = (LogBuyCoin) next(shop, LogBuyCoin.class);
        ListView list = log.findViewById(ViewIds.buyLogList);
        waitFor(() -> list.getAdapter() != null);
        // The single purchase appears in row 0, and that row's username field shows the purchase
        // token rather than an account name.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("موفق", ((TextView) row.findViewById(ViewIds.log_result)).getText().toString());
        assertEquals("token-1", ((TextView) row.findViewById(ViewIds.log_username)).getText().toString());
    }

    @Test
    public void unpaidPurchaseLeavesTheBalanceAndShowsTheFailure() {
        buyCoinMyket shop = open();
        buyFirst(shop);
        waitFor(() -> "خرید ناموفق".equals(popupText(ViewIds.popupTitle)));
        // The failed purchase is still stored on the server with a failed status, while both the
        // local and server balances stay at 500.
        assertEquals("ناموفق", server.user("sara").purchases.get(0).get("status"));
        assertEquals(500, coins());
        assertEquals(500, server.user("sara").coins);
    }

    @Test
    public void theSameTokenTwiceCreditsOnce() {
        buyCoinMyket shop = open();
        BillingHelper.payNextPurchase("token-1");
        buyFirst(shop);
        waitFor(() -> coins() == 1500);
        // A second purchase with a token already credited is refused with the retry toast, and
        // both balances stay at 1500.
        BillingHelper.payNextPurchase("token-1");
        buyFirst(shop);
        waitFor(() -> "لطفا مجددا سعی کنید".equals(toast()));
        assertEquals(1500, server.user("sara").coins);
        assertEquals(1500, coins());
    }
}
