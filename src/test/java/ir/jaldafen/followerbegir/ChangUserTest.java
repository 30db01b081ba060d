/*
 * Tests switching between stored accounts and logging out, with the accounts listed on the
 * ChangUser screen. addAccount opens ChangUser, taps the last row of its list to reach the sign-in
 * form, and signs in under a new name, so two accounts are stored afterwards. The tests then
 * compare the stored access code, the balance and the listed rows with the server's user records.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import app.order.AppHelper;
import app.order.ViewIds;

public class ChangUserTest extends AppTest {

    private static ListView accounts(ChangUser screen) {
        return screen.findViewById(ViewIds.accountsList);
    }

    /** Adds an account through ChangUser's last row, which logs out to the sign-in form. */
    private GetFollower addAccount(FollowerBaseActivity from, String username) {
        from.findViewById(ViewIds.changeUserMenuItem).performClick();
        ChangUser change = (ChangUser) next(from, ChangUser.class);
        ListView list = accounts(change);
        // The add-account footer is always at the last adapter position, count minus one, however
        // many accounts are stored.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(ViewIds.footer_row).performClick();
        LoginActivity login = (LoginActivity) next(change, LoginActivity.class);
        type(login, ViewIds.loginUsernameInput, username);
        type(login, ViewIds.loginPasswordInput, "secret");
        login.findViewById(ViewIds.loginButton).performClick();
        return (GetFollower) next(login, GetFollower.class);
    }

    @Test
    public void addAnAccountThenSwitchBackToTheFirst() {
        GetFollower ali = addAccount(signIn("sara"), "ali");
        assertEquals("ali", AppHelper.getUsername(ali));
        // Changing only the server balance before switching shows that the balance is loaded from
        // the server: 100 appears instead of the 500 sara had at sign-in.
        server.user("sara").coins = 100;
        ali.findViewById(ViewIds.changeUserMenuItem).performClick();
        ChangUser change = (ChangUser) next(ali, ChangUser.class);
        ListView list = accounts(change);
        // The two rows are sara's entry at position 0 and the footer that addAccount taps.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.item_row).performClick();
        LoginActivity login = (LoginActivity) next(change, LoginActivity.class);
        // Tapping an account row goes through LoginActivity, which signs that account in and
        // forwards to GetFollower.
        GetFollower sara = (GetFollower) next(login, GetFollower.class);
        assertEquals("sara", AppHelper.getUsername(login));
        assertEquals(server.user("sara").accessCode, AppHelper.getAccessCode(login));
        assertEquals("وارد حساب sara شدید", toast());
        assertEquals(100, coins());
        assertEquals("100", text(sara, ViewIds.coinCountText));
        ListView packages = sara.findViewById(ViewIds.followersList);
        waitFor(() -> packages.getAdapter() != null);
        // Package 0 costs 200 coins, more than the 100 now held, so the no-coins dialog appears.
        packages.getAdapter().getView(0, null, packages).findViewById(ViewIds.buy_layout).performClick();
        assertEquals("نداشتن سکه", popupText(ViewIds.popupTitle));
    }

    @Test
    public void drawerLogoutDropsTheAccountAndChangUserListsTheOthers() {
        GetFollower ali = addAccount(signIn("sara"), "ali");
        ali.findViewById(ViewIds.logoutMenuItem).performClick();
        clickPopupButton(ViewIds.popupButtonSecondary);
        next(ali, LoginActivity.class);
        // Logging out leaves an empty access code and removes ali's Base64-encoded user id from
        // the stored purchase data.
        assertEquals("", AppHelper.getAccessCode(ali));
        assertFalse(AppHelper.getPurchaseData(ali).contains(AppHelper.encodeBase64(server.user("ali").userId)));

        ChangUser change = launch(ChangUser.class);
        assertEquals(View.VISIBLE, change.findViewById(ViewIds.loginHeaderLayout).getVisibility());
        ListView list = accounts(change);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("sara", text(list.getAdapter().getView(0, null, list), ViewIds.username_text));

        // Appends a second record after a "|" separator, with Base64 fields split by commas and
        // the middle fields left empty. The list grows to three rows and sara stays first, so a
        // record with empty fields is still listed.
        AppHelper.savePurchaseData(ali, AppHelper.getPurchaseData(ali) + "|" + AppHelper.encodeBase64("old") + ",,,,,," + AppHelper.encodeBase64("soon"));
        ListView again = accounts(launch(ChangUser.class));
        assertEquals(3, again.getAdapter().getCount());
        assertEquals("sara", text(again.getAdapter().getView(0, null, again), ViewIds.username_text));
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
