/*
 * Shows a help or support web page inside a WebView, and picks the page from the Intent extras.
 * onCreate reads the extras into fields and builds the request header map. Only after that does it
 * run the base setup and call setupWebView2, which chooses the URL and loads it with those
 * headers. Clicked links are intercepted: tel, mailto and link: addresses go to other apps, and
 * every other page loads in the same WebView. The headers are sent again only when the host is the
 * base site or the support site. The back key steps back through the WebView history before it
 * leaves the screen.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.ViewIds;

/**
 * Covers deprecated platform members used below, such as the int-code onReceivedError, the String
 * form of shouldOverrideUrlLoading, Build.VERSION.SDK and PackageInfo.versionCode.
 */
@SuppressWarnings("deprecation")
public class HelpWebView extends FollowerBaseActivity {

    /**
     * Assigned in setupWebView2. onKeyDown reads it to move back through page history.
     */
    private WebView webView;

    /**
     * Picks the header title and the URL branch in setupWebView2. It is empty rather than null
     * when the extra is absent, so the equals checks can run.
     */
    private String from = "";
    /**
     * Filled from the "id" extra. It becomes the id query value in several support branches, and
     * the value "l" moves the rules page to the support site.
     */
    String itemId = "";
    /**
     * Raw map filled in onCreate. It goes with the first load and with later in-app navigation,
     * but only to app hosts.
     */
    Map headers = null;
    /**
     * Holds the same versionCode_sdk text as the TOKEN header.
     */
    String token = "";
    /**
     * Set to this at the end of onCreate.
     */
    public HelpWebView instance;
    /**
     * Appended as a path segment to the help URL when it is not blank.
     */
    String login = "";
    /**
     * When not blank, it is sent as the steps header and selects the limited screen over the main
     * one.
     */
    String step = "";

    /**
     * Compares the URL's host, ignoring case, with the hosts of the base URL and the support site.
     * A URL that Uri cannot give a host for, such as one without a "//" authority, returns false.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(String.valueOf(AppConfig.getBaseUrl())).getHost())
                || host.equalsIgnoreCase(Uri.parse(String.valueOf(AppConfig.supportSiteUrl)).getHost());
    }

    /**
     * Needs the fields that onCreate fills first (from, login, itemId and headers), and needs the
     * content layout in place, because it looks up views.
     */
    private void setupWebView2() {
        webView = (WebView) findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Rendering is forced onto a software layer for this view only.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Replaces the whole user agent rather than appending to it, so pages see only this fixed
        // name/version string.
        settings.setUserAgentString(String.format("%s/%s", "lb_app", "22.2.0"));

        // Keeps a reference to the activity, because inside the anonymous clients below "this" is
        // the client.
        final HelpWebView activity = this;
        // Page alert() calls appear as an app popup in place of the WebView's own dialog.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // show content in a Popup
                AppHelper.showPopupCore(getBaseContext(), activity, "", message, null, "باشه", false, "");
                // Cancelling answers the alert, so the page's script continues. Returning true
                // tells the WebView that the alert has been handled.
                result.cancel();

                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AppHelper.showLongToast("لطفا دوباره تست کنید", getBaseContext());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);

