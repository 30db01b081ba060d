/*
 * Handles an order form with URL and mobile fields, a two-item spinner, a help link and a rules
 * link. handleResponse takes JSON object text and turns its top-level keys into a string map. On
 * success it stores account fields and a package list in the static AppFonts fields, using the
 * type and mobile fields as they stand, and saves mobile under "mob_order". On failure it shows
 * the server's "msg" in a popup. onCreate refills the mobile field from "mob_order", so the number
 * saved by a successful order appears the next time.
 */
package ir.jaldafen.followerbegir;

import app.order.AppHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.order.ApiRequests;
import app.order.AppFonts;
import report.adapter.SpinnerTextAdapter;
import model.OrderItem2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order form. On a successful response it fills AppFonts and opens Page2Order2_lk.
 */
public class Order2Other2_lk extends FollowerBaseActivity {

    /**
     * Set in onCreate and passed to the failure popup as its host activity.
     */
    public Order2Other2_lk activity;
    public Button orderButton;
    /**
     * Copied into AppFonts.orderType on success. It is "" unless set elsewhere.
     */
    public String type = "";
    public EditText urlEditText;
    /**
     * Saved under the "mob_order" preference on success. onCreate and the orders list screen read
     * that preference.
     */
    public String mobile;

    public Spinner spinner;

