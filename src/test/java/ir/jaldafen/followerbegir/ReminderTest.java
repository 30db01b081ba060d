/*
 * Tests the reminder that fetches a waiting message from the server after sign-in. Signing in
 * sends a broadcast that sets a repeating alarm. Once the alarm is set, any message queued on the
 * user's server record has been posted as a notification and removed from the queue. The message
 * type decides what tapping the notification opens.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

public class ReminderTest extends AppTest {

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Signs in, which sends the first broadcast, and waits until the alarm is armed. */
    private void signInAndWaitForTheAlarm() {
        signIn("sara");
        waitFor(() -> alarm() != null);
        // The repeat interval is one hour: 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, alarm().getIntervalMs());
    }

    @Test
    public void waitingMessageIsPostedWithItsTitleAndText() {
        StandInServer.User user = server.register("sara");
        user.notifications.add(StandInServer.json("type", "openBuyCoin", "url", "", "title", "سکه رایگان", "msg", "امروز سکه بخرید"));
        signInAndWaitForTheAlarm();
        Notification notification = notifications().get(0);
        assertEquals("سکه رایگان", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("امروز سکه بخرید", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(user.notifications.isEmpty());

        // The tap intent, launched on LoginActivity, is forwarded to the coin shop because the
        // message type is openBuyCoin.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        LoginActivity login = launch(LoginActivity.class, tap);
        assertEquals(buyCoinMyket.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openUrlMessageWithoutAUrlIsPostedWithNothingToOpen() {
        server.register("sara").notifications.add(StandInServer.json("type", "openURL", "url", "", "title", "خبر", "msg", "متن"));
        signInAndWaitForTheAlarm();
        // An openURL message with an empty URL is still posted, but it has no content intent to
        // fire.
        assertEquals(null, notifications().get(0).contentIntent);
    }

    @Test
    public void withNoMessageNothingIsPostedAndTheAlarmIsStillSet() {
        signInAndWaitForTheAlarm();
        // signInAndWaitForTheAlarm has already checked the alarm, so it is set even when there is
        // no message.
        assertTrue(notifications().isEmpty());
    }
}
