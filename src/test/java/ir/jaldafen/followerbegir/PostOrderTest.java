/*
 * Tests the like and view order flow for a single post link. form signs in, fills in the link, a
 * valid mobile number and the rules box on Order2Other2_lk, and submits, so the blank-link test
 * can reuse it. The packages screen, the order log and the reopened order are checked against the
 * orders the server keeps in pageOrders.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/**
 * The like and view order screens, started by intent as nothing in the app opens them.
 */
public class PostOrderTest extends AppTest {
    /**
     * The post's shortcode, ABC123, is what the packages screen shows in its username field.
     */
    private static final String POST = "https://www.instagram.com/p/ABC123/";

    private Order2Other2_lk form(String url) {
        signIn("sara");
        Order2Other2_lk form = launch(Order2Other2_lk.class);
        type(form, R.id.txt_order2_url, url);
        type(form, R.id.txt_order2_mob, "09121234567");
        ((CheckBox) form.findViewById(R.id.chk_ghavanin)).setChecked(true);
        form.findViewById(R.id.btn_order2).performClick();
        return form;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likeOrderReachesThePackagesAndAnUnpaidOneIsListedAndReopens() {
        Page2Order2_lk packages = (Page2Order2_lk) next(form(POST), Page2Order2_lk.class);
        assertEquals("ABC123", text(packages.getWindow().getDecorView(), R.id.txt_username_ch));
        ListView list = packages.findViewById(R.id.listView2);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("100 لایک", text(first, app.order.ViewIds.order_text));
        first.findViewById(app.order.ViewIds.buy_layout).performClick();
        // No payment was set up, so the like order ends with the payment-failed message and is
        // stored as like_100.
        waitFor(() -> popupText(app.order.ViewIds.popupMessage).startsWith("پرداخت انجام نشد"));
        assertEquals("like_100", server.pageOrders.get(0).get("pid"));

        LogGetOrder2_lk log = launch(LogGetOrder2_lk.class);
        ListView orders = log.findViewById(R.id.lv_log_getLike);
        waitFor(() -> orders.getVisibility() == View.VISIBLE);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("پرداخت نشده", text(row, app.order.ViewIds.orderStatus));
        assertEquals(POST, text(row, app.order.ViewIds.orderTarget));
        assertEquals("لایک", text(row, app.order.ViewIds.orderType));
        row.findViewById(app.order.ViewIds.orderContainer).performClick();
        Page2Order2_lk reopened = (Page2Order2_lk) next(log, Page2Order2_lk.class);
        // Reopening an unpaid like order from the log shows the post's current like count as the
        // server reports it.
        assertEquals("120", text(reopened.getWindow().getDecorView(), R.id.txt_curent_like_order2));

        Order2Other2_lk viewForm = launch(Order2Other2_lk.class);
        ((Spinner) viewForm.findViewById(R.id.spinner1)).setSelection(1);
        type(viewForm, R.id.txt_order2_url, POST);
        ((CheckBox) viewForm.findViewById(R.id.chk_ghavanin)).setChecked(true);
        viewForm.findViewById(R.id.btn_order2).performClick();
        ListView viewPackages = next(viewForm, Page2Order2_lk.class).findViewById(R.id.listView2);
        viewPackages.getAdapter().getView(0, null, viewPackages).findViewById(app.order.ViewIds.buy_layout).performClick();
        // The new view order is at index 0, ahead of the earlier like order.
        waitFor(() -> "view_1000".equals(server.pageOrders.get(0).get("pid")));
        LogGetOrder2_lk both = launch(LogGetOrder2_lk.class);
        ListView bothList = both.findViewById(R.id.lv_log_getLike);
        waitFor(() -> bothList.getVisibility() == View.VISIBLE);
        // Row 0 of the log is the view order, and reopening it lists only the package that was
        // ordered.
        bothList.getAdapter().getView(0, null, bothList).findViewById(app.order.ViewIds.orderContainer).performClick();
        ListView viewAgain = next(both, Page2Order2_lk.class).findViewById(R.id.listView2);
        assertEquals(1, viewAgain.getAdapter().getCount());
        assertEquals("1,000 بازدید", text(viewAgain.getAdapter().getView(0, null, viewAgain), app.order.ViewIds.order_text));
    }

    @Test
    public void blankPostLinkIsRefused() {
        form("");
        // A blank link is refused locally with a toast, and nothing reaches the server.
        assertEquals("لطفا لینک پست را وارد کنید", toast());
        assertTrue(server.pageOrders.isEmpty());
    }
}
