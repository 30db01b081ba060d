/*
 * Base class for the app's screen tests. Each test gets a fresh local server on a free port, and
 * the app's base, Instagram and support URLs point at it, along with a fixed ANDROID_ID. The
 * helpers launch activities, follow the intent a screen started, type into fields, read texts,
 * toasts and the latest popup, and read the stored coin count. Asynchronous replies are awaited
 * with waitFor; the other helpers assume the result is already there.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.ViewIds;
import standin.StandInServer;

/**
 * Starts the stand-in server for each test and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which baseUrl() then reports.
        server = StandInServer.start(0);
        AppConfig.customBaseUrl = server.baseUrl();
        AppConfig.instagramBaseUrl = server.baseUrl();
        AppConfig.supportSiteUrl = server.baseUrl();
        // Sets a fixed ANDROID_ID so that every run reports the same device.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        // Runs at most 500 rounds with a 10 ms sleep each, about five seconds plus idle time,
        // before failing with "timed out".
        for (int i = 0; i < 500; i++) {
            // Idling before each check lets callbacks posted from background threads run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the activity to start another screen, and starts that one. */
    protected static Activity next(Activity from, Class<? extends Activity> expected) {
        final Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, because
        // getNextStartedActivity removes it from the queue.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // The started intent is reused so that the new activity gets the same extras and data.
        return launch(expected, started[0]);
    }

    /** Signs in through the sign-in form and returns the main screen it opens. */
    protected GetFollower signIn(String username) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, ViewIds.loginUsernameInput, username);
        type(login, ViewIds.loginPasswordInput, "secret");
        login.findViewById(ViewIds.loginButton).performClick();
        // Returns the main screen built from the intent the login screen started, after checking
        // that it targets GetFollower.
        return (GetFollower) next(login, GetFollower.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the AppHelper popup shown last. */
    protected static View popup() {
        // Idles first so that a popup posted to the main looper is already showing.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null before any popup has been shown; popupText turns that into an empty string.
        return window == null ? null : window.getContentView();
    }

    /** A text of the popup shown last, or "" before any. */
    protected static String popupText(int id) {
        View content = popup();
        return content == null ? "" : ((TextView) content.findViewById(id)).getText().toString();
    }

    protected static void clickPopupButton(int buttonId) {
        // Throws NullPointerException if no popup has been shown yet. Idling after the click runs
        // any work the click posts.
        popup().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int coins() {
        return AppHelper.getCoinsNum(RuntimeEnvironment.getApplication());
    }
}
