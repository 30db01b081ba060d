/*
 * Shows the orders linked to this device and the saved mobile number, and reloads them each time
 * the screen resumes. fetchOrders posts the device ID, the "mob_order" preference and the app
 * version code to the orders endpoint. It passes the response text to loadOrders, or passes "" on
 * a network error. loadOrders refills, in place, the list object that onCreate handed to the
 * adapter, so onCreate must run before any fetch. Orders whose "tr" is "1" also get account fields
 * and a package list, which openOrderDetail copies into static AppFonts fields before it starts
 * Page2Order2_lk.
 */
package ir.jaldafen.followerbegir;

import app.order.AppHelper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.order.AppConfig;
import app.order.ApiRequests;
import app.order.AppFonts;
import report.adapter.PostOrderReportAdapter;
import model.OrderItem;
import model.OrderItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGetOrder2_lk extends FollowerBaseActivity {
    /**
     * Set to this in onCreate and given to the adapter, so rows can reach this screen.
     */
    public LogGetOrder2_lk activity;
    public LinearLayout loadingLayout;
    public ListView listView;
    public PostOrderReportAdapter adapter= null;
    /**
     * Created once in onCreate and shared with the adapter. loadOrders changes this same object
     * instead of replacing it, so the adapter sees new rows after notifyDataSetChanged.
     */
    public List<OrderItem> orders;
    /**
     * data should be JSON array text. An empty or malformed string fails to parse, so the length
     * stays 0, no rows are added and the no-data layout is shown. For example, a fetch error
     * passes "" and ends here with an empty list.
     */
    public void loadOrders(String data){
        // Cleared first, because onResume fetches again on every return and would otherwise add
        // duplicate rows.
        orders.clear();
        JSONArray jArray = null;
        int jArrayLength = 0;
        try {
            jArray = new JSONArray(data);
            jArrayLength = jArray.length();
        } catch (JSONException e) {
        }
        JSONObject iArrayObj=null;
        // A non-object element shows an error and ends the loop. Orders added before it stay in
        // the list, and the visibility block at the end still runs.
        for(int i = 0; i < jArrayLength; i++){
            try{
                iArrayObj = jArray.getJSONObject(i);
            } catch (JSONException e){
                AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                break;
            }
            // A missing key gives "" rather than null, so an order is still built, with blank
            // fields.
            String count = getJsonString(iArrayObj, "count");
            String url = getJsonString(iArrayObj, "url");
            String orderCode = getJsonString(iArrayObj, "order");
            String current = getJsonString(iArrayObj, "current");
            String remain = getJsonString(iArrayObj, "remain");
            String get = getJsonString(iArrayObj, "get");
            String time = getJsonString(iArrayObj, "time");
            String subject = getJsonString(iArrayObj, "subject");
            String status = getJsonString(iArrayObj, "status");
            String classValue = getJsonString(iArrayObj, "class");
            String tr = getJsonString(iArrayObj, "tr");
            String SUPPORT_ID = getJsonString(iArrayObj, "SUPPORT_ID");
            // The last two constructor arguments are always empty strings here.
            OrderItem order = new OrderItem(count, url,orderCode, current, remain, get, time, subject, status,classValue, tr, SUPPORT_ID, "", "");
            orders.add(order);
            // "tr" = "1": the order carries account details and its package list
            if(tr.equals("1")){
                String CUINFO_PP = getJsonString(iArrayObj, "pp");
                String CUINFO_username = getJsonString(iArrayObj, "username");
                String CUINFO_ID = getJsonString(iArrayObj, "id");
                String CUINFO_CODE = getJsonString(iArrayObj, "req_code");
                String orderType = getJsonString(iArrayObj, "type");
                String CUINFO_CUR = getJsonString(iArrayObj, "cur");
                String CUINFO_Last_PID = getJsonString(iArrayObj, "pid");
                order.pp = CUINFO_PP;
                order.pageUser = CUINFO_username;
                order.pageId = CUINFO_ID;
                order.reqCode = CUINFO_CODE;
                // For these orders current is taken from "cur". openOrderDetail later copies it
                // into AppFonts.currentCount.
                order.cur = CUINFO_CUR;
                order.pid = CUINFO_Last_PID;
                order.orderType = orderType;

                String packages = getJsonString(iArrayObj, "packages");
                if(!AppHelper.isBlank(packages)) {
                    // Each tr = "1" order keeps its own packages; openOrderDetail hands the chosen
                    // order's list on.

                    String result_json_array = getJsonString(iArrayObj, "packages");
                    JSONArray ja_packages = null;
                    int ja_packages_count = 0;
                    // A malformed packages string leaves the count at 0, so the order's packages
                    // stay empty.
                    try {
                        ja_packages = new JSONArray(result_json_array);
                        ja_packages_count = ja_packages.length();
                    } catch (JSONException e) {
                    }
                    JSONObject joo = null;
                    // Builds one OrderItem2 per package object, in array order, and appends it to
                    // this order only.
                    for (int j = 0; j < ja_packages_count; j++) {

                        // A non-object package element shows an error and returns from loadOrders
                        // at once. The current order is already in the list, but the visibility
                        // block and notifyDataSetChanged below do not run, so the list and no-data
                        // views stay hidden.
                        try {
                            joo = ja_packages.getJSONObject(j);
                        } catch (Throwable e) {
                            AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), getBaseContext());
                            return;
                        }

                        String CUINFO_price = getJsonString(joo, "price");
                        String CUINFO_count = getJsonString(joo, "count");
                        String CUINFO_PACKAGE_ID = getJsonString(joo, "id");

                        OrderItem2 gPackage = new OrderItem2(CUINFO_count, CUINFO_price, CUINFO_PACKAGE_ID);
                        order.packages.add(gPackage);
                    }
                }


            }

        }
        // Only one of the two views is shown. The adapter is told about changes only when there is
        // something to show.
        if(orders.size()==0){
            ((LinearLayout)findViewById(R.id.ll_nodata)).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.ll_nodata).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentLayout must come before the findViewById calls below, which look up views in
        // that layout.
        setContentLayout(R.layout.log_get_order2);
        initLimitedScreen();
        loadingLayout = (LinearLayout)  findViewById(R.id.ll_logGetLike_loading);
        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        activity = this;
        listView = (ListView) findViewById(R.id.lv_log_getLike);
        // The list and the adapter are created here, before onResume, because onResume's fetch
        // calls loadOrders, which uses both.
        orders = new ArrayList<OrderItem>();
        adapter = new PostOrderReportAdapter(orders, activity);
        listView.setAdapter(adapter);

        LinearLayout llback = (LinearLayout) findViewById(R.id.ll_back_main_order2);
        llback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyTypeface(new int[]{R.id.txv_back, R.id.txt_no_order});

    }

    /**
     * onResume runs after onCreate and again whenever the user comes back, for example from
     * Page2Order2_lk, so the list is fetched anew each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchOrders();
    }



    /**
     * Returns "" for a null object or a missing key, so callers never receive null. Non-string
     * values come back as text; for example, the number 5 becomes "5".
     */
    public final String getJsonString(JSONObject iArrayObj, String name) {
        if(iArrayObj==null) return "";
        try {
            return iArrayObj.getString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }

    /**
     * Hands the order to the next screen through static AppFonts fields rather than Intent
     * extras. currentCount is set from order.cur, and AppFonts.tabOneProducts gets the order's own
     * packages.
     */
    public void openOrderDetail(OrderItem order){
        AppFonts.currentCount = order.cur;
        AppFonts.purchaseRequestCode = order.reqCode;
        AppFonts.username = order.pageUser;
        AppFonts.orderId = order.pageId;
        AppFonts.profileImageUrl = order.pp;
        // pageLink takes order.target, not the url field read in loadOrders.
        AppFonts.pageLink = order.target;//URL
        AppFonts.orderType = order.orderType;

        AppFonts.pendingProductId = order.pid;
        // This assigns the order's own list object, not a copy. Any later change to
        // AppFonts.tabOneProducts also changes this order's packages.
        AppFonts.tabOneProducts = order.packages;

        Intent i = new Intent(this, Page2Order2_lk.class);
        startActivity(i);
    }

    /**
     * Shows the loader and hides the list and the no-data layout. loadOrders then decides which of
     * the two becomes visible.
     */
    public void fetchOrders() {
        loadingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_nodata).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        PackageInfo pInfo = null;
        // Stays "-1" if the package lookup fails, so the request always carries an apk value.
        String version = "-1";
        try {
            pInfo = this.getBaseContext().getPackageManager().getPackageInfo(this.getBaseContext().getPackageName(), 0);
            version = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        String url = AppConfig.getBaseUrl() + "ord/?orders&is=fl";

        HashMap<String,String> query = new HashMap<>();

        Map<String,String> post_data = new HashMap<>();
        // The request body carries the device's Android ID, the mobile number saved by the order
        // form under "mob_order", and the version code.
        post_data.put("a_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        post_data.put("tel", AppHelper.getStringPref(this.getBaseContext(), "mob_order"));
        post_data.put("apk", version);

        HashMap<String,String> headers = new HashMap<>();

        // Query params and headers are empty. Only the post data identifies the caller.
        ApiRequests.addRequest(this.getBaseContext(), url, headers, post_data, query, new Response.Listener() {
            @Override
            public void onResponse(Object responseObj) {
                // The response is cast to String, so the listener expects plain text, which
                // loadOrders then parses.
                String response = (String)responseObj;
                loadingLayout.setVisibility(View.GONE);
                loadOrders(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the loader is hidden and loadOrders gets "", which clears the list
                // and shows the no-data layout.
                loadingLayout.setVisibility(View.GONE);
                loadOrders("");
            }
        });
    }
}
