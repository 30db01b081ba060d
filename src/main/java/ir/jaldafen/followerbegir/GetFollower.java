/*
 * Lets the signed-in user spend coins on a follower order. On create, ProfileTask fetches the
 * profile and price list in the background, fills coinPrices and the product list, and loads the
 * avatar. Tapping a product goes through onProductClick: a coin check, an optional rating prompt,
 * then a confirmation popup whose confirm button calls fetchUserInfo. That call reads the profile
 * into username, isPrivate and followCount, then runs FollowersTask, which submits the order
 * through fetchFollowers and handles server popups, errors and the new coin balance. coinPrices
 * must be filled before a product is tapped, and fetchUserInfo must set those fields before
 * FollowersTask reads them.
 */
package ir.jaldafen.followerbegir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import report.adapter.FollowerAdapter;
import model.FollowerPrice;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollower extends FollowerBaseActivity{
    /**
     * Maps a follower count string to a coin price string, both as the server sent them in "fc"
     * and "coin_price". It is static, so it is shared by every instance; a repeated key is
     * overwritten and no entry is ever removed.
     */
    public static final HashMap coinPrices =
            new HashMap();
    /**
     * Set to this in onCreate; popups and callbacks use it as the Activity to show on or to
     * finish.
     */
    public GetFollower activity;
    /**
     * Follower count of the chosen product, where 0 means none is chosen. Set by onProductClick
     * and reset to 0 at the end of onCreate.
     */
    private int selectedFollowers = 0;
    /**
     * Sent as the "cr" parameter. It is "-1" until fetchUserInfo runs, which then sets the parsed
     * count, "-2" when the response has no data, or "-3" when parsing throws.
     */
    String followCount = "-1";
    /**
     * Profile username filled by fetchUserInfo and sent as the "us" header of the order request.
     */
    String username = "";
    /**
     * Text of the profile's is_private field; only the exact value "true" makes fetchFollowers
     * send pv=1.
     */
    String isPrivate = "";

    /**
     * Compares the stored coin balance with the price of followersCount. On a shortfall it shows a
     * three-button popup (buy coins, earn coins, close) and returns false. Example: price "500"
     * with balance 300 shows the popup and returns false; balance 500 returns true, because the
     * test is strictly less-than.
     */
    private Boolean checkCoins(int followersCount){
        int userCoins = AppHelper.getCoinsNum(getBaseContext());
        String fc = Integer.toString(followersCount);
        // Keys are decimal strings, so the count is converted with Integer.toString to match the
        // stored "fc" values.
        String coinValue = (String) coinPrices.get(fc);

        if (userCoins < Integer.parseInt(coinValue)){
            String message = getResources().getString(StringIds.notEnoughCoinsMessage);
            Callable buyCoins = new Callable<Void>() {
                @Override
                public Void call(){
                    Intent i = new Intent(GetFollower.this, buyCoinMyket.class);
                    startActivity(i);
                    return null;
                }
            };
            Callable earnCoins = new Callable<Void>() {
                @Override
                public Void call(){
                    // Earning coins closes this screen before opening GetCoins; buying coins
                    // leaves it open underneath.
                    activity.finish();
                    Intent i = new Intent(GetFollower.this, GetCoins.class);
                    startActivity(i);
                    return null;
                }
            };
            Callable close = new Callable<Void>() {
                @Override
                public Void call(){
                    return null;
                }
            };
            AppHelper.showThreeButtonPopup(getBaseContext(), activity, "نداشتن سکه",
                    message, buyCoins, earnCoins, close,
                    "خرید سکه", "سکه بگیر", "بستن", false);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns the nested object, or null when jObj is null or the key is missing or not an object;
     * the JSONException is swallowed.
     */
    private JSONObject optJsonObject(JSONObject jObj, String key){
        if (jObj == null)
            return null;
        JSONObject newObj = null;
        try {
            newObj = jObj.getJSONObject(key);
        } catch (JSONException e){

        }
        return newObj;
    }

    /**
     * Returns "" when jObj is null or the key is missing. Android's getString coerces non-string
     * values, so a boolean or number field comes back as text such as "true" or "1234".
     */
    private String optString(JSONObject jObj, String key){
        if (jObj == null)
            return "";
        String newStr = "";
        try {
            newStr = jObj.getString(key);
        } catch (JSONException e){

        }
        return newStr;
    }

    /**
     * Looks up the price of selectedFollowers. If no product is chosen or the price exceeds the
     * balance, it shows a toast. Otherwise it shows a confirm popup whose confirm action runs
     * fetchUserInfo; the cancel action is null.
     */
    public void confirmPurchase(){

        int userCoins = AppHelper.getCoinsNum(getBaseContext());

        String fc = Integer.toString(selectedFollowers);
        String coinValue = (String) coinPrices.get(fc);

        int coinNum = Integer.parseInt(coinValue);

        if (selectedFollowers == 0){
            Toast.makeText(getApplicationContext(), "لطفا تعداد فالوور مورد نظر خودتان را انتخاب کنید", Toast.LENGTH_SHORT).show();
        }

        else if (coinNum > userCoins){
            Toast.makeText(getApplicationContext(), "تعداد فالوور درخواستی از تعداد سکه ها بیشتر است !", Toast.LENGTH_SHORT).show();
        }

        else{
            String cFollowers = "";
            cFollowers+="برای";
            // Locale.US keeps ASCII digits with comma grouping whatever the device locale, so 2500
            // becomes "2,500" inside the Persian sentence.
            cFollowers+=" "+NumberFormat.getNumberInstance(Locale.US).format(selectedFollowers)+" ";
            cFollowers+="فالوور  تعداد";

            String cPrice = "";
            cPrice+=" "+NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(
                    (String) coinPrices.get(Integer.toString(selectedFollowers))))+" ";
            cPrice+="سکه از حساب شما کسر می\u200cشود.";

            String message = cFollowers + cPrice;

            Callable action = new Callable<Void>() {
                @Override
                public Void call(){
                    fetchUserInfo();
                    return null;
                }
            };
            AppHelper.showTwoButtonPopup(getBaseContext(), activity, "", message, findViewById(ViewIds.mainLayout), action,
                    null, "تایید", "انصراف");
        }
    }

    /**
     * Refreshes the coin display, then shows the order-submitted popup, whose only action does
     * nothing.
     */
    public void showWaitNotice(){
        Callable noop_action = new Callable<Void>() {
            @Override
            public Void call(){
                return null;
            }
        };

        updateCoinCount();

        String message = getResources().getString(StringIds.orderWaitMessage);
        // The resource text holds the placeholder "xxx", which is replaced with the Persian for "a
        // few days".
        String messageStr = message.replace("xxx", "چند روز");

        AppHelper.showPopup(getBaseContext(), this, getResources().getString(StringIds.orderSubmittedTitle), messageStr,
                findViewById(ViewIds.mainLayout), noop_action);
    }


    /**
     * Blocking GET, run from ProfileTask's background thread. It returns the body with its lines
     * joined without separators, or "" on a non-200 status or any exception.
     */
    public String fetchProfile(){
        StringBuilder builder = new StringBuilder();
        DefaultHttpClient client = AppHelper.createHttpClient(getBaseContext());

        String access = AppHelper.getAccessCode(getBaseContext());
        String user_id = AppHelper.getUserId(getBaseContext());
        String version = "-1";

        try {
            int m;
            // The app's versionCode is sent as "apk"; it stays "-1" if the package lookup fails.
            m = getBaseContext().getPackageManager().getPackageInfo(
                    getBaseContext().getPackageName(), 0).versionCode;
            version = Integer.toString(m);
        } catch (PackageManager.NameNotFoundException e) {
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("access", access);
        params.put("user_id", user_id);
        params.put("apk", version);
        params.put("m", "eihrmyketvnpw");

        String url = AppConfig.getBaseUrl() + "users/profile.php?" + AppHelper.buildQueryString(params, true);
        HttpGet get = new HttpGet(url);
        try {
            // The header name is stored Base64-encoded and decoded at runtime; its value comes
            // from ApiRequests.getDecodedConstant.
            get.setHeader(AppHelper.decodeBase64("SEVBREVS"), ApiRequests.getDecodedConstant());

            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                // readLine drops line breaks; JSON stays valid when joined, because breaks between
                // tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (Exception e) {

        }
        return builder.toString();
    }

    /**
     * Blocking order request, run from FollowersTask. It sends the chosen count as "value", "v"=2,
     * "cr" when followCount is not blank, "apk" and "pv", plus the "us", "hdi" and "mud" headers.
     * It returns the body, or "" on a non-200 status or any exception.
     */
    public String fetchFollowers() {
        StringBuilder builder = new StringBuilder();
        DefaultHttpClient client = AppHelper.createHttpClient(getBaseContext());
        String access = AppHelper.getAccessCode(getBaseContext());
        String user_id = AppHelper.getUserId(getBaseContext());
        Map<String, String> params = new HashMap<String, String>();
        String version = "-1";
        try {
            int m;
            m = getBaseContext().getPackageManager().getPackageInfo(
                    getBaseContext().getPackageName(), 0).versionCode;
            version = Integer.toString(m);
        } catch (PackageManager.NameNotFoundException e) {
        }

        params.put("access", access);
        params.put("value", Integer.toString(selectedFollowers));
        params.put("user_id", user_id);
        params.put("v", "2");
        // followCount is either the real count or a negative failure code, and neither is blank,
        // so "cr" is sent once fetchUserInfo has run.
        if (!AppHelper.isBlank(followCount)) {
            params.put("cr", followCount);
        }

        params.put("apk", version);

        // Only the exact string "true" maps to "1"; "", "false" or anything else sends "0".
        if (isPrivate.equals("true"))
            params.put("pv", "1");
        else
            params.put("pv", "0");

        String url = AppConfig.getBaseUrl() + "users/get_follow.php?" + AppHelper.buildQueryString(params, true);
        HttpGet get = new HttpGet(url);

        try {
            get.setHeader(AppHelper.decodeBase64("SEVBREVS"), ApiRequests.getDecodedConstant());
            get.setHeader("us", username);

            try {

                // ANDROID_ID is read in its own try block, so a failure drops only the "hdi"
                // header instead of aborting the whole request.
                String secureId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                get.setHeader("hdi", secureId);
            } catch (Throwable e) {
                // ignore this!
            }

            // Sends the stored "md5UserData" preference as read.
            get.setHeader("mud", AppHelper.getStringPref(getBaseContext(), "md5UserData"));

            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (Exception e) {
        }
        return builder.toString();
    }

    /**
     * The product's count string must be a plain integer; it becomes selectedFollowers before
     * checkCoins, so confirmPurchase later prices the same product.
     */
    public void onProductClick(FollowerPrice followerPrice){
        selectedFollowers = Integer.parseInt(followerPrice.count);
        if (checkCoins(selectedFollowers)){
            // showRatingPrompt calls confirmPurchase on every path, so the confirm popup follows
            // with or without the rating dialog.
            showRatingPrompt();
        }
    }

    /**
     * Shows the loading overlay and requests the profile with a timeout of 7. The callback walks
     * data → user → edge_followed_by.count and also reads username, profile_pic_url and
     * is_private. It then starts FollowersTask whatever the outcome; that task's onPostExecute
     * hides the overlay.
     */
    public void fetchUserInfo(){
        LinearLayout loadLayout = findViewById(ViewIds.loadingLayout);
        loadLayout.setVisibility(View.VISIBLE);
        ApiRequest request = ApiRequests.newProfileInfoRequest(getBaseContext());
        request.setCallback(new Callable<Void>() {
            @Override
            public Void call(){
                try{
                    // A missing "data" key, or the literal string "null", sets followCount to
                    // "-2".
                    if (request.responseFields.containsKey("data") &&
                            !Objects.equals(request.responseFields.get("data"), "null")){

                        String data = (String) request.responseFields.get("data");
                        JSONObject jObject = new JSONObject(data);

                        // Each level is re-parsed from its string form. A missing key yields "",
                        // and new JSONObject("") throws, so the catch sets followCount to "-3".
                        JSONObject jUser =
                                new JSONObject(optStringOf(GetFollower.this, jObject, "user"));

                        JSONObject jFollowd_by =
                                new JSONObject(optStringOf(GetFollower.this, jUser, "edge_followed_by"));

                        String count = optStringOf(GetFollower.this, jFollowd_by, "count");
                        username = optStringOf(GetFollower.this, jUser,"username");

                        String chkImgUri = optStringOf(GetFollower.this, jUser,"profile_pic_url");
                        // The picture URL is saved only when not blank, so an earlier saved URL
                        // survives a response without one.
                        if (!AppHelper.isBlank(chkImgUri))
                            AppHelper.putStringPref(getBaseContext(), "img_uri", chkImgUri);

                        isPrivate = optStringOf(GetFollower.this, jUser, "is_private");

                        followCount = count;
                    } else
                        followCount = "-2";
                } catch (Throwable ex){
                    followCount = "-3";
                }

                // Runs after both success and failure, so a confirmed order is always submitted,
                // carrying the failure code in followCount when parsing failed.
                new FollowersTask().execute("");
                return null;
            }
        });

        request.executeWithTimeout(7);
    }

    /**
     * Static forwarders to the private helpers, taking the activity explicitly; the callbacks and
     * inner tasks here call these.
     */
    static JSONObject optJsonObjectOf(GetFollower currentActivity, JSONObject jObject, String key){
        return currentActivity.optJsonObject(jObject, key);
    }
    static String optStringOf(GetFollower currentActivity, JSONObject jObject, String key){
        return currentActivity.optString(jObject, key);
    }

    /**
     * Shows the default avatar while loading, for an empty URI and on failure. It re-initialises
     * the global ImageLoader with these options on each call and, on success, replaces the image
     * with a circular crop from AppHelper.toCircularBitmap.
     */
    public void loadProfileImage(String img_uri) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(IconIds.defaultAvatar)
                .showImageForEmptyUri(IconIds.defaultAvatar)
                .showImageOnFail(IconIds.defaultAvatar)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder
                (this.getApplicationContext()).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);

        final ImageView avatar = findViewById(ViewIds.avatarImage);
        ImageLoader.getInstance().displayImage(img_uri, avatar, options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        Bitmap croppedImage = AppHelper.toCircularBitmap(loadedImage,100);
                        avatar.setImageBitmap(croppedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
    }

    public void showRatingPrompt(){
        // consumeMarketShowCount decides whether the rating dialog appears this time; when it
        // returns false, the purchase confirmation shows at once.
        if(AppHelper.consumeMarketShowCount(getBaseContext())) {
            Callable rate = new Callable<Void>() {
                @Override
                public Void call() {
                    // Tries the store's comment screen through a custom URI first. If no app
                    // handles it, startActivity throws ActivityNotFoundException and the web page
                    // opens instead.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("myket://comment/#Intent;scheme=comment;package=ir.jaldafen.followerbegir;end"));
                        startActivity(intent);
                    } catch (Exception exc) {
                        Intent inte = new Intent(Intent.ACTION_VIEW);
                        inte.setData(Uri.parse("https://myket.ir/app/ir.jaldafen.followerbegir/"));
                        startActivity(inte);
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor sped = sp.edit();
                    // Rating stores 50 under count_show_market3, while "later" stores 10. commit
                    // writes synchronously before confirmPurchase runs.
                    sped.putInt("count_show_market3", 50);
                    sped.commit();

                    confirmPurchase();
                    return null;
                }
            };

            Callable later = new Callable<Void>() {
                @Override
                public Void call() {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor sped = sp.edit();
                    sped.putInt("count_show_market3", 10);
                    sped.commit();

                    confirmPurchase();
                    return null;
                }
            };

            AppHelper.showTwoButtonPopupCore(getBaseContext(), activity, "چند ثانیه وقت داری؟",
                    "نظر و حمایت شما باعث رشد برنامه میشه، اگر از برنامه راضی هستید ممنون میشیم برای برنامه نظر ثبت کنید",
                    rate, later, "ثبت نظر", "بعدا", true);
        } else {
            confirmPurchase();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything that hands activity to a popup or callback.
        activity = this;

        setContentLayout(LayoutIds.activityGetFollower);
        initMainScreen();

        setCoinTabState(false);
        disableView(ViewIds.getFollowerButton);

        // Publishes this screen through a static field on AppConfig.
        AppConfig.mainActivity = this;

        applyTypeface(new int[]{ViewIds.usernameText});
        TextView usernameTextView = findViewById(ViewIds.usernameText);
        usernameTextView.setText("@" + AppHelper.getUsername(getBaseContext()));

        // The product list and coinPrices fill only when this task returns; until then no product
        // is shown to tap.
        new ProfileTask(this, "showProfile").execute("");

        selectedFollowers = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * action selects the background work: only "showProfile" fetches, and any other value returns
     * "" and reaches the invalid-response toast.
     */
    private class ProfileTask extends AsyncTask<String, String, String> {

        String action = "";

        public ProfileTask(GetFollower getFollower, String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... urls) {

            if (action.equals("showProfile"))
                return fetchProfile();

            return "";
        }

        @Override
        protected void onPostExecute(String account) {
            if (account == null){
                String msg = getResources().getString(StringIds.connectionError);
                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            JSONObject json = null;
            JSONArray jsonArray = null;

            try{
                // An empty body from a failed fetch is not valid JSON, so network errors end here
                // with the invalid-response toast.
                json = new JSONObject(account);
            } catch (JSONException e) {
                String msg = getResources().getString(StringIds.invalidResponseError);

                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            // "uids" is optional; a missing key throws and is ignored, and only a non-blank value
            // is processed.
            try {
                String uids = json.getString("uids");

                if (!AppHelper.isBlank(uids)) {
                    ApiRequests.processUids(uids, getBaseContext(), "gf");
                }
            } catch (Throwable e) {
            }

            String error = optStringOf(GetFollower.this, json, "error");
            if (error != null && error.equals("no_user")){
                String message = getResources().getString(StringIds.userNotFoundMessage);

                // The sync manager is created before CookieManager is used, as older Android
                // versions require. Clearing all cookies then logging out sends a missing user
                // back through sign-in.
                CookieSyncManager.createInstance(activity);
                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.removeAllCookie();
                cookieManager.setAcceptCookie(true);

                AppHelper.logout(getBaseContext(), activity);
                activity.finish();
                return;
            }

            else if (error != null && error.equals("exit_app")){
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                activity.finish();
                return;
            }

            List<FollowerPrice> list = new ArrayList<FollowerPrice>();

            int len = 0;
            // A missing "products" array leaves len at 0, so an empty list is shown and processing
            // continues.
            try {
                jsonArray = json.getJSONArray("products");
                len = jsonArray.length();
            } catch (JSONException e) {
            }

            for (int i = 0; i < len; i++) {
                JSONObject item = null;
                try {
                    // A non-object entry aborts with a server-error toast before the adapter is
                    // set; prices added for earlier entries stay in coinPrices.
                    item = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    String msg = getResources().getString(StringIds.serverError);
                    AppHelper.showLongToast(msg, getBaseContext());
                    return;
                }

                String fc = optStringOf(GetFollower.this, item, "fc");
                String coinPrice = optStringOf(GetFollower.this, item, "coin_price");

                // Later lookups use Integer.toString of the parsed count, so "fc" must be plain
                // decimal: "100" matches, "0100" does not.
                coinPrices.put(fc, coinPrice);

                list.add(new FollowerPrice(
                        fc,
                        coinPrice));
            }

            // Loading dynamic items into the list_view
            final ListView followers_lv = findViewById(ViewIds.followersList);
            followers_lv.setAdapter(new FollowerAdapter(getBaseContext(), list, activity));

            // The "data" object is only checked for presence; without it the avatar is never
            // loaded and its spinner stays visible.
            JSONObject jObject = optJsonObjectOf(GetFollower.this, json, "data");
            if (jObject == null){
                String msg = getResources().getString(StringIds.invalidResponseError);
                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            // Reads the URL that fetchUserInfo saved earlier; a null result becomes "", which
            // shows the default avatar.
            String img_uri = AppHelper.getStringPref(getBaseContext(), "img_uri");

            if (img_uri == null)
                img_uri = "";

            final ProgressBar avatar_wait = findViewById(ViewIds.avatarProgress);
            avatar_wait.setVisibility(View.GONE);

            loadProfileImage(img_uri);

            return;
        }
    }

    /**
     * Submits the order off the main thread, then interprets the reply on it: an optional server
     * popup, then result, error and coin balance.
     */
    private class FollowersTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            return fetchFollowers();
        }

        @Override
        protected void onPostExecute(String resp) {
            // The overlay shown by fetchUserInfo is hidden first, so it disappears on every
            // outcome below.
            LinearLayout loadLayout = findViewById(ViewIds.loadingLayout);
            loadLayout.setVisibility(View.GONE);

            JSONObject json = null;

            try{
                json = new JSONObject(resp);
            } catch (JSONException e) {
                String msg = getResources().getString(StringIds.invalidResponseError);
                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            // When "message" is "1", a popup chosen by message_type is shown. An unknown type
            // shows nothing, and in every case processing continues to the result check.
            String msgOnOff = ApiRequests.getJsonString(json,"message");
            if (msgOnOff.equals("1")) {
                String msgType = ApiRequests.getJsonString(json,"message_type");
                String txtBtn = ApiRequests.getJsonString(json,"txt_btn");
                String msgTitle = ApiRequests.getJsonString(json,"message_title");
                String msgContent = ApiRequests.getJsonString(json,"message_content");

                if (msgType.equals("message")){
                    Callable callable = new Callable<Void>() {
                        @Override
                        public Void call() {
                            return null;
                        }
                    };

                    AppHelper.showPopupCore(getBaseContext(), activity, msgTitle,
                            msgContent, callable, txtBtn, true,"");
                } else if (msgType.equals("message_and_close_app")){
                    Callable callable = new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Closing the popup also closes this screen.
                            activity.finish();

                            return null;
                        }
                    };

                    AppHelper.showPopupCore(getBaseContext(), activity, msgTitle,
                            msgContent, callable, txtBtn, true,"");
                } else if (msgType.equals("open_settings")){
                    Callable callable = new Callable<Void>() {
                        @Override
                        public Void call() {
                            Intent i = new Intent(GetFollower.this, Settings.class);
                            startActivity(i);
                            return null;
                        }
                    };

                    Callable later = new Callable<Void>() {
                        @Override
                        public Void call() {
                            return null;
                        }
                    };

                    AppHelper.showTwoButtonPopupCore(getBaseContext(), activity, msgTitle, msgContent, callable,
                            later, "صفحه تنظیمات", "بعدا",true);

                } else if (msgType.equals("open_url")){
                    final String msgUri = ApiRequests.getJsonString(json,"message_url");

                    Callable callable = new Callable<Void>() {
                        @Override
                        public Void call() {
                            Intent inte = new Intent(Intent.ACTION_VIEW);
                            inte.setData(Uri.parse(msgUri));
                            startActivity(inte);

                            return null;
                        }
                    };

                    Callable later = new Callable<Void>() {
                        @Override
                        public Void call() {

                            return null;
                        }
                    };

                    AppHelper.showTwoButtonPopupCore(getBaseContext(), activity, msgTitle, msgContent, callable,
                            later, txtBtn, "بعدا",true);
                } else if (msgType.equals("open_url_and_close_app")){
                    final String msgUri = ApiRequests.getJsonString(json,"message_url");
                    Callable callable = new Callable<Void>() {
                        @Override
                        public Void call() {
                            Intent inte = new Intent(Intent.ACTION_VIEW);
                            inte.setData(Uri.parse(msgUri));
                            startActivity(inte);
                            // The URL is launched from this screen, and then this screen closes.
                            finish();

                            return null;
                        }
                    };

                    AppHelper.showPopupCore(getBaseContext(), activity, msgTitle,
                            msgContent, callable, txtBtn, true,"");
                }
            }

            // "result" must be 1 for success; a missing key gives a server-error toast.
            int result = 0;
            try {
                result = json.getInt("result");
            } catch (JSONException e) {
                String msg = getResources().getString(StringIds.serverError);
                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            if (result != 1){
                String error = "";
                try {
                    error = json.getString("error");
                } catch (JSONException e) {
                    String msg = getResources().getString(StringIds.serverError);
                    AppHelper.showLongToast(msg, getBaseContext());
                    return;
                }

                // A private account gets its own popup with no action and no coin update.
                if (error.equals("user_is_private")) {
                    Context context = getBaseContext();
                    String message = getResources().getString(StringIds.privateAccountMessage);
                    String title = getResources().getString(StringIds.privateAccountTitle);
                    View mainView = findViewById(ViewIds.mainLayout);
                    AppHelper.showPopup(context, activity, title, message, mainView, null);
                    return;
                }
                else if (error != null && error.equals("exit_app")){
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    activity.finish();
                    return;
                }
                else{
                    // For any other error, a present "cc" updates the stored balance and display
                    // before the server-error toast; if "cc" is absent, it returns without a
                    // toast.
                    try {
                        int coin = json.getInt("cc");
                        AppHelper.setCoinsNum(getBaseContext(), coin);
                        updateCoinCount();
                    } catch (JSONException e) {
                        return;
                    }
                    String msg = getResources().getString(StringIds.serverError);
                    AppHelper.showLongToast(msg, getBaseContext());
                    return;
                }
            }

            // On success, "cc" is the new balance. A value of -1 is treated as a server error and
            // nothing is stored; otherwise the balance is saved and the wait notice refreshes the
            // display.
            int coin = 0;
            try {
                coin = json.getInt("cc");
            } catch (JSONException e) {
                String msg = getResources().getString(StringIds.serverError);
                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            if (coin == -1){
                String msg = getResources().getString(StringIds.serverError);
                AppHelper.showLongToast(msg, getBaseContext());
                return;
            }

            AppHelper.setCoinsNum(getBaseContext(), coin);
            showWaitNotice();
        }
    }
}
