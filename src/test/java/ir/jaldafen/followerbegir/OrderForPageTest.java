/*
 * Tests follower orders for another account's page, and the web order page. openNewOrder gives
 * page1 one follower on the server and opens the new-order form from the drawer. It then fills in
 * an 11-digit mobile number and ticks the rules box. buyFirst submits the form, checks the
 * two-package screen and confirms package 0. Payment succeeds only if
 * BillingHelper.payNextPurchase was called before. In either case the server stores the order in
 * pageOrders, with its status under the key "class".
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

import app.order.ViewIds;
import billing.BillingHelper;

public class OrderForPageTest extends AppTest {

    private Order2Other2 openNewOrder() {
        // This single follower is what the packages screen later shows as "1" in its full-name
        // field.
        server.instagramAccount("page1").followers.add("x");
        GetFollower main = signIn("sara");
        main.findViewById(ViewIds.orderMainMenuItem).performClick();
        Order2MainPage page = (Order2MainPage) next(main, Order2MainPage.class);
        page.findViewById(ViewIds.newOrderButton).performClick();
        Order2Other2 form = (Order2Other2) next(page, Order2Other2.class);
        waitFor(() -> form.findViewById(ViewIds.loadingLayout).getVisibility() == View.GONE);
        type(form, ViewIds.usernameInput, "page1");
        type(form, ViewIds.phoneInput, "09121234567");
        ((CheckBox) form.findViewById(ViewIds.rulesCheckBox)).setChecked(true);
        return form;
    }

    /** Submits the form, picks the first package and confirms it. */
    private Page2Order2 buyFirst(Order2Other2 form) {
        form.findViewById(ViewIds.submitButton).performClick();
        Page2Order2 packages = (Page2Order2) next(form, Page2Order2.class);
        ListView list = packages.findViewById(ViewIds.productList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("page1", text(packages, ViewIds.usernameText));
        assertEquals("1", text(packages, ViewIds.fullNameText));
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.buy_layout).performClick();
        clickPopupButton(ViewIds.popupButtonPrimary);
        return packages;
    }

    private Map<String, Object> order() {
        return server.pageOrders.get(0);
    }

    @Test
    public void unpaidOrderIsRecordedAndListedInMyOrders() {
        buyFirst(openNewOrder());
        // No payment was set up, so the order is stored as sentnotpayed with product id page_100
        // and is followed by the payment-failed message.
        waitFor(() -> "sentnotpayed".equals(order().get("class")));
        assertEquals("page_100", order().get("pid"));
        waitFor(() -> popupText(ViewIds.popupMessage).startsWith("پرداخت انجام نشد"));

        LogGetOrder2 log = launch(LogGetOrder2.class);
        ListView list = log.findViewById(ViewIds.orderListView);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("پرداخت نشده", text(row, ViewIds.orderStatus));
        assertEquals("page1", text(row, ViewIds.orderTarget));
        // The popup on screen is kept so that the wait below needs a new popup, not the old one
        // whose message already matches.
        View shown = popup();
        row.findViewById(ViewIds.orderContainer).performClick();
        next(log, Page2Order2.class);
        waitFor(() -> popup() != shown && popupText(ViewIds.popupMessage).startsWith("پرداخت انجام نشد"));
        // Reopening an unpaid order from the log asks for payment again without adding a second
        // order.
        assertEquals(1, server.pageOrders.size());
    }

    @Test
    public void paidOrderIsRecordedAsPaid() {
        Order2Other2 form = openNewOrder();
        BillingHelper.payNextPurchase("page-token");
        Page2Order2 packages = buyFirst(form);
        // A paid order is stored as inprogress and keeps the billing token.
        waitFor(() -> "inprogress".equals(order().get("class")));
        waitFor(() -> popupText(ViewIds.popupMessage).equals("سفارش ثبت شد و به زودی انجام می‌شود."));
        clickPopupButton(ViewIds.popupButtonPrimary);
        // Dismissing the success popup also finishes the packages screen.
        assertTrue(packages.isFinishing());
        assertEquals("page-token", order().get("token"));
    }

    @Test
    public void wrongMobileAndUntickedTermsAreRefusedWithoutARequest() {
        Order2Other2 form = openNewOrder();
        // Ten digits is one too few, so the mobile check refuses the form first. Once the number
        // is fixed, the unticked rules box is refused next, and neither attempt sends a request.
        type(form, ViewIds.phoneInput, "0912123456");
        form.findViewById(ViewIds.submitButton).performClick();
        assertTrue(toast().startsWith("لطفا شماره موبایل را صحیح وارد کنید."));
        type(form, ViewIds.phoneInput, "09121234567");
        ((CheckBox) form.findViewById(ViewIds.rulesCheckBox)).setChecked(false);
        form.findViewById(ViewIds.submitButton).performClick();
        assertEquals("باید قوانین و شرایط سفارش را بپذیرید", toast());
        assertTrue(server.pageOrders.isEmpty());
    }

    @Test
    public void webOrderPageStoresTheBalanceItSends() {
        GetFollower main = signIn("sara");
        main.findViewById(ViewIds.orderOtherMenuItem).performClick();
        Order2other web = (Order2other) next(main, Order2other.class);
        WebView view = web.findViewById(ViewIds.webView);
        // The page loads from the server's ord/web.php, with the account's access code in an
        // "access" header.
        assertEquals(server.baseUrl() + "ord/web.php", shadowOf(view).getLastLoadedUrl());
        assertEquals(server.user("sara").accessCode, shadowOf(view).getLastAdditionalHttpHeaders().get("access"));
        // A visited URL with coin=300 stores and shows 300 as the balance; an empty coin value
        // leaves the stored 300 unchanged.
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, server.baseUrl() + "ord/web.php?coin=300", false);
        assertEquals(300, coins());
        assertEquals("300", text(web, ViewIds.coinCountText));
        shadowOf(view).getWebViewClient().doUpdateVisitedHistory(view, server.baseUrl() + "ord/web.php?coin=", false);
        assertEquals(300, coins());
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
