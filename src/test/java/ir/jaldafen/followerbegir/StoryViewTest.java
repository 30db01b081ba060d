package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import app.order.AppHelper;
import app.order.ViewIds;
import standin.StandInServer;

/**
 * The story-view and unfollow screens, started by intent as nothing in the app opens them.
 */
public class StoryViewTest extends AppTest {

    /** Signs in with two current stories, picks both and opens the view order screen. */
    private GetViewStory pickTwoStories() {
        StandInServer.IgAccount sara = server.instagramAccount("sara");
        for (String code : new String[]{"s1", "s2"}) {
            sara.stories.add(StandInServer.json("id", code + "-id", "code", code, "url", "", "expire", "", "seen", "0", "take", ""));
        }
        signIn("sara");
        LogGetViewStory log = launch(LogGetViewStory.class);
        log.findViewById(R.id.img_story).performClick();
        ViewStory stories = (ViewStory) next(log, ViewStory.class);
        ListView list = stories.findViewById(ViewIds.storyList);
        waitFor(() -> list.getAdapter() != null);
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        stories.findViewById(ViewIds.storyContinue).performClick();
        return (GetViewStory) next(stories, GetViewStory.class);
    }

    @Test
    public void orderForTwoStoriesCostsTwoTimesViewsTimesTheViewCostAndIsLogged() {
        GetViewStory order = pickTwoStories();
        assertEquals("2", ((TextView) order.findViewById(R.id.txt_p_count)).getText().toString());
        assertEquals("40", ((TextView) order.findViewById(R.id.getFollower_coin0)).getText().toString());
        assertEquals("120000", ((TextView) order.findViewById(R.id.getFollower_coin7)).getText().toString());
        order.findViewById(R.id.ll_btn_getFollow_pk1).performClick();
        ((CheckBox) popup().findViewById(ViewIds.termsCheckBox)).setChecked(true);
        clickPopupButton(ViewIds.termsAcceptButton);
        clickPopupButton(ViewIds.popupButtonSecondary);
        clickPopupButton(ViewIds.popupButtonPrimary);
        waitFor(() -> coins() == 500 - 2 * 50 * 2);
        assertEquals(300, server.user("sara").coins);

        LogGetViewStory log = launch(LogGetViewStory.class);
        ListView list = log.findViewById(R.id.lv_log_getLike);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("200", ((TextView) log.findViewById(R.id.txt_coin_pluse_all)).getText().toString());
    }

    @Test
    public void orderTheBalanceCannotCoverShowsTheDialogAndSendsNothing() {
        GetViewStory order = pickTwoStories();
        AppHelper.setCoinsNum(order, 100);
        order.findViewById(R.id.ll_btn_getFollow_pk2).performClick();
        assertEquals("نداشتن سکه", popupText(ViewIds.popupTitle));
        assertTrue(server.user("sara").storyOrders.isEmpty());
    }

    @Test
    public void unfollowLogListsWhatTheBackendRecorded() {
        server.addFollowerOrder(server.register("ali"), 100, 200, 0);
        StandInServer.User sara = server.register("sara");
        server.instagramAccount("ali").followers.add("sara");
        sara.credited.add(server.instagramAccount("ali").id);
        server.instagramAccount("ali").followers.remove("sara");
        signIn("sara");
        LogUnFollow log = launch(LogUnFollow.class);
        waitFor(() -> log.findViewById(R.id.ll_logUnFollow_loading).getVisibility() == View.GONE);
        ListView list = log.findViewById(R.id.lv_log_unfollow);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("4 سکه برای آنفالو کم شد", ((TextView) row.findViewById(ViewIds.logRowTitle)).getText().toString());
        assertEquals(496, sara.coins);
    }
}
