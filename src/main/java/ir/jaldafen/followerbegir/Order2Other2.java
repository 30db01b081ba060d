/*
 * Collects an account username and a mobile number, checks them, and sends them to the order-check
 * endpoint. The JSON reply is flattened into a string map and copied into shared static fields on
 * AppFonts, including one or two parsed package lists, and then the next order page opens. At
 * creation the activity also calls the order-init endpoint, which may show a server message or a
 * colored popup. That reply sets the "reqTa2" preference, which decides whether later init calls
 * carry the "st" query flag. Every finished request hides the loading layout and reactivates the
 * submit button.
 */
package ir.jaldafen.followerbegir;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.order.AppConfig;
import app.order.AppFonts;
import app.order.AppHelper;
import app.order.ApiRequests;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import model.OrderItem2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order2Other2 extends FollowerBaseActivity {
    EditText usernameField;
    LinearLayout submitLayout;
    /**
     * Set to this in onCreate before any request starts; the anonymous response handlers pass it
     * as the owner of their popups.
     */
    Order2Other2 activity;
    /**
     * Filled by the submit click after the blank check, then saved as "mob_order" by openNextPage
     * once the order reply succeeds.
     */
    String phone;

    /**
     * Failure of the order-check request restores the loading and button state and shows the
     * generic error toast; nothing is retried.
     */
    private Response.ErrorListener errorCallback() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                ((LinearLayout) findViewById(ViewIds.loadingLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(ViewIds.submitButton)).setActivated(true);
                AppHelper.showLongToast(getResources().getString(StringIds.errorMessage), getBaseContext());
            }
        };
    }

    /**
     * Casts the Volley result to String before handleResponse, so the request must deliver its
     * body as text or the cast throws.
     */
    private Response.Listener successCallback() {
        return new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleText((String) response);
            }

            public void handleText(String response) {
                handleResponse(response);
            }
        };
    }

    /**
     * Returns null rather than an empty list when the text is not a JSON array or any element is
     * not an object, so one bad entry discards the whole list; "[]" yields an empty list. For
     * example, [{"price":"10","count":"100","id":"3","old":"12"}] yields one OrderItem2 built as
     * ("100", "10", "3", "12").
     */
    private List parsePackages(String str) {

        List packages = new ArrayList<>();
        JSONArray pkgArray = null;
        int length = 0;
        try {
            pkgArray = new JSONArray(str);
            length = pkgArray.length();
        } catch (JSONException e) {
            return null;
        }
        for (int j = 0; j < length; j++) {
            JSONObject pkgObj;
            try {
                pkgObj = pkgArray.getJSONObject(j);
            } catch (Throwable t) {
                return null;
            }
            String price = ApiRequests.getJsonString(pkgObj, "price");
            String count = ApiRequests.getJsonString(pkgObj, "count");
            String id = ApiRequests.getJsonString(pkgObj, "id");
            String oldPrice = ApiRequests.getJsonString(pkgObj, "old");
            // The constructor takes count first, then price, id and old price, which differs from
            // the order the keys are read in.
            packages.add(new OrderItem2(count, price, id, oldPrice));
        }
        return packages;
    }

    /**
     * Shows the loading layout and marks the submit button inactive before the request, and both
     * response paths undo this.
     */
    private void submitOrder(String username_str) {

        LinearLayout progressDialog = (LinearLayout) findViewById(ViewIds.loadingLayout);
        progressDialog.setVisibility(View.VISIBLE);

        LinearLayout submitBtn = (LinearLayout) findViewById(ViewIds.submitButton);
        submitBtn.setActivated(false);

        // The username travels base64-encoded in the "u" query parameter of the URL itself; the
        // separate query map stays empty.
        String url = AppConfig.getBaseUrl() +AppConfig.orderCheckPath+"/" + "?u=" + AppHelper.encodeBase64(username_str);
        // If the package lookup fails, the version stays -1 and "apk" is sent as "-1".
        int appVersionInt = -1;
        try {
            appVersionInt = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        String vCode = Integer.toString(appVersionInt);
        Map<String, String> query = new HashMap<String, String>();
        // Reads the phone field again; at click time it holds the same text that was just checked.
        String mob = ((EditText) findViewById(ViewIds.phoneInput)).getText().toString();
        String device = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("un_id", device);
        params.put("market", "eihrmyketvnpw");
        params.put("tel", mob);
        params.put("sh_t", "1");
        params.put("apk", vCode);
        HashMap<String, String> headers = new HashMap<>();
        Response.Listener successListener = successCallback();
        Response.ErrorListener errorListener = errorCallback();
        // The reply arrives later through successCallback or errorCallback, which end this submit
        // cycle.
        ApiRequests.addRequest(getBaseContext(), url, headers, params, query, successListener, errorListener);
    }

    /**
     * The saved "mob_order" value prefills the phone field the next time onCreate runs;
     * Page2Order2 opens after handleResponse has filled the AppFonts fields.
     */
    private void openNextPage() {
        AppHelper.putStringPref(getBaseContext(), "mob_order", phone);
        Intent intent = new Intent(Order2Other2.this, Page2Order2.class);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order: terms checkbox, then a non-blank username, then a non-blank
     * phone, then the phone format. The first failure shows its toast and stops, so only input
     * that passes every check reaches submitOrder.
     */
    private void setupSubmitListener() {

        submitLayout = (LinearLayout) findViewById(ViewIds.submitButton);
        usernameField = (EditText) findViewById(ViewIds.usernameInput);

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean rulesAccepted;
                rulesAccepted = ((CheckBox) findViewById(ViewIds.rulesCheckBox)).isChecked();
                if (rulesAccepted == false) {
                    AppHelper.showLongToast("باید قوانین و شرایط سفارش را بپذیرید", getBaseContext());
                    return;
                }
                String username = usernameField.getText().toString();
                // Stored before the blank check, so even a rejected blank username overwrites
                // AppFonts.enteredUsername.
                AppFonts.enteredUsername = username;

                if (AppHelper.isBlank(username)) {
                    AppHelper.showLongToast("لطفا یوزرنیم اکانت را وارد کنید", getBaseContext());
                    return;
                }

                phone = ((EditText) findViewById(ViewIds.phoneInput)).getText().toString();
                if (AppHelper.isBlank(phone)) {
                    AppHelper.showLongToast("لطفا شماره موبایل را وارد کنید", getBaseContext());
                    return;
                }

                // Only the length and the prefix are checked: "09123456789" passes, and
                // "9123456789" fails on its length of 10.
                if (phone.length() != 11 || !phone.startsWith("09")) {
                    AppHelper.showLongToast("لطفا شماره موبایل را صحیح وارد کنید.\n شماره موبایل باید با 09 شروع شود.", getBaseContext());
                    return;
                }

                callSubmitOrder(Order2Other2.this, username);
            }
        });
    }

    /**
     * Inflates a full-screen popup with a transparent background, centers it on the popupAnchor
     * view, applies the fonts, and makes both the close icon and the button dismiss it. Colors go
     * through Color.parseColor. The text colors and the button background apply only when txtColor
     * is not blank, but the background and accent colors are always parsed.
     */
    private void showPopup(String title, String message, String backgroundColor, String btnColor, String txtColor) {
        try {
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(LayoutIds.popupMessageLayout, null);
            final PopupWindow pw = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            pw.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The popup is already on screen here, so an exception in the coloring steps below
            // leaves it visible.
            pw.showAtLocation((View) findViewById(ViewIds.popupAnchor), Gravity.CENTER, 0, 0);
            pw.setFocusable(true);
            pw.update();
            applyTypefaceTo(new int[]{ViewIds.popupTitle, ViewIds.popupMessage, ViewIds.popupCloseText}, layout);
            ((TextView) layout.findViewById(ViewIds.popupCloseText)).setText("بستن");
            ((ImageView) layout.findViewById(ViewIds.popupCloseIcon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            ((LinearLayout) layout.findViewById(ViewIds.popupButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                    pw.dismiss();
                }
            });
            ((TextView) layout.findViewById(ViewIds.popupTitle)).setText(title);
            ((TextView) layout.findViewById(ViewIds.popupMessage)).setText(message);
            if (!AppHelper.isBlank(txtColor)) {
                ((TextView) layout.findViewById(ViewIds.popupMessage)).setTextColor(Color.parseColor(txtColor));
                ((TextView) layout.findViewById(ViewIds.popupTitle)).setTextColor(Color.parseColor(txtColor));
                ((TextView) layout.findViewById(ViewIds.popupCloseText)).setTextColor(Color.parseColor(txtColor));
                ((LinearLayout) layout.findViewById(ViewIds.popupButton)).setBackgroundColor(Color.parseColor(btnColor));
            }
            ((LinearLayout) layout.findViewById(ViewIds.popupBackground)).setBackgroundColor(Color.parseColor(backgroundColor));
            ((LinearLayout) layout.findViewById(ViewIds.popupAccent)).setBackgroundColor(Color.parseColor(btnColor));
        } catch (Exception e) {
            // Any exception, such as an unparseable color, resets "reqTa2" to "0", so the next
            // loadInitialData sends "st=1".
            AppHelper.putStringPref(getBaseContext(), "reqTa2", "0");
        }
    }

    /**
     * Static forwarder; the submit click listener reaches submitOrder through it.
     */
    static void callSubmitOrder(Order2Other2 activity, String username_str) {
        activity.submitOrder(username_str);
    }

    /**
     * Static forwarder used by the init response handler to reach showPopup.
     */
    static void callShowPopup(Order2Other2 activity, String title, String message, String background, String button, String textColor) {
        activity.showPopup(title, message, background, button, textColor);
    }

    /**
     * Restores the loading and button state first, so every outcome below leaves the screen ready
     * for another try. A reply that is not a JSON object ends with the generic error toast.
     */
    public void handleResponse(String response) {
        ((LinearLayout) findViewById(ViewIds.loadingLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(ViewIds.submitButton)).setActivated(true);
        Map<String, String> json_map = new HashMap<>();
        JSONObject json_obj = null;
        int itemCount = 0;
        try {
            json_obj = new JSONObject(response);
        } catch (JSONException e1) {
            AppHelper.showLongToast(getResources().getString(StringIds.errorMessage), getBaseContext());
            return;
        }
        JSONArray json_jArray = json_obj.names();
        itemCount = json_jArray.length();
        if (itemCount > 0) {
            // Copies each top-level value as a string, so nested arrays such as "packages" are
            // kept as their JSON text and parsed again by parsePackages.
            for (int i = 0; i < itemCount; ++i) {
                String key = null;
                try {
                    key = json_jArray.getString(i);
                } catch (JSONException e) {
                }
                String value = null;
                try {
                    value = json_obj.getString(json_jArray.getString(i));
                } catch (JSONException e) {
                }
                // repeated keys are joined with a separator
                if (json_map.containsKey(key)) {
                    json_map.put(key, json_map.get(key) + "|*|" + value);
                } else {
                    json_map.put(key, value);
                }
            }
        }
        // A missing "result" counts as success. {"result":"0","msg":"x"} shows x in a popup with
        // an OK button, and {"result":"0"} shows the generic toast.
        if (json_map.containsKey("result") && !(json_map.get("result").equals("1"))) {
            if (json_map.containsKey("msg")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showPopupCore(getBaseContext(), activity, "", json_map.get("msg"), null, "باشه", true, "");
                    }
                });
            } else {
                AppHelper.showLongToast(getResources().getString(StringIds.errorMessage), getBaseContext());
            }
            return;
        }
        String pp = json_map.get("pp");
        String id = json_map.get("id");
        // These reply values go into the shared AppFonts fields that later pages read: "count",
        // "req_code", "username", "id" and "pp", plus the typed username as pageLink.
        AppFonts.profileFullName = json_map.get("count");
        AppFonts.purchaseRequestCode = json_map.get("req_code");
        AppFonts.profileUsername = json_map.get("username");
        AppFonts.orderId = id;
        AppFonts.profileImageUrl = "";
        AppFonts.profileImageUrl = pp;
        AppFonts.pageLink = usernameField.getText().toString();
        // clear() empties the existing list object in place, so any other holder of that list sees
        // it empty before the new list is assigned below.
        AppFonts.tabOneProducts.clear();
        List packages = null;
        List packages2 = null;
        AppFonts.tabTwoTitle = json_map.get("t2_s");
        // A non-blank "t2_s" selects two-tab mode. With t2_s="X", tab two gets "packages" and tab
        // one gets "packages2"; otherwise the tab-two and description fields are blanked and tab
        // one gets "packages".
        if (!AppHelper.isBlank(AppFonts.tabTwoTitle)) {
            AppFonts.tabOneTitle = json_map.get("t1_s");
            AppFonts.tabTwoDescription = json_map.get("t2_d");
            AppFonts.tabOneDescription = json_map.get("t1_d");
            // In two-tab mode tabTwoProducts may end up null when "packages" fails to parse; only
            // the tab-one list is checked below.
            packages = parsePackages(json_map.get("packages"));
            AppFonts.tabTwoProducts = packages;
        } else {
            AppFonts.tabTwoTitle = "";
            AppFonts.tabTwoProducts = null;
            AppFonts.tabOneTitle = "";
            AppFonts.tabTwoDescription = "";
            AppFonts.tabOneDescription = "";
        }
        if (AppHelper.isBlank(AppFonts.tabTwoTitle)) {
            packages2 = parsePackages(json_map.get("packages"));
        } else {
            packages2 = parsePackages(json_map.get("packages2"));
        }

        // A package list that failed to parse leaves an empty shared list, never null.
        AppFonts.tabOneProducts = packages2 != null ? packages2 : new ArrayList();

        // Only a failed tab-one list stops navigation, and it shows the generic error toast.
        if (packages2 == null) {
            AppHelper.showLongToast(getResources().getString(StringIds.errorMessage), getBaseContext());
            return;
        }

        openNextPage();

    }

    /**
     * Fetches the opening message and popup settings; unlike submitOrder, it sends no username or
     * phone.
     */
    void loadInitialData() {
        LinearLayout progressDialog = (LinearLayout) findViewById(ViewIds.loadingLayout);
        progressDialog.setVisibility(View.VISIBLE);

        LinearLayout submitBtn = (LinearLayout) findViewById(ViewIds.submitButton);
        submitBtn.setActivated(false);
        String url = AppConfig.getBaseUrl() +AppConfig.orderInitPath;
        int appVersionInt = -1;
        try {
            appVersionInt = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        String vCode = Integer.toString(appVersionInt);
        Map<String, String> query = new HashMap<String, String>();
        String device = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("un_id", device);
        params.put("apk", vCode);
        // "st" is sent only when the stored "reqTa2" equals "0", which showPopup stores when it
        // fails to build a popup.
        if (!(AppHelper.getStringPref(getBaseContext(), "reqTa2")).equals("0")) {
            // already done
        } else {
            query.put("st", "1");
        }
        HashMap<String, String> headers = new HashMap<>();
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleText((String) response);
            }

            public void handleText(String response) {
                // A missing "msg" key throws, and the handler skips it, so no message popup
                // appears. A reply that is not JSON leaves json_obj null.
                JSONObject json_obj = null;
                try {
                    json_obj = new JSONObject(response);
                    String msg = json_obj.getString("msg");
                    if (!AppHelper.isBlank(msg)) {
                        AppHelper.showPopupDismissable(getBaseContext(), activity, "", msg, null, null, true);
                    }
                } catch (JSONException e44) {
                }
                try {
                    // Stored before any key is read, so every successful reply sets "1", even one
                    // without popup keys or with a null json_obj. showPopup can still set it back
                    // to "0".
                    AppHelper.putStringPref(getBaseContext(), "reqTa2", "1");
                    // All five keys must exist or the popup is skipped, and it shows only when
                    // ptitle is not blank.
                    String ptitle = json_obj.getString("ptitle");
                    String pmsg = json_obj.getString("pmsg");
                    String pc1 = json_obj.getString("pc1");
                    String pc2 = json_obj.getString("pc2");
                    String txtcol = json_obj.getString("txtcol");
                    if (!AppHelper.isBlank(ptitle)) {
                        callShowPopup(Order2Other2.this, ptitle, pmsg, pc1, pc2, txtcol);
                    }
                } catch (Throwable th) {
                }
                ((LinearLayout) findViewById(ViewIds.loadingLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(ViewIds.submitButton)).setActivated(true);
            }
        };
        // An init failure restores the UI silently, with no toast.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                ((LinearLayout) findViewById(ViewIds.loadingLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(ViewIds.submitButton)).setActivated(true);
            }
        };
        ApiRequests.addRequest(getBaseContext(), url, headers, params, query, successListener, errorListener);
    }

    /**
     * Sets activity first so that response handlers can use it. It then builds the layout, fonts,
     * submit listener, phone prefill and link handlers, and starts the init request last, after
     * all the views it touches exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentLayout(LayoutIds.order2Other2Layout);
        initLimitedScreen();

        (findViewById(ViewIds.headerSection)).setVisibility(View.GONE);

        applyTypeface(new int[]{ViewIds.pageTitle, ViewIds.pageTitle, ViewIds.termsText, ViewIds.usernameLabel, ViewIds.usernameHint, ViewIds.phoneLabel, ViewIds.phoneHint, ViewIds.orderNote, ViewIds.submitText});

        setupSubmitListener();

        String mob = AppHelper.getStringPref(getBaseContext(), "mob_order");
        if (!AppHelper.isBlank(mob)) {
            ((EditText) findViewById(ViewIds.phoneInput)).setText(AppHelper.getStringPref(getBaseContext(), "mob_order"));
        }

        TextView textView = (TextView) findViewById(ViewIds.termsText);
        // The link has an empty href; the click listener on the whole TextView does the navigation
        // instead.
        textView.setText(Html.fromHtml(
                "<a href=\"\"><b>شرایط و قوانین</b></a> سفارش را می\u200cپذیرم."));
        ((TextView) findViewById(ViewIds.termsText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HelpWebView receives the extras "from", "id" and "step" to choose which help
                // content to show.
                final Intent toWebView = new Intent(Order2Other2.this, HelpWebView.class);
                toWebView.putExtra("from", "order2");
                toWebView.putExtra("id", "f");
                toWebView.putExtra("step", "1");
                startActivity(toWebView);
            }
        });

        ((LinearLayout) findViewById(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadInitialData();

    }

    /**
     * Back-key handling goes to the base class's handleBackKey with the "backEnable" key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }
}
