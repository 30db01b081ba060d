/*
 * Checks the screen that offers other accounts to follow in return for coins. openWithOffers
 * registers each owner and gives it a follower order on the server, so the owners appear as offers
 * in the order given. It then opens GetCoins from sara's main screen and waits for the loading
 * view to disappear.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import app.order.ViewIds;

public class GetCoinsTest extends AppTest {

    private GetCoins openWithOffers(String... owners) {
        for (String owner : owners) {
            server.addFollowerOrder(server.register(owner), 100, 200, 0);
        }
        GetFollower main = signIn("sara");
        main.findViewById(ViewIds.coinTab).performClick();
        GetCoins coins = (GetCoins) next(main, GetCoins.class);
        waitFor(() -> coins.findViewById(ViewIds.coinLoading).getVisibility() == View.GONE);
        return coins;
    }

    @Test
    public void followEarnsTheRewardAndShowsTheNextAccount() {
        GetCoins screen = openWithOffers("ali", "reza");
        assertEquals("@ali", text(screen, ViewIds.offerUsername));
        screen.findViewById(ViewIds.followButton).performClick();
        // A follow pays 4 coins: 500 becomes 504, and the server's coinPlus records the same 4.
        waitFor(() -> coins() == 504);
        assertEquals("504", text(screen, ViewIds.coinCountText));
        assertTrue(server.instagramAccount("ali").followers.contains("sara"));
        assertEquals(4, server.user("sara").coinPlus);
        waitFor(() -> text(screen, ViewIds.offerUsername).equals("@reza"));
    }

    @Test
    public void skipEarnsNothingAndTheLastSkipSaysNoneIsLeft() {
        GetCoins screen = openWithOffers("ali");
        // With only one offer, skipping it leaves none, so the empty-offers text appears and no
        // follower is recorded.
        screen.findViewById(ViewIds.skipButton).performClick();
        waitFor(() -> screen.findViewById(ViewIds.noOfferText).getVisibility() == View.VISIBLE);
        assertEquals("فعلا صفحه‌ای برای دنبال کردن نیست.", text(screen, ViewIds.noOfferText));
        assertEquals(500, coins());
        assertTrue(server.instagramAccount("ali").followers.isEmpty());
    }
}
