/*
 * Drives the drawer screens end to end through the shared sign-in and a local server whose state
 * each test sets or inspects. Each test opens a screen from the main screen's menu or launches it
 * directly, and waits for its loading view to go. It then checks texts, visibility, started
 * intents, popups, toasts or stored preferences against what the server holds. Menu clicks rely on
 * next() to confirm which activity was started.
 */
package ir.jaldafen.followerbegir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.ViewIds;
import standin.StandInServer;

/**
 * The drawer's follower log, account status, About, Settings and Help screens.
 */
public class AccountScreensTest extends AppTest {

    /**
     * Lets each waitFor condition read as a single comparison.
     */
    private static int visibility(android.app.Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void followerLogShowsTheStatsOfTheOrders() {
        GetFollower main = signIn("sara");
        // The assertions below read 100 as requested with nothing received yet, so the remainder
        // is also 100.
        server.addFollowerOrder(server.user("sara"), 100, 200, 0);
        main.findViewById(ViewIds.logGetFollowerMenuItem).performClick();
        LogGetFollower log = (LogGetFollower) next(main, LogGetFollower.class);
        waitFor(() -> visibility(log, ViewIds.followerLoading) == View.GONE);
        assertEquals("100", text(log, ViewIds.requestCount));
        assertEquals("0", text(log, ViewIds.gotCount));
        assertEquals("100", text(log, ViewIds.remainCount));
        assertEquals("حساب فعال", text(log, ViewIds.statusTitle));
        // With the server stopped, the screen is launched again only to show that its loading view
        // still goes away when the request fails.
        server.stop();
        LogGetFollower offline = launch(LogGetFollower.class);
        waitFor(() -> visibility(offline, ViewIds.followerLoading) == View.GONE);
    }

    @Test
    public void recheckClearsThePrivateStatus() {
        GetFollower main = signIn("sara");
        // Marks the account with pvStatus "1", after which the screen is expected to show
        // submitLayout.
        server.user("sara").pvStatus = "1";
        main.findViewById(ViewIds.contactMenuItem).performClick();
        Contact_us_new status = (Contact_us_new) next(main, Contact_us_new.class);
        waitFor(() -> visibility(status, ViewIds.loadingLayout) == View.GONE);
        assertEquals(View.VISIBLE, visibility(status, ViewIds.submitLayout));
        status.findViewById(ViewIds.recheckButton).performClick();
        // The recheck is confirmed both by a popup and by the server's pvStatus going back to "0".
        // Closing the popup then hides submitLayout.
        waitFor(() -> popupText(ViewIds.popupMessage).equals("اکانت بررسی شد و سفارش‌ها ادامه پیدا می‌کند."));
        assertEquals("0", server.user("sara").pvStatus);
        clickPopupButton(ViewIds.popupButtonPrimary);
        waitFor(() -> visibility(status, ViewIds.submitLayout) == View.GONE);
        assertEquals("حساب فعال", text(status, ViewIds.accountStatus));
    }

    @Test
    public void aboutShowsAndHidesItsRowsFromTheBackend() {
        GetFollower main = signIn("sara");
        // An empty ig1_name and an nst of "1" are the backend values under which the Instagram and
        // website rows are expected to be hidden.
        server.contact.put("ig1_name", "");
        server.contact.put("nst", "1");
        main.findViewById(ViewIds.aboutMenuItem).performClick();
        AboutUs about = (AboutUs) next(main, AboutUs.class);
        waitFor(() -> visibility(about, ViewIds.contactLoadingLayout) == View.GONE);
        assertEquals(View.VISIBLE, visibility(about, ViewIds.telegramLayout));
        assertEquals(View.GONE, visibility(about, ViewIds.instagramLayout));
        assertEquals(View.GONE, visibility(about, ViewIds.websiteLayout));
        about.findViewById(ViewIds.telegramLayout).performClick();
        assertEquals("https://t.me/followerbegir_support", shadowOf(about).getNextStartedActivity().getDataString());
        // customBaseUrl is cleared before this click, and the expected link is built from whatever
        // AppConfig.getBaseUrl() then returns.
        AppConfig.customBaseUrl = "";
        about.findViewById(ViewIds.ozvbegirLayout).performClick();
        assertEquals(AppConfig.getBaseUrl() + "dl.php/?m=eihrmyketvnpw&app=o", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsSendsACodeRefusesAWrongOneAndStoresARightOne() {
        GetFollower main = signIn("sara");
        main.findViewById(ViewIds.settingsMenuItem).performClick();
        Settings settings = (Settings) next(main, Settings.class);
        waitFor(() -> visibility(settings, ViewIds.progress_layout) == View.GONE);
        // Pressing the button with a number sends a code and reveals the code field; the server
        // keeps the expected code in pendingEdit[2].
        type(settings, ViewIds.tel_input, "09121234567");
        settings.findViewById(ViewIds.tel_button).performClick();
        waitFor(() -> visibility(settings, ViewIds.tel_code_input) == View.VISIBLE);
        StandInServer.User user = server.user("sara");
        // A wrong code gives a refusal popup and leaves the stored phone empty. The right code
        // then stores the number and hides the code field again.
        type(settings, ViewIds.tel_code_input, "1");
        settings.findViewById(ViewIds.tel_button).performClick();
        waitFor(() -> popupText(ViewIds.popupMessage).equals("کد تایید اشتباه است."));
        assertEquals("", user.tel);
        type(settings, ViewIds.tel_code_input, user.pendingEdit[2]);
        settings.findViewById(ViewIds.tel_button).performClick();
        waitFor(() -> visibility(settings, ViewIds.tel_code_input) == View.GONE);
        assertEquals("09121234567", user.tel);
        assertTrue(settings.findViewById(ViewIds.tel_input).isFocusableInTouchMode());
    }

    @Test
    public void settingsRefusesBlankInputAndStoresTheCheckBoxes() {
        GetFollower main = signIn("sara");
        Settings settings = launch(Settings.class);
        // An empty phone field is refused with a toast before any request, so no waitFor is
        // needed.
        settings.findViewById(ViewIds.tel_button).performClick();
        assertEquals("لطفا شماره موبایل را وارد کنید", toast());
        type(settings, ViewIds.email_input, "sara@example.com");
        settings.findViewById(ViewIds.email_button).performClick();
        waitFor(() -> visibility(settings, ViewIds.email_code_input) == View.VISIBLE);
        // Pressing the email button again while its code field is empty is refused the same way.
        settings.findViewById(ViewIds.email_button).performClick();
        assertEquals("لطفا کد تایید را وارد کنید", toast());
        // Each label tap toggles its checkbox, and the change is written to the preferences as
        // "no" straight away.
        settings.findViewById(ViewIds.images_label).performClick();
        settings.findViewById(ViewIds.daily_noti_label).performClick();
        assertEquals("no", AppHelper.getStringPref(main, "show_img"));
        assertEquals("no", AppHelper.getStringPref(main, "show_daliy_noti"));
    }

    @Test
    public void helpLoadsTheSupportPageWithItsHeaders() {
        signIn("sara");
        // The extras select the support page and its step; the step is sent as the "steps" header.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpWebView.class).putExtra("from", "email_menu").putExtra("step", "1");
        HelpWebView help = launch(HelpWebView.class, intent);
        WebView web = help.findViewById(ViewIds.webView);
        String access = server.user("sara").accessCode;
        // The URL carries the user's access code and id, and the same code is sent again as the
        // access header.
        assertEquals(server.baseUrl() + "support?access=" + access + "&id=sara&type=app", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(access, headers.get("access"));
        assertEquals("myket", headers.get("m"));
        assertEquals("1", headers.get("steps"));
        assertEquals("پشتیبانی", text(help, ViewIds.headerTitle));
    }
}