                    return true;
                } else {
                    // Matches "mailto:" anywhere in the URL and hands the whole URL to an email
                    // chooser.
                    if (url.contains("mailto:")) {

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(Intent.createChooser(intent, 	"ارسال بازخورد از طریق ایمیل"));
                        return true;

                    }

                    if (url.startsWith("link:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url.replace("link:", "")));
                        startActivity(intent);

                        return true;
                    }

                    // The access code and device id headers go only to the app's own hosts. Other
                    // sites are loaded without them.
                    if (isAppHost(url)) {
                        view.loadUrl(url, headers);
                    } else {
                        view.loadUrl(url);
                    }

                    return true;
                }
            }
        });

        // Default page: base URL plus the help path. A login value then extends it, and a matching
        // "from" branch below replaces it entirely.
        String urlWebView = AppConfig.getBaseUrl() + AppConfig.helpPath;

        if (!AppHelper.isBlank(login)) {
            // Example: login "faq" gives base + helpPath + "/faq". The value "post/geturl"
            // switches to the support site, giving support + helpPath + "/post/geturl".
            if (login.equals("post/geturl")) {
                urlWebView = AppConfig.supportSiteUrl + AppConfig.helpPath;
            }
            urlWebView += "/" + login;

        }
        // This check stands apart from the chain below, but its value matches none of those
        // branches, so at most one "from" branch sets the URL.
        if (from.equals("order2")) {
            ((TextView) findViewById(ViewIds.headerTitle)).setText("قوانین");

            Map evExtras = new HashMap();
            String devid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            evExtras.put("devid", devid);
            evExtras.put("m", "eihrmyketvnpw");

            // With itemId "l" the rules page comes from the support site; any other id uses the
            // base URL. Both carry devid and m.
            if (itemId.equals("l")) {
                urlWebView = AppConfig.supportSiteUrl + "ord/rules.php?" + AppHelper.buildQueryString(evExtras, false);
            } else {
                urlWebView = AppConfig.getBaseUrl() + "ord/rules.php?" + AppHelper.buildQueryString(evExtras, false);

            }
        }
        // A "from" value that matches no branch keeps the help URL built above.
        if (from.equals("email_menu")) {
            ((TextView) findViewById(ViewIds.headerTitle)).setText("پشتیبانی");

            Map evExtras = new HashMap();
            evExtras.put("access", AppHelper.getAccessCode(getBaseContext()));
            evExtras.put("type", "app");
            evExtras.put("id", AppHelper.getUsername(getBaseContext()));
            urlWebView = AppConfig.getBaseUrl() + AppConfig.supportPath + "?" + AppHelper.buildQueryString(evExtras, false);
        } else if (from.equals("LogGetLike")) {
            ((TextView) findViewById(ViewIds.headerTitle)).setText("پشتیبانی");

            Map evExtras = new HashMap();
            evExtras.put("access", AppHelper.getAccessCode(getBaseContext()));
            evExtras.put("type", "support-st");
            evExtras.put("id", itemId);
            urlWebView = AppConfig.getBaseUrl() + AppConfig.supportPath + "?" + AppHelper.buildQueryString(evExtras, false);
        } else if (from.equals("buy")) {
            ((TextView) findViewById(ViewIds.headerTitle)).setText("پشتیبانی");

            Map evExtras = new HashMap();
            evExtras.put("access", AppHelper.getAccessCode(getBaseContext()));
            evExtras.put("type", "buy_coin");
            // The id sent for a coin purchase joins itemId and a fixed suffix with "-".
            evExtras.put("id", itemId + "-" + "eihrmyketvnpw");
            urlWebView = AppConfig.getBaseUrl() + AppConfig.supportPath + "?" + AppHelper.buildQueryString(evExtras, false);
        } else if (from.equals("direct_lk")) {
            ((TextView) findViewById(ViewIds.headerTitle)).setText("پشتیبانی");

            Map evExtras = new HashMap();
            String devid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            evExtras.put("devid", devid);
            evExtras.put("type", "direct");
            evExtras.put("id", itemId);
            evExtras.put("m", "eihrmyketvnpw");
            // direct_lk uses the support site host, while direct_fl below uses the base URL and
            // also adds app=like.
            urlWebView = AppConfig.supportSiteUrl + AppConfig.supportPath + "?" + AppHelper.buildQueryString(evExtras, false);
        } else if (from.equals("direct_fl")) {
            ((TextView) findViewById(ViewIds.headerTitle)).setText("پشتیبانی");

            Map evExtras = new HashMap();
            String devid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            evExtras.put("devid", devid);
            evExtras.put("type", "direct");
            evExtras.put("id", itemId);
            evExtras.put("m", "eihrmyketvnpw");
            evExtras.put("app", "like");
            urlWebView = AppConfig.getBaseUrl() + AppConfig.supportPath + "?" + AppHelper.buildQueryString(evExtras, false);
        }

        // The first page request carries the same header map as later in-app navigation.
        webView.loadUrl(urlWebView, headers);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // extract possible values from extra intent
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // With a default given, getString returns "" for a missing key, so these fields stay
            // non-null.
            step = extras.getString("step", "");
            login = extras.getString("login", "");
            from = extras.getString("from", "");
            itemId = extras.getString("id", "");
        }

        // generate token
        String versionCode = "-1";
        String packageName = this.getPackageName();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            // If the package lookup fails, the version stays "-1". With version 57 on SDK 28, the
            // TOKEN becomes "57_28".
            versionCode = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }

        String deviceId = "";
        String sdkVersion = "er";

        try {
            deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            sdkVersion = Build.VERSION.SDK;
        } catch (Exception exception) {
            // on error the SDK part stays "er"
        }

        // Builds the header map that setupWebView2 sends with each load to an app host.
        headers = new HashMap();
        headers.put("TOKEN", versionCode + "_" + sdkVersion);
        headers.put("access", AppHelper.getAccessCode(getBaseContext()));
        headers.put("hdi", deviceId);
        // The steps header is added only when a step was passed, and it uses the step read above.
        if (!AppHelper.isBlank(step)) {
            headers.put("steps", step);
        }
        headers.put("m", "myket");
        token = versionCode + "_" + sdkVersion;
        // The headers are built after the extras are read, so a step is sent, and before the base
        // activity is set up.
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutIds.helpWebView);

        // A blank step builds the main screen; otherwise the limited screen is built.
        if (AppHelper.isBlank(step)) {
            initMainScreen();
        } else {
            initLimitedScreen();
        }

        ( (LinearLayout) findViewById(ViewIds.headerPanel)).setVisibility(View.GONE);
        ( (LinearLayout) findViewById(ViewIds.footerPanel)).setVisibility(View.GONE);
        disableView(ViewIds.helpTab);
        this.instance = this;

        // Runs after the layout and screen setup, because it looks up the web view and header
        // title.
        setupWebView2();

        applyTypeface(new int[]{ViewIds.headerTitle});

        ((ImageView) this.findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button closes the activity at once, without stepping through
                // web history.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only a back key press with history left stays in the WebView. For example, after two
        // in-app page loads, two presses go back before the screen closes.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        // Any other key, or back with no history, goes to the base handler with the "backEnable"
        // flag.
        return super.handleBackKey(keyCode, event, "backEnable");
    }
}
