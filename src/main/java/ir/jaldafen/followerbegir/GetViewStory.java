/*
 * Lets the user order views for the story items held in AppConfig.storyItems, or for a highlight
 * when the launching intent carries a highlight name. onCreate prices eight view packages from the
 * item count and AppConfig.viewCoinCost. A package tap then goes through canPay, the terms popup
 * in showConditions, an optional rating prompt and the summary in confirmOrder. Confirming runs
 * checkPrivacy, whose callback calls submitOrder, which posts the encoded order and hands the
 * reply to handleOrderResponse to store the new coin count. selectedAmount, postId, targetType and
 * statusPrivacy are the shared state these steps read, so they are set before the step that reads
 * them.
 */
package ir.jaldafen.followerbegir;

import app.order.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.order.AppConfig;
import app.order.ApiRequests;
import app.order.ApiRequest;
import app.order.LayoutIds;
import app.order.ViewIds;
import model.StoryItem;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as the click listener for the eight package rows, so every tap goes
 * through onClick and the same canPay and showConditions path.
 */
public class GetViewStory extends FollowerBaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so anonymous callbacks and popup helpers can finish it or use it as the
     * popup host; it is set at the start of onCreate.
     */
    public GetViewStory activity;
    /**
     * Privacy state written by checkPrivacy: "1" private, "0" public, "-2" when the profile
     * request returns a status other than 200, "-3" when reading the reply throws. It stays "-1"
     * until the first check finishes. submitOrder blocks the order only on "1".
     */
    public String statusPrivacy = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The layout must be set before initMainScreen and before any findViewById below, or the
        // lookups would find nothing.
        super.setContentLayout(R.layout.get_view_story);
        super.initMainScreen();

        LinearLayout llfooter = (LinearLayout) findViewById(R.id.ll_footer);
        llfooter.setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.profile_username);
        tv.setText(AppHelper.getUsername(getBaseContext()));

        int[] ids = {
                R.id.txt_getFollower_header,
                R.id.txt_type_view,
                R.id.txt_p_count,
                R.id.txt_getstory_h1,
                R.id.txt_getstory_h2,
                R.id.getFollower_countFollow2,
                R.id.getFollower_countFollow0,
                R.id.getFollower_countFollow5,
                R.id.getFollower_countFollow1,
                R.id.getFollower_countFollow3,
                R.id.getFollower_countFollow6,
                R.id.getFollower_countFollow7,
                R.id.getFollower_countFollow4,
                R.id.getFollower_coin1,
                R.id.getFollower_coin2,
                R.id.getFollower_coin3,
                R.id.getFollower_coin4,
                R.id.getFollower_coin5,
                R.id.getFollower_coin6,
                R.id.getFollower_coin7,
                R.id.getFollower_coin0
        };
        // Passes the header, count and price labels listed above to the base class applyTypeface.
        applyTypeface(ids);

        // Each package row maps in onClick to a view count: pk0 to pk7 give 10, 50, 100, 500,
        // 1000, 2000, 10000 and 30000.
        LinearLayout btnFollow0 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk0);
        btnFollow0.setOnClickListener(this);
        LinearLayout btnFollow1 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk1);
        btnFollow1.setOnClickListener(this);
        LinearLayout btnFollow2 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk2);
        btnFollow2.setOnClickListener(this);
        LinearLayout btnFollow3 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk3);
        btnFollow3.setOnClickListener(this);
        LinearLayout btnFollow4 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk4);
        btnFollow4.setOnClickListener(this);
        LinearLayout btnFollow5 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk5);
        btnFollow5.setOnClickListener(this);
        LinearLayout btnFollow6 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk6);
        btnFollow6.setOnClickListener(this);
        LinearLayout btnFollow7 = (LinearLayout) findViewById(R.id.ll_btn_getFollow_pk7);
        btnFollow7.setOnClickListener(this);
        // Zero means no package is chosen; confirmOrder shows a toast for it instead of a summary.
        selectedAmount = 0;

        // Without selected story items there is nothing to price or send, so the screen shows an
        // error toast and closes before any item count is read below.
        if (AppConfig.storyItems == null) {
            AppHelper.showLongToast(
                    "مشکلی پیش آمده لطفا دوباره تست کنید.",
                    getBaseContext());
            finish();
            return;
        }

        TextView countText = (TextView) findViewById(R.id.txt_p_count);
        // The same item count multiplies every price on this screen and in canPay and
        // confirmOrder.
        countText.setText(Integer.toString(AppConfig.storyItems.size()));

        Intent call = getIntent();
        // postId comes from the "hid" extra and is sent as the body "id" in submitOrder; it is
        // null when the extra is absent.
        postId = call.getStringExtra("hid");
        // targetType is sent as "h": "1" for a highlight, switched to "0" below when
        // AppHelper.isBlank reports the "hname" extra blank, which also keeps the default header
        // and labels the type as story.
        targetType = "1";
        String highlightName = call.getStringExtra("hname");
        if (AppHelper.isBlank(highlightName)) {
            targetType = "0";
            TextView textView = (TextView) findViewById(R.id.txt_type_view);
            textView.setText("استوری");
        } else {
            TextView textView = (TextView) findViewById(R.id.txt_type_view);
            textView.setText(highlightName);
            textView = (TextView) findViewById(R.id.txt_getFollower_header);
            textView.setText("افزایش بازدید هایلایت");
        }

        // The explanatory line embeds the item count in an accent colour; Html.fromHtml turns the
        // font tags into styled spans.
        String s2 = "<font color='#555555'>شما در حال سفارش بازدید برای </font><font color='#e34a68'>" + Integer.toString(AppConfig.storyItems.size()) + " پست</font><font color='#555555'>  خود هستید. لطفا تعداد بازدید را انتخاب کنید.</font>";

        TextView textView = (TextView) findViewById(R.id.txt_getstory_h2);
        textView.setText(Html.fromHtml(s2), TextView.BufferType.SPANNABLE);
        // Adds 5dp of extra line spacing, converted to pixels for the current display density.
        textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                activity.getResources().getDisplayMetrics()), 1);


        // Coin cost of one view across all selected posts. For example, 3 posts at viewCoinCost 2
        // gives 6, so the 50-view label shows 300. coin0 to coin7 are set here, for 10 to 30000
        // views.
        int use = AppConfig.storyItems.size() * AppConfig.viewCoinCost;

        textView = (TextView) findViewById(R.id.getFollower_coin0);
        textView.setText(Integer.toString(use * 10));
        textView = (TextView) findViewById(R.id.getFollower_coin1);
        textView.setText(Integer.toString(use * 50));
        textView = (TextView) findViewById(R.id.getFollower_coin2);
        textView.setText(Integer.toString(use * 100));
        textView = (TextView) findViewById(R.id.getFollower_coin3);
        textView.setText(Integer.toString(use * 500));
        textView = (TextView) findViewById(R.id.getFollower_coin4);
        textView.setText(Integer.toString(use * 1000));
        textView = (TextView) findViewById(R.id.getFollower_coin5);
        textView.setText(Integer.toString(use * 2000));
        textView = (TextView) findViewById(R.id.getFollower_coin6);
        textView.setText(Integer.toString(use * 10000));
        textView = (TextView) findViewById(R.id.getFollower_coin7);
        textView.setText(Integer.toString(use * 30000));
        textView = (TextView) findViewById(R.id.txt_getstory_h1);
        // Shows the per-view, per-post price taken from AppConfig.viewCoinCost.
        textView.setText("بهای هر بازدید به ازای هر پست " + Integer.toString(AppConfig.viewCoinCost) + " سکه است.");

    }

    /**
     * Static route to getJsonString, used by the profile callback in checkPrivacy.
     */
    public static String readJsonString(GetViewStory toastAct, JSONObject data, String key) {
        return toastAct.getJsonString(data, key);
    }

    /**
     * Returns the string at key, or "" when data is null or the key is missing or unreadable, so
     * callers can compare the result without null checks. For example, a profile without
     * "is_private" gives "", which checkPrivacy treats as public.
     */
    public final String getJsonString(JSONObject data, String key) {
        String r = "";
        if (data == null) {
            return "";
        }
        try {
            r = data.getString(key);
        } catch (JSONException ignored) {
        }
        return r;
    }

    /**
     * Runs when the order request from submitOrder finishes. It hides the loading panel first so
     * each exit leaves the screen usable, then reads "result": 1 means accepted, any other value
     * is explained by "error". A reply that is not JSON, or most missing fields, end with an error
     * toast and a return.
     */
    public void handleOrderResponse(final ApiRequest t) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
        ll.setVisibility(View.GONE);

        JSONObject jschunk = null;
        try {
            jschunk = new JSONObject(t.responseBody);
        } catch (JSONException e) {
            AppHelper.showLongToast(getResources().getString(R.string.error_noJson),
                    getBaseContext());
            return;
        }

        int res = 0;
        try {
            res = jschunk.getInt("result");
        } catch (JSONException e) {
            AppHelper.showLongToast(
                    getResources().getString(
                            R.string.error_no_string_in_json),
                    getBaseContext());
            return;
        }
        // On success "cc" is the new coin balance; it is stored and the success popup shown,
        // except that -1 only shows an error toast and leaves the stored count as it was.
        if (res == 1) {
            int cc = 0;
            try {
                cc = jschunk.getInt("cc");
            } catch (JSONException e) {
                AppHelper.showLongToast(
                        getResources().getString(R.string.error_no_string_in_json),
                        getBaseContext());
                return;
            }
            if (cc == -1) {
                AppHelper
                        .showLongToast(getResources().getString(R.string.error_no_string_in_json),
                                getBaseContext());
            } else {
                AppHelper.setCoinsNum(getBaseContext(), cc);
                showSuccess();
            }
        } else {
            String error = "";
            try {
                error = jschunk.getString("error");
            } catch (JSONException e) {
                AppHelper.showLongToast(
                        getResources().getString(
                                R.string.error_no_string_in_json),
                        getBaseContext());
                return;
            }
            // Known error codes: "user_is_private" shows the private-profile popup, "exit_app"
            // opens LoginActivity and closes this screen, and "show_msg" shows the reply's "msg"
            // text in a popup.
            if (error.equals("user_is_private")) {
                AppHelper.showPopup(
                        getBaseContext(),
                        activity,
                        getResources().getString(R.string.title_privateProfile),
                        getResources().getString(R.string.txt_privateProfile),
                        null, null);

            } else if (error.equals("exit_app")) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                activity.finish();
            } else if (error.equals("show_msg")) {
                String msg = "";
                try {
                    msg = jschunk.getString("msg");
                } catch (JSONException e) {
                    AppHelper.showLongToast(
                            getResources().getString(
                                    R.string.error_no_string_in_json),
                            getBaseContext());
                    return;
                }
                AppHelper.showPopup(getBaseContext(), activity, "", msg, null, null);
            } else {
                // Any other error still carries a balance in "cc", which is stored and shown
                // before the generic error toast; if "cc" is missing the method returns with no
                // message.
                int cc = 0;
                try {
                    cc = jschunk.getInt("cc");
                } catch (JSONException e) {
                    return;
                }
                AppHelper.setCoinsNum(getBaseContext(), cc);

                updateCoinCount();
                AppHelper.showLongToast(
                        getResources().getString(
                                R.string.error_no_string_in_json),
                        getBaseContext());
            }
        }
    }

    /**
     * Returns whether the stored coins cover ver views on every selected post. For example, 3
     * posts at viewCoinCost 2 with ver 100 cost 600, so a balance of 500 shows the three-button
     * popup and returns false. Each popup choice first finishes this activity; the first two then
     * open the coin purchase or coin earning screen.
     */
    public final Boolean canPay(int ver) {
        if (AppHelper.getCoinsNum(getBaseContext()) < AppConfig.storyItems.size() * ver * AppConfig.viewCoinCost) {
            AppHelper.showThreeButtonPopup(
                    getBaseContext(),
                    activity,
                    "نداشتن سکه",
                    getResources().getString(
                            R.string.txt_error_need_more_coin),
                    new Callable<Object>() {
                        @Override
                        public Object call() {
                            GetViewStory.this.activity.finish();
                            Intent intent = new Intent(GetViewStory.this, buyCoinMyket.class);
                            startActivity(intent);


                            return null;
                        }
                    },
                    new Callable<Object>() {
                        @Override
                        public Object call() {
                            GetViewStory.this.activity.finish();
                            Intent intent = new Intent(GetViewStory.this, GetCoins.class);
                            startActivity(intent);
                            return null;
                        }
                    }, new Callable<Object>() {
                        @Override
                        public Object call() {
                            GetViewStory.this.activity.finish();
                            return null;
                        }
                    }, "خرید سکه", "سکه بگیر", "بستن", false);


            return false;
        }
        return true;
    }

    /**
     * View count of the last tapped package; read by canPay, confirmOrder and submitOrder, where
     * it is sent as "value".
     */
    public int selectedAmount = 0;
    public String  postId = "";
    public String  targetType = "";
    /**
     * While false, showConditions shows the terms popup instead of going on to confirmOrder.
     */
    public boolean conditionsAccepted = false;

    /**
     * Maps a package row to its view count, or opens LogGetFollower for the stats row and returns.
     * Any other view keeps the previous selectedAmount, and the price check still runs on it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_btn_getFollow_pk0) {

            selectedAmount = 10;
        } else if (v.getId() == R.id.ll_btn_getFollow_pk1) {
            selectedAmount = 50;
        } else if (v.getId() == R.id.ll_btn_getFollow_pk2) {
            selectedAmount = 100;
        } else if (v.getId() == R.id.ll_btn_getFollow_pk3) {
            selectedAmount = 500;
        } else if (v.getId() == R.id.ll_btn_getFollow_pk4) {
            selectedAmount = 1000;
        } else if (v.getId() == R.id.ll_btn_getFollow_pk5) {
            selectedAmount = 2000;
        } else if (v.getId() == R.id.ll_btn_getFollow_pk6) {
            selectedAmount = 10000;

        } else if (v.getId() == R.id.ll_btn_getFollow_pk7) {
            selectedAmount = 30000;

        } else if (v.getId() == R.id.ll_getFollowerStat) {
            Intent intent = new Intent(this, LogGetFollower.class);
            startActivity(intent);
            return;
        }

        // Only a balance that covers the selection moves on to the terms step.
        if (canPay(selectedAmount)) {
            showConditions();
        }
    }

    /**
     * First step after a tap that passes canPay. While conditionsAccepted is false it shows the
     * full-screen terms popup and returns; the accept button, checkbox label and cancel button get
     * listener objects holding this activity and the popup. Otherwise it may show a rating prompt
     * and then calls confirmOrder.
     */
    public void showConditions() {

        if (!conditionsAccepted) {

            final LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View popupView = layoutInflater.inflate(LayoutIds.transferTermsPopup, null);
            // Full-screen popup; the transparent background set below lets the inflated layout
            // decide what shows around the dialog.
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            final TextView txtTitle = (TextView) popupView.findViewById(ViewIds.termsTitleText);
            txtTitle.setText("شرایط سفارش");

            Button popup_btn_taiid = (Button) popupView.findViewById(ViewIds.termsAcceptButton);
            popup_btn_taiid.setOnClickListener(new ConditionsConfirmListener(this, popupView, popupWindow));
            Button popup_btn_cancel = (Button) popupView.findViewById(R.id.popup_btn_cancel);
            TextView popup_sh_txt_content = (TextView) popupView.findViewById(ViewIds.termsMessageText);
            TextView txt_p_s_chk = (TextView) popupView.findViewById(ViewIds.termsCheckLabel);
            txt_p_s_chk.setOnClickListener(new ConditionsToggleListener(this, popupView));


            popupWindow.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));

            // Shown centred over ll_content; focus is enabled after showing, and update() applies
            // that change to the open window.
            popupWindow.showAtLocation((View) findViewById(R.id.ll_content), Gravity.CENTER, 0, 0);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popup_btn_cancel.setVisibility(View.VISIBLE);
            LinearLayout ll_div = (LinearLayout) popupView.findViewById(R.id.ll_div);

            ll_div.setVisibility(View.VISIBLE);
            popup_btn_cancel.setOnClickListener(new PopupCancelListener(this, popupWindow));


            // Terms text: making the account private or deleting or archiving the post during the
            // order loses the views and the remaining coins, and each story is valid only for a
            // limited time.
            String s1 = "<font color='#222222'>چنانچه در حین انجام سفارش اکانت خود را </font><font color='#e34a68'>خصوصی</font><font " +
                    "color='#222222'> کنید و یا </font><font color='#e34a68'>پست خود را حذف یا آرشیو</font><font color='#222222'> " +
                    "کنید به دلیل عدم امکان بررسی، </font><font color='#e34a68'>بازدیدها را از دست می\u200cدهید</font><font" +
                    " color='#222222'> و امکان برگشت سکه\u200cهای باقیمانده وجود ندارد.<br/>ضمنا توجه داشته باشید هر استوری تنها " +
                    "</font><font color='#e34a68'>\u06f2\u06f4 ساعت معتبر</font><font color='#222222'> است پس تعداد سفارش را با " +
                    "توجه به زمان باقیمانده انجام دهید.</font>";
            popup_sh_txt_content.setText(Html.fromHtml(

                    s1));
            // The font from assets is applied to the title, message, checkbox label and both
            // buttons.
            Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/iraban.ttf");
            TextView textView = (TextView) popupView.findViewById(ViewIds.termsTitleText);
            textView.setTypeface(tf);
            textView = (TextView) popupView.findViewById(ViewIds.termsMessageText);
            textView.setTypeface(tf);
            textView = (TextView) popupView.findViewById(ViewIds.termsCheckLabel);
            textView.setTypeface(tf);
            textView = (TextView) popupView.findViewById(ViewIds.termsAcceptButton);
            textView.setTypeface(tf);
            textView = (TextView) popupView.findViewById(R.id.popup_btn_cancel);
            textView.setTypeface(tf);

            return;
        }
        else{
            // consumeMarketShowCount decides whether to ask for a market rating first; both
            // answers and the no-prompt path end in confirmOrder, so the prompt never stops the
            // order.
            if (AppHelper.consumeMarketShowCount(getBaseContext())) {
                // go to market rating
                AppHelper.showTwoButtonPopupCore(
                        getBaseContext(),
                        activity,
                        "چند ثانیه وقت داری؟",
                        "نظر و حمایت شما باعث رشد برنامه میشه، اگر از برنامه راضی هستید ممنون میشیم برای برنامه نظر ثبت کنید",
                        new Callable<Object>() {
                            @Override
                            public Object call() {
                                // Tries the market app's comment intent first; any exception, such
                                // as no activity handling it, falls back to opening the app page
                                // in a browser.
                                try{
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("myket://comment/#Intent;scheme=comment;package=ir.jaldafen.followerbegir;end"));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://myket.ir/app/ir.jaldafen.followerbegir/"));
                                    startActivity(intent);
                                }

                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = settings.edit();

                                // Rating writes 50 to count_show_market3 and the later button
                                // writes 10; commit writes synchronously before the order
                                // continues.
                                editor.putInt("count_show_market3", 50);
                                editor.commit();
                                confirmOrder();
                                return null;
                            }
                        }, new Callable<Object>() {
                            @Override
                            public Object call() {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("count_show_market3", 10);
                                editor.commit();
                                confirmOrder();
                                return null;
                            }
                        }, "ثبت نظر", "بعدا", true);
            } else {
                confirmOrder();
            }
        }

    }

    /**
     * Shows the loading panel and requests the user's profile with a timeout argument of 4. The
     * callback sets statusPrivacy and then always calls submitOrder, so a failed or unreadable
     * check still continues to the order.
     */
    public void checkPrivacy() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
        ll.setVisibility(View.VISIBLE);
        final ApiRequest task = ApiRequests.createUserInfoRequest(getBaseContext());
        task.setCallback(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    // The "user" response field holds the profile as JSON text; "true" or "1" in
                    // is_private count as private, anything else, including a missing key, as
                    // public.
                    if (task.statusCode == 200) {
                        JSONObject data =
                                new JSONObject((String) task.responseFields.get("user"));
                        String p = readJsonString(GetViewStory.this, data, "is_private");
                        String isPrivate = p.equals("true") || p.equals("1") ? "1" :
                                "0";
                        statusPrivacy = isPrivate;
                    } else {
                        statusPrivacy = "-2"; // error connection
                    }
                } catch (Throwable e) {
                    statusPrivacy = "-3"; //  exception
                }

                submitOrder();
                return null;
            }
        });

        task.executeWithTimeout(4);


    }

    /**
     * Blocks a private profile with a help popup; otherwise posts the order. The access code, user
     * id and versionCode go in the query string, while the post id, view count, target type and
     * every story item travel in one encoded form field.
     */
    public void submitOrder(){


        if (statusPrivacy.equals("1")) {
            // The panel shown by checkPrivacy is hidden here because no request follows.
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
            ll.setVisibility(View.GONE);
            AppHelper.showTwoButtonPopup(
                    getBaseContext(),
                    activity,
                    "عدم امکان سفارش",
                    "اکانت شما خصوصی است و به همین دلیل امکان سفارش بازدید استوری و هایلایت وجود ندارد. برای سفارش لطفا پروفایل خود را عمومی کنید.",
                    null, new Callable<Object>() {
                        @Override
                        public Object call() {
                            // The help action opens HelpWebView with "post/5" under the "login"
                            // extra.
                            Intent intent = new Intent(GetViewStory.this, HelpWebView.class);
                            String loginUrl = "post/5";
                            intent.putExtra("login", loginUrl);
                            startActivity(intent);
                            return null;
                        }
                    },
                    null, "راهنمای عمومی کردن پروفایل", "بستن");
        } else {
            Context context = getBaseContext();
            String apkStr = Integer.toString(versionCode);
            String countStr = Integer.toString(selectedAmount);
            String idStr = postId;
            String hStr = targetType;

            String url = "";
            final ApiRequest request = new ApiRequest();

            url = AppConfig.getBaseUrl() + "users/get_story.php";

            Map<String, String> params = new HashMap<String, String>();
            params.put("access", AppHelper.getAccessCode(context));

            params.put("id", AppHelper.getUserId(context));

            params.put("apk", apkStr);
            url += "?" + AppHelper.buildQueryString(params, true);


            // The order is built under "tmp" and read back below as one JSON string. Each item
            // object carries the StoryItem fields id, code, url, expire, seen and take, in
            // storyItems order. An exception while building is swallowed, leaving body as filled
            // so far.
            JSONObject wrapper = new JSONObject();
            JSONObject body = new JSONObject();
            JSONArray ar = new JSONArray();
            try {
                body.put("id", idStr);
                body.put("value", countStr);
                body.put("h", hStr);

                JSONObject oo;
                for (StoryItem s : AppConfig.storyItems) {
                    oo = new JSONObject();
                    oo.put("id", s.id);
                    oo.put("code", s.code);
                    oo.put("url", s.url);
                    oo.put("expire", s.expire);
                    oo.put("seen", s.seen);
                    oo.put("take", s.take);
                    ar.put(oo);
                }
                body.put("items", ar);
                wrapper.put("tmp", body);
            } catch (Throwable ignored) {
            }

            // The text is passed through encodeSalted twice. If the body could not be built, "tmp" is
            // missing, getString throws, and the request goes out without "data".
            Map<String, String> form = new HashMap<String, String>();
            try {
                form.put("data",
                        AppHelper.encodeSalted(
                                AppHelper
                                        .encodeSalted(wrapper
                                                .getString("tmp"))));
            } catch (JSONException ignored) {
            }

            Map<String, String> headers = new HashMap<String, String>();
            // The header name comes from AppHelper.decodeBase64, not from a literal.
            headers.put(AppHelper.decodeBase64("SEVBREVS"), ApiRequests.getDecodedConstant());
            // The form is sent url-encoded, matching this Content-Type.
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            request.postRequest(url, form, headers, context);
            // The loading panel stays visible until handleOrderResponse hides it.
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
            ll.setVisibility(View.VISIBLE);
            // The callback is set before executeWithTimeout is called with 60, and passes the
            // finished request to handleOrderResponse.
            request.setCallback(new Callable<Object>() {
                @Override
                public Object call() {
                    handleOrderResponse(request);
                    return null;
                }
            });
            request.executeWithTimeout(60);

        }
    }

    /**
     * Checks the selection and balance again, then shows a summary whose confirm button starts
     * checkPrivacy. price is items × views × viewCoinCost, e.g. 2 posts × 500 views × 1 coin =
     * 1000, and must not exceed the stored coins. A zero selection or too few coins only shows a
     * short toast.
     */
    public void confirmOrder() {

        int myCoin = AppHelper.getCoinsNum(getBaseContext());
        int price = (AppConfig.storyItems.size() * selectedAmount) * AppConfig.viewCoinCost;

        if (selectedAmount == 0) {
            Toast.makeText(getApplicationContext(),
                    "لطفا تعداد سفارش مورد نظر خودتان را انتخاب کنید",
                    Toast.LENGTH_SHORT).show();
        } else if (price <= myCoin) {

            String title = "";
            String message = "";

            // A cost note is prepended only when a view costs other than one coin.
            if (AppConfig.viewCoinCost != 1) {
                message += "برای سفارش هر بازدید برای هر پست باید " + Integer.toString(AppConfig.viewCoinCost) + " مصرف کنید.\n\n";
            }

            title = "برای سفارش";


            // The summary is joined from fragments held in title; NumberFormat with Locale.US
            // groups digits, so 30000 shows as 30,000.
            message = message
                    + title
                    + " "
                    + NumberFormat.getNumberInstance(
                    Locale.US).format(selectedAmount)
                    + " ";
            title = "بازدید برای هر";

            message = message + title + " "
                    + NumberFormat.getNumberInstance(
                    Locale.US).format(AppConfig.storyItems.size())
                    + " ";
            title = "پست انتخابی مجموعا";
            message = message
                    + title
                    + " "
                    + NumberFormat
                    .getNumberInstance(Locale.US)
                    .format((selectedAmount * AppConfig.storyItems.size())
                            * AppConfig.viewCoinCost) + " ";
            title = "سکه از حساب شما کسر می\u200cشود.";
            message = message + title;
            // Confirm runs checkPrivacy; cancel has no callback and only closes the popup.
            AppHelper.showTwoButtonPopup(
                    getBaseContext(),
                    activity,
                    "",
                    message,
                    null, new Callable<Object>() {
                        @Override
                        public Object call() {
                            checkPrivacy();
                            return null;
                        }
                    },
                    null, "تایید", "انصراف");
            return;
        } else {

            Toast.makeText(getApplicationContext(),
                    "تعداد سفارش درخواستی از تعداد سکه ها بیشتر است !",
                    Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Refreshes the shown coin count, then shows a dismissable success popup warning against
     * making the account private or deleting or archiving the post; closing it finishes the
     * activity through finishCall.
     */
    public void showSuccess() {


        Callable<Object> finishCall = new Callable<Object>() {
            @Override
            public Object call() {
                finish();

                return null;
            }
        };
        updateCoinCount();

        String msg = "<font color='#222222'>طی xxx آینده شما بازدید\u200cهای سفارش داده شده را دریافت" +
                " خواهید کرد.<br/><br/>" +
                "لطفا از </font><font color='#e34a68'>خصوصی کردن</font><font color='#222222'> اکانت خود " +
                "یا </font><font color='#e34a68'>حذف کردن</font><font color='#222222'> یا </font><font color='#e34a68'>آرشیو کردن</font><font color='#222222'> پست خود جدا خودداری کنید.";
        msg = msg + "به دلیل محدودیت اینستاگرام ما قادر به تشخیص حذف شدن یا آرشیو شدن پست\u200cها نیستیم، " +
                "همچنین در حین دریافت سفارش نمی\u200cتوانیم خصوصی بودن اکانت شما را بررسی کنیم." +
                "به همین دلیل اگر در حین سفارش اکانت خود را خصوصی کنید یا پست را حذف یا آرشیو کنید، </font>" +
                "<font color='#e34a68'>بازدید\u200cها را ناقص دریافت خواهید کرد</font><font color='#222222'>" +
                " و سکه\u200cهای شما قابل برگشت نیست." +
                "</font>";
        msg = msg.replace("xxx", "\u06f2\u06f4 ساعت");
        AppHelper.showPopupDismissable(getBaseContext(), this,
                "سفارش با موفقیت ثبت شد", msg , null, finishCall, true);

    }


    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back key handling is left to the base class with the "backEnable" argument.
        return super.handleBackKey(keyCode, event, "backEnable");
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume checks whether the balance covers 10 views on every item; if not, the
        // no-coin popup appears, and each of its buttons finishes this screen.
        canPay(10);

    }
}
