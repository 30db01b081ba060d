/*
 * Checks sign-in at start-up. A new user signs in and lands on the main screen with 500 coins and
 * stored credentials. A blank name is refused before any request is made. A stored access code
 * skips the form entirely.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.order.AppHelper;
import app.order.ViewIds;
import model.FollowRecord;
import standin.StandInServer;

public class StartTest extends AppTest {

    @Test
    public void newUserSignsInAndLandsOnTheMainScreen() {
        GetFollower main = signIn("sara");
        StandInServer.User user = server.user("sara");
        assertEquals("500", text(main, ViewIds.coinCountText));
        assertEquals("@sara", text(main, ViewIds.usernameText));
        assertEquals(user.accessCode, AppHelper.getAccessCode(main));
        // The stored purchase data parses into a FollowRecord whose userId matches the server's
        // record.
        assertEquals(user.userId, new FollowRecord(AppHelper.getPurchaseData(main)).userId);
        assertEquals("1", AppHelper.getStringPref(main, "tcs"));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast sent after sign-in is addressed to ReminderServicePushNotify.
        assertEquals(ReminderServicePushNotify.class.getName(), broadcasts.get(0).getComponent().getClassName());
    }

    @Test
    public void blankUsernameIsRefused() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, ViewIds.loginPasswordInput, "secret");
        login.findViewById(ViewIds.loginButton).performClick();
        assertEquals(login.getString(app.order.StringIds.loginBlank), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The server has no users, so the refusal happened before any sign-in request was made.
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void returningUserSkipsTheForm() {
        // Storing an access code, here "stored", is enough for LoginActivity to forward to
        // GetFollower without showing its form, so the login button is never found.
        AppHelper.putStringPref(RuntimeEnvironment.getApplication(), "access_code", "stored");
        LoginActivity login = launch(LoginActivity.class);
        assertEquals(GetFollower.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(login.findViewById(ViewIds.loginButton));
    }
}
