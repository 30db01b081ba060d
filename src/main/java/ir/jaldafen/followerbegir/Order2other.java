/*
 * Shows the web order page from the app's base URL in a WebView. onCreate builds request headers
 * (a version_sdk token, an access code and the device id) before setupWebView3 loads the page with
 * them. The WebViewClient turns tel:, mailto:, link: and settings URLs into intents. It attaches
 * the headers only when navigating on the base host, and it copies a "coin" query value from
 * visited URLs into the stored coin balance. Back steps through web history before falling to the
 * base class.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.ViewIds;
import app.order.LayoutIds;

public class Order2other extends FollowerBaseActivity {
    public Order2other instance;
    private WebView webView;
    /**
     * Null until onCreate fills it, so setupWebView3 must run after the headers are built.
     */
    Map<String, String> headers = null;
    String token = "";

    private boolean isBaseHost(String url) {
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(AppConfig.getBaseUrl()).getHost();
        return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
    }

    private void setupWebView3() {
        webView = (WebView) findViewById(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Replaces the default user agent with a fixed "fl_app/..." string.
        webView.getSettings().setUserAgentString(String.format("%s/%s", "fl_app", "22.2.0"));
        final Order2other activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AppHelper.showPopupCore(getBaseContext(), activity, "", message, null, "باشه", false, "");
                result.cancel();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // A visited URL ending in "?coin=25" sets the stored coins to 25 and refreshes the
                // on-screen count.
                if (url.contains("coin=")) {
                    final Uri data = Uri.parse(url);
                    String new_c = data.getQueryParameter("coin");
                    // A coin value that is missing or not a number leaves the balance as it is.
                    try {
                        AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt(new_c));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    updateCoinCount();
                }
            }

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
                // Any load error only shows a toast asking the user to try again; the page is not
                // reloaded.
                AppHelper.showLongToast("لطفا دوباره تست کنید", getBaseContext());
            }

            // Checks run in order: a "tel:" prefix opens the dialer, "mailto:" anywhere opens an
            // email chooser, a "link:" prefix opens externally, and "go_to_setting" opens Settings
            // and closes this screen. Other URLs load in this WebView. Returning true means the
            // WebView does not load the URL a second time.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.contains("mailto:") == true) {
                    Intent Email = new Intent(Intent.ACTION_SENDTO);
                    Email.setData(Uri.parse(url));
                    activity.startActivity(Intent.createChooser(Email, "ارسال بازخورد از طریق ایمیل"));
                    return true;
                }
                if (url.startsWith("link:")) {
                    Intent inte = new Intent(Intent.ACTION_VIEW);
                    inte.setData(Uri.parse(url.replace("link:", "")));
                    startActivity(inte);
                    return true;
                }
                if (url.contains("go_to_setting") == true) {
                    startActivity(new Intent(Order2other.this, Settings.class));
                    finish();
                    return true;
                }
                // Only base-host pages get the headers, so the access code and device id are not
                // sent to other hosts.
                if (isBaseHost(url)) {
                    view.loadUrl(url, headers);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        String url = AppConfig.getBaseUrl() +AppConfig.webOrderPath;
        webView.loadUrl(url, headers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If a lookup fails, the token falls back to a version of -1 and an sdk of "er", and the
        // device id stays empty.
        int appVersionInt = -1;
        try {
            appVersionInt = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        String device = "";
        String sdk = "er";
        try {
            device = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            sdk = Build.VERSION.SDK;
        } catch (Exception e) {
        }
        String vCode = Integer.toString(appVersionInt);
        // The headers are built before super.onCreate and before setupWebView3, which uses them on
        // its first load.
        headers = new HashMap<String, String>();
        headers.put("TOKEN", vCode + "_" + sdk);
        headers.put("access", AppHelper.getAccessCode(getBaseContext()));
        headers.put("hdi", device);
        token = vCode + "_" + sdk;
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutIds.order2otherLayout);
        initMainScreen();
        (findViewById(ViewIds.headerSection)).setVisibility(View.GONE);
        hideView(ViewIds.headerIcon);
        instance = Order2other.this;
        setupWebView3();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first goes back in the WebView's history, and only leaves the page's
        // handling when there is no history left.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.handleBackKey(keyCode, event, "backEnable");
    }
}
