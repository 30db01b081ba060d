/*
 * Checks Order2Other2_lk's order form and then sends the order check through
 * ApiRequests.addRequest. On success the response goes, as a String, to owner.handleResponse; on
 * error this class hides the loader, reactivates the button and shows a toast. The mobile number
 * and the order type are written on the owner before the request goes out.
 */
package ir.jaldafen.followerbegir;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;

/**
 * Order2Other2_lk's order button: checks the terms, the post link and the mobile number, then asks
 * the backend for the like or view packages of the post.
 */
class OrderClickListener implements View.OnClickListener {
    final Order2Other2_lk owner;

    OrderClickListener(Order2Other2_lk owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order (terms, then link, then mobile), and the first one that fails
        // shows its toast and stops.
        if (!((CheckBox) owner.findViewById(R.id.chk_ghavanin)).isChecked()) {
            AppHelper.showLongToast("باید قوانین و شرایط سفارش را بپذیرید", owner.getBaseContext());
            return;
        }
        String url = owner.urlEditText.getText().toString().trim();
        if (AppHelper.isBlank(url)) {
            AppHelper.showLongToast("لطفا لینک پست را وارد کنید", owner.getBaseContext());
            return;
        }
        String mobile = ((EditText) owner.findViewById(R.id.txt_order2_mob)).getText().toString();
        // A mobile passes only with exactly 11 characters beginning with "09". The characters
        // after that prefix are not checked.
        if (mobile.length() != 11 || !mobile.startsWith("09")) {
            AppHelper.showLongToast("لطفا شماره موبایل را صحیح وارد کنید.\n شماره موبایل باید با 09 شروع شود.", owner.getBaseContext());
            return;
        }
        owner.mobile = mobile;
        // The first spinner entry means a like order "l"; any other position means a view order
        // "v".
        owner.type = owner.spinner.getSelectedItemPosition() == 0 ? "l" : "v";
        ((LinearLayout) owner.findViewById(R.id.ll_loading)).setVisibility(View.VISIBLE);
        owner.orderButton.setActivated(false);

        // "-1" is sent as apk when the version lookup fails.
        String version = "-1";
        try {
            version = Integer.toString(owner.getPackageManager().getPackageInfo(owner.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Map<String, String> body = new HashMap<String, String>();
        body.put("un_id", android.provider.Settings.Secure.getString(owner.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        body.put("market", "eihrmyketvnpw");
        body.put("tel", mobile);
        body.put("type", owner.type);
        body.put("apk", version);
        // The post link travels Base64-encoded in the l query parameter. Everything else goes in
        // the body.
        String requestUrl = AppConfig.getBaseUrl() + AppConfig.orderCheckPath + "/?l=" + AppHelper.encodeBase64(url);
        ApiRequests.addRequest(owner.getBaseContext(), requestUrl, new HashMap(), body, new HashMap(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // On success this class leaves the loader and the order button to handleResponse.
                owner.handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((LinearLayout) owner.findViewById(R.id.ll_loading)).setVisibility(View.GONE);
                owner.orderButton.setActivated(true);
                AppHelper.showLongToast(owner.getResources().getString(R.string.error_no_string_in_json), owner.getBaseContext());
            }
        });
    }
}
