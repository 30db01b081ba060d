/*
 * Shows the signed-in user's order stats and account status. onCreate hides the delivery and
 * submit sections, wires the click handlers and starts a StatsLoader. The loader's background
 * fetchStats GET to users/stat.php feeds showStats on the UI thread, which fills the counts,
 * status title and avatar, and for status_pv "1" or "2" reveals the hidden sections and sets
 * requestType. The recheck button sends that requestType through submitPv to users/set_pv.php, and
 * closing the resulting popup starts a fresh StatsLoader. statusMessage and requestType are the
 * state shared between the loader, the click handlers and submitPv.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.ApiRequests;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_us_new extends FollowerBaseActivity {
    /**
     * Filled from data.status_msg by showStats. Tapping the account status shows it in a popup,
     * and while it is still blank (before the first load, or when the field is absent) the tap
     * does nothing.
     */
    String statusMessage = "";
    /**
     * Set only by showStats: "pv" when status_pv is "1" and "ffr" when it is "2". submitPv sends
     * it as the type parameter, so before such a load it keeps its initial value.
     */
    String requestType = "";
    /**
     * Assigned in onCreate; StatsLoader uses it to create the cookie sync manager, log out and
     * finish this screen.
     */
    Contact_us_new activity;


    /**
     * Returns the nested object under name, or null when input is null, the key is missing or the
     * value is not an object. showStats treats that null as a server error.
     */
    private JSONObject optObject(JSONObject input, String name){
        if(input == null){return null;}
        JSONObject output;
        try{
            output = input.getJSONObject(name);
        }catch (JSONException e){
            return null;
        }
        return output;
    }
    /**
     * Returns the value under name as text, or the empty string when input is null or the key is
     * missing, so callers never receive null from here. Android's JSONObject.getString coerces
     * numbers, so a numeric got of 5 comes back as "5".
     */
    private String optString(JSONObject input, String name){
        if(input == null){return "";}
        String output;
        try{
            output = input.getString(name);
        }catch (JSONException e){
            return "";
        }
        return output;
    }
    /**
     * Shows the loader and sends access, user_id and the current requestType to users/set_pv.php
     * through ApiRequests. The loader is hidden here only on failure; on success the popup's close
     * action starts a StatsLoader, whose showStats hides it.
     */
    private void submitPv(){
        LinearLayout loader = (LinearLayout) findViewById(ViewIds.loadingLayout);
        loader.setVisibility(View.VISIBLE);
        String access = AppHelper.getAccessCode(this.getBaseContext());
        String user_id = AppHelper.getUserId(this.getBaseContext());
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> body = new HashMap<String, String>();
        String url;

        params.put("access", access);
        params.put("user_id", user_id);
        params.put("type", this.requestType);

        url = AppConfig.getBaseUrl() + "users/set_pv.php";
        ApiRequests.addRequest(this.getBaseContext(), url, headers, body, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener is untyped, so the body is cast to String before handling.
                handleResponse((String) response);
            }
            // A null body gives the connection-error toast and a body that is not JSON gives the
            // server-error toast; in both cases the loader is hidden. Otherwise the msg field goes
            // into a popup with a Close button.
            public void handleResponse(String responseBody) {
                if(responseBody == null){
                    findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
                    AppHelper.showLongToast(Contact_us_new.this.getResources().getString(StringIds.connectionError), Contact_us_new.this.getBaseContext());
                }else{
                    JSONObject outerObject;
                    try {
                        outerObject = new JSONObject(responseBody);
                    }catch (JSONException e){
                        findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
                        AppHelper.showLongToast(Contact_us_new.this.getResources().getString(StringIds.serverError), Contact_us_new.this.getBaseContext());
                        return;
                    }
                    // A missing msg comes back from optString as an empty string, and that value
                    // is passed to the popup unchanged.
                    String msg = Contact_us_new.getStringFrom(Contact_us_new.this, outerObject, "msg");
                    // Closing the popup reloads the account stats
                    AppHelper.showPopupCore(getBaseContext(), activityRef, "", msg, new Callable<Void>(){
                        @Override
                        public Void call(){
                            new StatsLoader().execute("");
                            return null;
                        }
                    }, "بستن", true, null);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports timeouts, network failures and error statuses here. The loader is
                // hidden and a fixed Persian retry message is shown instead of one of the string
                // resources used in the other branches.
                findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
                AppHelper.showLongToast("مشکلی پیش آمده لطفا دوباره تست کنید."
                        ,getBaseContext());
            }
        });
    }
    /**
     * Static bridges to the private helpers, called from the anonymous listener and from
     * StatsLoader. The passed instance only supplies the method to call.
     */
    static JSONObject getObjectFrom(Contact_us_new inkance, JSONObject input, String field){
        return inkance.optObject(input, field);
    }
    static String getStringFrom(Contact_us_new inkance, JSONObject input, String field){
        return inkance.optString(input, field);
    }

    /**
     * Blocking network call; it runs inside StatsLoader.doInBackground, off the UI thread. It
     * returns the body only for status 200. For any other status or an exception, it returns null,
     * which showStats reports as a connection error. Lines are joined without separators, which
     * still leaves the JSON parseable.
     */
    public String fetchStats() {
        java.lang.StringBuilder outputBuilder = new java.lang.StringBuilder();

        DefaultHttpClient httpClient = AppHelper.createHttpClient(this.getBaseContext());

        String access = AppHelper.getAccessCode(this.getBaseContext());
        String user_id = AppHelper.getUserId(this.getBaseContext());

        Map<String, String> params = new HashMap<String, String>();
        params.put("access", access);
        params.put("user_id", user_id);
        // The request is a GET with no body, so access and user_id travel as query parameters
        // built by buildQueryString.
        String url = AppConfig.getBaseUrl() + "users/stat.php?" + AppHelper.buildQueryString(params, true);

        HttpGet httpPost = new HttpGet(url);

        // Device identifier header; the request goes on without it if it cannot be read
        try {
            String androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            httpPost.setHeader("hdi", androidId);

        }catch (Throwable a){}

        try {
            // Any exception, from executing the request or from reading partway through the body,
            // returns null. A partially read body is therefore never returned.
            HttpResponse response = httpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; other 2xx codes such as 204 also end in null.
            if(status == 200) {
                InputStream content = response.getEntity().getContent();
                String line;
                // InputStreamReader without a charset uses the platform default, which on Android
                // is UTF-8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                while((line = reader.readLine()) != null){
                    outputBuilder.append(line);
                }
            }else{
                Log.e("JSON", "Failed to download file");
                return null;
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
            return null;
        }

        return outputBuilder.toString();
    }



    /**
     * Initialises the shared ImageLoader with the default avatar as the loading, empty-URL and
     * failure image and with rounded corners, then loads the URL into the avatar view. An empty
     * profile_picture from showStats therefore shows the default avatar.
     */
    public void loadAvatar(String new_image_url){
        DisplayImageOptions options;
        ImageLoaderConfiguration config;

        options = new DisplayImageOptions.Builder().showImageOnLoading(IconIds.defaultAvatar)
                .showImageForEmptyUri(IconIds.defaultAvatar)
                .showImageOnFail(IconIds.defaultAvatar)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();

        config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        final ImageView avatar = (ImageView) findViewById(ViewIds.avatarImage);
        ImageLoader.getInstance()
                .displayImage(new_image_url, avatar, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {}
                @Override
                public void onLoadingCancelled(String s, View view) {}
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap){
                    // Universal Image Loader calls this after the displayer has drawn the bitmap,
                    // so the rounded version is replaced by the circular one from
                    // toCircularBitmap.
                    Bitmap circlular_bitmap = AppHelper.toCircularBitmap(bitmap, 100);
                    avatar.setImageBitmap(circlular_bitmap);
                }
        });
    }


    public Contact_us_new() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // These base-activity calls run first so that every findViewById below finds the views of
        // the contact-us layout.
        setContentLayout(LayoutIds.activityContactUs);
        initMainScreen();

        // The schedule tab and the coin tab are switched off, and the delivery detail, delivery
        // address and submit sections start hidden. showStats reveals those last three only for
        // status_pv "1" or "2".
        LinearLayout ScheduleTab = (LinearLayout) findViewById(ViewIds.scheduleTab);
        ScheduleTab.setVisibility(View.GONE);
        setCoinTabState(false);
        LinearLayout DeliveryDetail = (LinearLayout) findViewById(ViewIds.deliveryDetailLayout);
        DeliveryDetail.setVisibility(View.GONE);
        LinearLayout DeliveryAddress = (LinearLayout) findViewById(ViewIds.deliveryAddressLayout);
        DeliveryAddress.setVisibility(View.GONE);
        LinearLayout SubmitButton = (LinearLayout) findViewById(ViewIds.submitLayout);
        SubmitButton.setVisibility(View.GONE);

        // Passes these eleven view ids to the base activity's applyTypeface.
        applyTypeface(new int[]{
                ViewIds.pageTitle,
                ViewIds.statsLabel,
                ViewIds.statsHint,
                ViewIds.accountStatus,
                ViewIds.requestCount,
                ViewIds.gotCount,
                ViewIds.accountStatusInfo,
                ViewIds.recheckButton,
                ViewIds.emailHelpLink,
                ViewIds.footerText,
                ViewIds.remainCount
        });

        TextView TitleUsername = (TextView) findViewById(ViewIds.titleUsername);
        TitleUsername.setText("@" + AppHelper.getUsername(this.getBaseContext()));
        // The loader stays visible until showStats either fills the screen or fails; in the
        // no_user case the screen finishes instead.
        LinearLayout loader = (LinearLayout) findViewById(ViewIds.loadingLayout);
        loader.setVisibility(View.VISIBLE);

        // This screen's own menu item is passed to disableView.
        disableView(ViewIds.contactMenuItem);

        TextView accountStatus = (TextView) findViewById(ViewIds.accountStatus);
        accountStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!(AppHelper.isBlank(Contact_us_new.this.statusMessage))){
                    AppHelper.showPopupDismissable(getBaseContext(), activityRef, "", Contact_us_new.this.statusMessage, null, null, true);
                }
            }
        });

        TextView page_label = (TextView) findViewById(ViewIds.emailHelpLink);
        page_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Contact_us_new.this, HelpWebView.class);
                intent.putExtra("from", "email_menu");
                startActivity(intent);
            }
        });

        // Despite its variable name, this is the recheck button; a tap submits the current
        // requestType through submitPv rather than navigating back.
        TextView backBtn = (TextView) findViewById(ViewIds.recheckButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPv();
            }
        });
        // First stats load; later loads happen only when a submitPv popup is closed.
        new StatsLoader().execute("");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key handling is delegated to the base activity with the "backEnable" flag.
        return super.handleBackKey(keyCode, event, "backEnable");
    }

    /**
     * AsyncTask that fetches and shows the stats. doInBackground calls fetchStats off the UI
     * thread, and onPostExecute passes the body to showStats on the UI thread, where views may be
     * changed. Like any AsyncTask, each instance can run only once, so every reload creates a new
     * one.
     */
    private class StatsLoader extends AsyncTask<String, Void, String> {
        public StatsLoader() {}

        protected String loadStats(String... args){
            return fetchStats();
        }

        /**
         * Checks outcomes in order: a null body is a connection error, unparseable JSON is a
         * server error, error "no_user" logs out, a missing data object is a server error, and
         * anything else fills the screen.
         */
        protected void showStats(String responseBody) {
            if(responseBody == null){
                findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
                AppHelper.showLongToast(Contact_us_new.this.getResources().getString(StringIds.connectionError), Contact_us_new.this.getBaseContext());
            }else{
                JSONObject outerObject;
                try {
                    outerObject = new JSONObject(responseBody);
                }catch (JSONException e){
                    findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
                    AppHelper.showLongToast(Contact_us_new.this.getResources().getString(StringIds.serverError), Contact_us_new.this.getBaseContext());
                    return;
                }
                String err = Contact_us_new.getStringFrom(Contact_us_new.this, outerObject, "error");

                // Unknown user: clear cookies, log out and close the screen
                if((err != null)&&(err.equals("no_user"))){
                    // The cookie sync manager instance is created before CookieManager is used, as
                    // older Android versions need. All WebView cookies are then removed and cookie
                    // acceptance is left on.
                    CookieSyncManager.createInstance(activity);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.setAcceptCookie(true);
                    AppHelper.logout(Contact_us_new.this.getBaseContext(), Contact_us_new.this.activity);
                    // Returning here skips hiding the loader, since the screen is finishing.
                    activity.finish();
                    return;
                }

                JSONObject data= Contact_us_new.getObjectFrom(Contact_us_new.this, outerObject, "data");

                if(data == null){
                    findViewById(ViewIds.loadingLayout).setVisibility(View.GONE);
                    AppHelper.showLongToast(Contact_us_new.this.getResources().getString(StringIds.serverError), Contact_us_new.this.getBaseContext());
                    return;
                }

                // Every field is read with optString, so absent keys come back as empty strings
                // rather than null.
                String got = Contact_us_new.getStringFrom(Contact_us_new.this, data, "got");
                String request = Contact_us_new.getStringFrom(Contact_us_new.this, data, "request");
                String remain = Contact_us_new.getStringFrom(Contact_us_new.this, data, "remain");
                String profile_picture = Contact_us_new.getStringFrom(Contact_us_new.this, data, "profile_picture");
                String status_title = Contact_us_new.getStringFrom(Contact_us_new.this, data, "status_title");
                Contact_us_new.this.statusMessage = Contact_us_new.getStringFrom(Contact_us_new.this, data, "status_msg");
                String status_color = Contact_us_new.getStringFrom(Contact_us_new.this, data, "status_color");
                String status_pv = Contact_us_new.getStringFrom(Contact_us_new.this, data, "status_pv");

                TextView account_status_info = (TextView) findViewById(ViewIds.accountStatusInfo);
                // The listener is cleared first so that a help link attached on an earlier load
                // does not remain once the status changes.
                account_status_info.setOnClickListener(null);
                // Status "1" reveals the sections, sets requestType to "pv" and shows a Persian
                // message asking the user to make the account public and then press recheck.
                if(status_pv.equals("1")){
                    LinearLayout DeliveryDetail = (LinearLayout) findViewById(ViewIds.deliveryDetailLayout);
                    DeliveryDetail.setVisibility(View.VISIBLE);
                    LinearLayout DeliveryAddress = (LinearLayout) findViewById(ViewIds.deliveryAddressLayout);
                    DeliveryAddress.setVisibility(View.VISIBLE);
                    LinearLayout SubmitButton = (LinearLayout) findViewById(ViewIds.submitLayout);
                    SubmitButton.setVisibility(View.VISIBLE);
                    Contact_us_new.this.requestType = "pv";
                    account_status_info.setText("برای انجام سفارش اکانت شما باید پابلیک باشد. عمومی کنید و دکمه بررسی مجدد را بزنید.");
                }else if(status_pv.equals("2")){
                    LinearLayout DeliveryDetail = (LinearLayout) findViewById(ViewIds.deliveryDetailLayout);
                    DeliveryDetail.setVisibility(View.VISIBLE);
                    LinearLayout DeliveryAddress = (LinearLayout) findViewById(ViewIds.deliveryAddressLayout);
                    DeliveryAddress.setVisibility(View.VISIBLE);
                    LinearLayout SubmitButton = (LinearLayout) findViewById(ViewIds.submitLayout);
                    SubmitButton.setVisibility(View.VISIBLE);
                    Contact_us_new.this.requestType = "ffr";
                    // The two-argument Html.fromHtml exists only from API 24; older versions use
                    // the one-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        account_status_info.setText(Html.fromHtml("برای دریافت فالوور گزینه flag for review باید غیر فعال باشد. لطفا پس از رفع مشکل دکمه بررسی مجدد را بزنید. <a href=\"\">(راهنما)</a>", 63));
                    }else{
                        account_status_info.setText(Html.fromHtml("برای دریافت فالوور گزینه flag for review باید غیر فعال باشد. لطفا پس از رفع مشکل دکمه بررسی مجدد را بزنید. <a href=\"\">(راهنما)</a>"));
                    }
                    account_status_info.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            Intent intent = new Intent(Contact_us_new.this, HelpWebView.class);
                            intent.putExtra("login", "?post=19");
                            startActivity(intent);
                        }
                    });
                }else{
                    // Any other status_pv value, including an empty one, hides the sections again
                    // but leaves requestType as it was set by any earlier load.
                    LinearLayout DeliveryDetail = (LinearLayout) findViewById(ViewIds.deliveryDetailLayout);
                    DeliveryDetail.setVisibility(View.GONE);
                    LinearLayout DeliveryAddress = (LinearLayout) findViewById(ViewIds.deliveryAddressLayout);
                    DeliveryAddress.setVisibility(View.GONE);
                    LinearLayout SubmitButton = (LinearLayout) findViewById(ViewIds.submitLayout);
                    SubmitButton.setVisibility(View.GONE);
                }

                TextView accountStatus = (TextView) findViewById(ViewIds.accountStatus);
                accountStatus.setText(status_title);
                // A missing or unreadable colour leaves the text colour as it is.
                try {
                    accountStatus.setTextColor(Color.parseColor(status_color));
                } catch (IllegalArgumentException noColour) {
                }


                if(profile_picture == null){
                    profile_picture = "";
                }

                // Blank counts default to "0" so that the parsing below has a number to read.
                if(AppHelper.isBlank(got)){
                    got = "0";
                }

                if(AppHelper.isBlank(request)){
                    request = "0";
                }

                if(AppHelper.isBlank(remain)){
                    remain = "0";
                }

                // request and got are parsed and turned back into text, so "007" displays as "7";
                // remain is shown exactly as received.
                int requestInt = Integer.parseInt(request);
                int gotInt = Integer.parseInt(got);
                String requestStr = Integer.toString(requestInt);
                String gotStr = Integer.toString(gotInt);

                TextView request_view = (TextView) findViewById(ViewIds.requestCount);
                request_view.setText(requestStr);
                TextView got_view = (TextView) findViewById(ViewIds.gotCount);
                got_view.setText(gotStr);
                TextView remain_view = (TextView) findViewById(ViewIds.remainCount);
                remain_view.setText(remain);

                LinearLayout loader = (LinearLayout) findViewById(ViewIds.loadingLayout);
                // The loader is hidden here once the stats are shown, and in the failure branches
                // above.
                loader.setVisibility(View.GONE);

                loadAvatar(profile_picture);
            }
        }
        @Override
        protected String doInBackground(String... args) {
            return loadStats(args);
        }
        @Override
        protected void onPostExecute(String result) {
            showStats(result);
        }
    }
}
