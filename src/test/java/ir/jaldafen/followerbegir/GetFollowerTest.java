/*
 * Checks ordering followers for the signed-in account from the main screen's package list. ready
 * waits for that list to load, and choose taps a package row. confirm must come after a choice,
 * because a rating prompt appears before the order confirmation. Results are read from both the
 * screen and the server's user record.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import app.order.AppHelper;
import app.order.StringIds;
import app.order.ViewIds;

public class GetFollowerTest extends AppTest {

    private GetFollower ready(String username) {
        GetFollower main = signIn(username);
        waitFor(() -> ((ListView) main.findViewById(ViewIds.followersList)).getAdapter() != null);
        return main;
    }

    /** Clicks the package of the given row: 0 is 100 followers for 200 coins. */
    private static void choose(GetFollower main, int row) {
        ListView list = main.findViewById(ViewIds.followersList);
        list.getAdapter().getView(row, null, list).findViewById(ViewIds.buy_layout).performClick();
    }

    /** Passes the rating prompt with "later" and confirms the order. */
    private static void confirm() {
        clickPopupButton(ViewIds.popupButtonSecondary);
        clickPopupButton(ViewIds.popupButtonPrimary);
    }

    @Test
    public void orderWithEnoughCoinsLowersTheBalanceByThePackagePrice() {
        GetFollower main = ready("sara");
        choose(main, 0);
        confirm();
        // The 200-coin price of package 0 takes the 500 start balance to 300, both on screen and
        // on the server.
        waitFor(() -> coins() == 300);
        assertEquals("300", text(main, ViewIds.coinCountText));
        assertEquals(300, server.user("sara").coins);
        assertEquals(100, server.user("sara").orders.get(0).get("followers"));
        assertEquals(main.getString(StringIds.orderSubmittedTitle), popupText(ViewIds.popupTitle));
    }

    @Test
    public void tooFewCoinsShowsTheDialogAndSendsNothing() {
        GetFollower main = ready("sara");
        // Only the local balance is lowered to 150, below the 200 price, so the refusal comes from
        // the app itself and no order reaches the server.
        AppHelper.setCoinsNum(main, 150);
        choose(main, 0);
        assertEquals("نداشتن سکه", popupText(ViewIds.popupTitle));
        clickPopupButton(ViewIds.popupButtonSecondary);
        // The dialog's secondary button leads to GetCoins.
        assertEquals(GetCoins.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.user("sara").orders.isEmpty());
    }

    @Test
    public void privateAccountShowsItsDialog() {
        GetFollower main = ready("sara");
        // The account is marked private after the list has loaded, so the refusal comes when the
        // order is sent, and the result is no order and 500 coins.
        server.instagramAccount("sara").isPrivate = true;
        choose(main, 0);
        confirm();
        waitFor(() -> main.getString(StringIds.privateAccountTitle).equals(popupText(ViewIds.popupTitle)));
        assertEquals(500, coins());
        assertTrue(server.user("sara").orders.isEmpty());
    }

    @Test
    public void unknownUserLogsOut() {
        signIn("sara");
        // With no users left on the server, the next launch of GetFollower cannot find sara, so it
        // logs out and clears the stored access code.
        server.users.clear();
        GetFollower again = launch(GetFollower.class);
        next(again, LoginActivity.class);
        assertEquals("", AppHelper.getAccessCode(again));
    }
}
