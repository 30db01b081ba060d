/*
 * Routes app launch down one of three paths, chosen from stored prefs: straight to the main
 * screen, a silent re-registration after an account switch, or the sign-in form. Form sign-in
 * posts the credentials to Instagram's web login. Both sign-in paths end in register, which sends
 * the username, the Instagram id, the app version code and the device ANDROID_ID to the backend. A
 * result of "1" makes storeAccount write the prefs and the saved-account list; then
 * ReminderServicePushNotify gets a broadcast and openMainScreen picks the next screen. Every
 * failure hides the progress bar and shows the same toast.
 */
package ir.jaldafen.followerbegir;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import model.FollowRecord;

import org.json.JSONObject;

/**
 * The launcher. With a stored access code it goes straight on, except after ChangUser's switch,
 * when it registers that account again; otherwise it signs in on Instagram, registers the account
 * with the backend and stores what the other screens read.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // direct=yes comes from ChangUser's logout: show the form even if a code is left.
        boolean direct = "yes".equals(getIntent().getStringExtra("direct"));
        // A blank access code or the direct extra means there is no usable session.
        boolean signedIn = !direct && !AppHelper.isBlank(AppHelper.getAccessCode(getBaseContext()));
        // showW "e" comes from ChangUser's switch: the chosen account is signed in again, so its own
        // coins, picture and flags are stored.
        boolean switched = signedIn && "e".equals(AppHelper.getStringPref(getBaseContext(), "showW"));
        // Returning here sets no layout, because openMainScreen finishes this activity at once.
        if (signedIn && !switched) {
            openMainScreen();
            return;
        }
        // The form is built on the switch path too, so the progress bar exists for signInAgain and
        // the button allows a manual sign-in if the silent one fails.
        setContentView(LayoutIds.login);
        findViewById(ViewIds.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        if (switched) {
            // Cleared before re-registering, so the next launch takes the plain stored-code path
            // and does not register again.
            AppHelper.putStringPref(getBaseContext(), "showW", "");
            AppHelper.showLongToast("وارد حساب " + AppHelper.getUsername(getBaseContext()) + " شدید", getBaseContext());
            signInAgain();
        }
    }

    /** Signs the stored account in without its password: its Instagram id comes from its profile. */
    private void signInAgain() {
        findViewById(ViewIds.loginProgress).setVisibility(View.VISIBLE);
        final ApiRequest request = ApiRequests.newProfileInfoRequest(getBaseContext());
        // The profile request is built from stored account data, so no password is needed. The
        // Instagram id is read from data.user.id in its JSON.
        request.setCallback(new Callable() {
            @Override
            public Object call() {
                String instagramId;
                // Any parse problem, including a missing data field or a missing user object, is
                // treated as a failed sign-in.
                try {
                    instagramId = new JSONObject((String) request.responseFields.get("data")).getJSONObject("user").getString("id");
                } catch (Exception e) {
                    failed();
                    return null;
                }
                // Goes through the same register step as a form sign-in, using the username
                // already stored.
                register(AppHelper.getUsername(getBaseContext()), instagramId);
                return null;
            }
        });
        request.start();
    }

    /**
     * The text is trimmed, so input made only of spaces counts as blank.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void signIn() {
        final String username = text(ViewIds.loginUsernameInput);
        String password = text(ViewIds.loginPasswordInput);
        if (AppHelper.isBlank(username) || AppHelper.isBlank(password)) {
            AppHelper.showLongToast(getString(StringIds.loginBlank), getBaseContext());
            return;
        }
        findViewById(ViewIds.loginProgress).setVisibility(View.VISIBLE);
        Map body = new LinkedHashMap();
        // Both values are URL-encoded before going into the body. The one-argument
        // URLEncoder.encode uses the platform default charset.
        body.put("username", URLEncoder.encode(username));
        body.put("password", URLEncoder.encode(password));
        final ApiRequest request = new ApiRequest();
        request.postRequest(AppConfig.instagramBaseUrl + "accounts/login/ajax/", body, new HashMap(), getBaseContext());
        request.setCallback(new Callable() {
            @Override
            public Object call() {
                // authenticated is compared as the string "true". userId from the same answer
                // becomes the Instagram id.
                if ("true".equals(request.responseFields.get("authenticated"))) {
                    register(username, (String) request.responseFields.get("userId"));
                } else {
                    failed();
                }
                return null;
            }
        });
        request.start();
    }

    private void failed() {
        findViewById(ViewIds.loginProgress).setVisibility(View.GONE);
        AppHelper.showLongToast(getString(StringIds.loginFailed), getBaseContext());
    }

    private void register(String username, String instagramId) {
        // "-1" is sent as apk when the package info lookup fails.
        String version = "-1";
        try {
            version = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Map query = new LinkedHashMap();
        query.put("username", username);
        query.put("ig_id", instagramId);
        query.put("m", "eihrmyketvnpw");
        query.put("apk", version);
        // hdi carries the device's ANDROID_ID.
        query.put("hdi", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        final ApiRequest request = new ApiRequest();
        // The register call is a GET with every value in the query string and empty header and
        // body maps.
        request.prepareRequest(AppConfig.getBaseUrl() + "users/register.php?" + AppHelper.buildQueryString(query, true),
                new HashMap(), new HashMap(), getBaseContext(), "GET");
        request.setCallback(new Callable() {
            @Override
            public Object call() {
                // Any result other than "1" is a failure, and nothing is stored.
                if (!"1".equals(request.responseFields.get("result"))) {
                    failed();
                    return null;
                }
                // storeAccount runs before the broadcast and the screen change, so both see the
                // new prefs.
                storeAccount(request.responseFields);
                sendBroadcast(new Intent(LoginActivity.this, ReminderServicePushNotify.class));
                openMainScreen();
                return null;
            }
        });
        request.start();
    }

    /**
     * Writes the prefs the other screens read and puts the account first in the "pu" list,
     * replacing an older record of the same user.
     */
    private void storeAccount(Map fields) {
        // Keys absent from the answer are stored as "", so none of these keys keeps a value from a
        // previous account.
        for (String key : new String[]{"access_code", "user_id", "username", "md5UserData", "sc_id", "have_sc", "ustk", "ustk_time", "img_uri", "gift", "sani", "sdirect_ord", "tcs"}) {
            AppHelper.putStringPref(getBaseContext(), key, fields.containsKey(key) ? (String) fields.get(key) : "");
        }
        // coins must be present and numeric, otherwise parseInt throws and nothing after this line
        // runs.
        AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt((String) fields.get("coins")));

        FollowRecord account = new FollowRecord((String) fields.get("username"), (String) fields.get("user_id"),
                (String) fields.get("access_code"), (String) fields.get("md5UserData"));
        account.setScId((String) fields.get("sc_id"));
        // ustk_time must be present and numeric as well, or Long.parseLong throws.
        account.setUstk((String) fields.get("ustk"), Long.parseLong((String) fields.get("ustk_time")));
        // The new record goes first, followed by every saved record with a different userId, in
        // their old order. For example, saved "A|B" where B has this userId becomes "new|A".
        String list = account.serialize();
        String saved = AppHelper.getPurchaseData(getBaseContext());
        if (!AppHelper.isBlank(saved)) {
            // "|" is escaped because split takes a regular expression.
            for (String part : saved.split("\\|")) {
                if (!new FollowRecord(part).userId.equals(account.userId)) {
                    list += "|" + part;
                }
            }
        }
        AppHelper.savePurchaseData(getBaseContext(), list);
    }

    private void openMainScreen() {
        Class next = GetFollower.class;
        // "opnePage" set to "buyCoin" sends one launch to buyCoinMyket. It is cleared here so the
        // following launch goes to GetFollower.
        if ("buyCoin".equals(AppHelper.getStringPref(getBaseContext(), "opnePage"))) {
            AppHelper.putStringPref(getBaseContext(), "opnePage", "");
            next = buyCoinMyket.class;
        }
        startActivity(new Intent(this, next));
        // finish removes the launcher from the back stack, so Back does not return to it.
        finish();
    }
}