    /**
     * Hides the loader and re-activates the button before parsing, so the form is usable again
     * whichever branch follows.
     */
    public void handleResponse(String response) {
        Map<String, String> array = new HashMap<String, String>();
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingLayout.setVisibility(View.GONE);
        Button buttonOrder2 = (Button) findViewById(R.id.btn_order2);
        buttonOrder2.setActivated(true);


        JSONObject jsonResp = null;
        try{
            // Text that is not a JSON object shows the generic error and stops here.
            jsonResp = new JSONObject(response);
        }catch (JSONException e){
            AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
            return;
        }
        JSONArray jArray = jsonResp.names();
        int jArrayLength = jArray.length();
        if(jArrayLength>0){
            String key,value;
            // Each top-level value is stored as a string. Nested arrays become their JSON text,
            // which is why "packages" is parsed again below.
            for(int i=0;i<jArrayLength;i++){
                try{
                    key = jArray.getString(i);
                }catch (JSONException e){
                    key = null;
                }

                try{
                    value = jsonResp.getString(jArray.getString(i));
                }catch (JSONException e){
                    value = null;
                }

                // repeated keys are joined with "|*|"
                if(array.containsKey(key)){
                    value = array.get(key) + "|*|" + value;
                }
                array.put(key, value);
            }
        }

        // Success means "result" is missing or equals "1"; a numeric 1 also reads as "1". For
        // example, {"result":"0","msg":"x"} goes to the else branch and shows "x".
        if(!array.containsKey("result") || array.get("result").equals("1")) {
            String CUINFO_PP = array.get("pp");
            String CUINFO_ID = array.get("id");
            AppFonts.currentCount = array.get("count");
            AppFonts.purchaseRequestCode = array.get("req_code");
            AppFonts.username = array.get("username");
            AppFonts.orderId = CUINFO_ID;
            AppFonts.profileImageUrl = CUINFO_PP;
            // The page link comes from the URL the user typed, not from the response.
            AppFonts.pageLink = urlEditText.getText().toString();
            AppFonts.orderType = type;
            // Cleared before refilling, so packages from an earlier order do not carry over.
            AppFonts.tabOneProducts.clear();

            String result_json_array = array.get("packages");
            JSONArray ja_packages = null;
            int ja_packages_count = 0;
            // Package text that does not parse leaves the count at 0, so tabOneProducts stays
            // empty but the next screen still opens.
            try {
                ja_packages = new JSONArray(result_json_array);
                ja_packages_count = ja_packages.length();
            } catch (JSONException e) {
            }
            JSONObject joo = null;
            for (int i = 0; i < ja_packages_count; i++) {
                try {
                    joo = ja_packages.getJSONObject(i);
                } catch (Throwable e) {
                    AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                    return;
                }

                String CUINFO_price = ApiRequests.getJsonString(joo, "price");
                String CUINFO_count = ApiRequests.getJsonString(joo, "count");
                String CUINFO_PACKAGE_ID = ApiRequests.getJsonString(joo, "id");
                OrderItem2 gPackage = new OrderItem2(CUINFO_count, CUINFO_price, CUINFO_PACKAGE_ID);
                AppFonts.tabOneProducts.add(gPackage);
            }
            // Saved only on success, so a failed order does not replace the remembered number.
            AppHelper.putStringPref(this.getBaseContext(), "mob_order", mobile);
            Intent i = new Intent(this, Page2Order2_lk.class);
            startActivity(i);
        }else{
            // A failure without "msg" shows the generic JSON error instead of a popup.
            if(!array.containsKey("msg")) {
                    AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                    return;
            }
            // The popup is posted to the UI thread. It shows the server's msg with a single button
            // labelled "باشه".
            runOnUiThread(new Runnable() {
                public void run() {
                    AppHelper.showPopupCore(Order2Other2_lk.this.getBaseContext(), Order2Other2_lk.this.activity, "", array.get("msg"), null, "باشه", true, "");
                    EditText editText = (EditText) findViewById(R.id.txt_order2_url);
                }
            });
        }


        return;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentLayout(R.layout.order2other2_lk);
        initLimitedScreen();


        findViewById(R.id.ll_footer).setVisibility(View.GONE);

        applyTypeface(new int[]{R.id.txv_back, R.id.textView9,
                R.id.txt_ghavanin, R.id.txv_back, R.id.txt_desc_order, R.id.btn_order2, R.id.txt_desc_mob_order, R.id.txt_help_url});

        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        // The form opens with the loader hidden and the order button active, the same state
        // handleResponse restores.
        loadingLayout.setVisibility(View.GONE);
        Button buttonOrder2 = (Button) findViewById(R.id.btn_order2);
        buttonOrder2.setActivated(true);
        orderButton = (Button) findViewById(R.id.btn_order2);
        urlEditText = (EditText) findViewById(R.id.txt_order2_url);



        // The click listener is given this activity.
        orderButton.setOnClickListener(new OrderClickListener(this));

        LinearLayout llback = (LinearLayout) findViewById(R.id.ll_back_main_order2);
        llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView tv_help_url = (TextView) findViewById(R.id.txt_help_url);
        // The link's href is empty, so tapping it is handled only by the click listener below.
        String url_view_text = "<a href=\"\"><b>(راهنما)</b></a>";
        tv_help_url.setText(Html.fromHtml(url_view_text));
        tv_help_url.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The help page gets "login" and "step" extras, while the rules link below sends
                // "from", "id" and "step".
                Intent intent = new Intent(Order2Other2_lk.this, HelpWebView.class);
                intent.putExtra("login", "post/geturl");
                intent.putExtra("step", "1");

                startActivity(intent);
            }
        });
        //rules text view
        TextView tv_ghavanin = (TextView) findViewById(R.id.txt_ghavanin);
        String text = "<a href=\"\"><b>شرایط و قوانین</b></a> سفارش را می\u200cپذیرم";
        tv_ghavanin.setText(Html.fromHtml(text));
        tv_ghavanin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Order2Other2_lk.this, HelpWebView.class);
                intent.putExtra("from", "order2");
                intent.putExtra("id", "l");
                intent.putExtra("step", "1");

                startActivity(intent);
            }
        });


        spinner = (Spinner) findViewById(R.id.spinner1);
        // Two fixed choices, "لایک" and "بازدید", shown through a custom spinner adapter.
        String[] itemsOfList = new String[]{"لایک", "بازدید"};
        SpinnerTextAdapter<String> adapter = new SpinnerTextAdapter<String>(this, R.layout.spinner_item_text, itemsOfList);

        spinner.setAdapter(adapter);


        // Prefills the mobile field only when a non-blank number was saved by an earlier
        // successful order.
        String getLastMobileNumber = AppHelper.getStringPref(this.getBaseContext(), "mob_order");
        if (!AppHelper.isBlank(getLastMobileNumber)) {
            EditText editText_mob_num = (EditText) findViewById(R.id.txt_order2_mob);
            editText_mob_num.setText(getLastMobileNumber);
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }

}
