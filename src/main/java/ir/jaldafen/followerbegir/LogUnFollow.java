/*
 * Shows the signed-in user's unfollow log, with their @username and the cc_plused value in
 * txt_coin_pluse_all. onCreate sends a GET request with the user id and access code in the query
 * string through ApiRequest, with a timeout of 60. A Callable set before execution hides the
 * loader and calls showUnfollowLog. That method turns the "data" array from responseFields into
 * UnfollowLogItem rows. This screen has no no-data branch: an empty log just gets an adapter with
 * no rows.
 */
package ir.jaldafen.followerbegir;

import app.order.AppHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.order.AppConfig;
import app.order.ApiRequest;

import model.UnfollowLogItem;
import report.adapter.UnfollowLogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUnFollow extends FollowerBaseActivity {
    public LogUnFollow activity;
    public LinearLayout loadingLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.log_unfollow);
        initMainScreen();

        loadingLayout = (LinearLayout)  findViewById(R.id.ll_logUnFollow_loading);
        // The loader stays visible until the request callback hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.logUnFollower_username);
        String panel_username = new StringBuilder("@").append(AppHelper.getUsername(this.getBaseContext())).toString();
        tv.setText(panel_username);

        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        activity = this;

        applyTypeface(new int[]{R.id.txt_logUnFollow_title, R.id.logUnFollower_username});
        disableView(R.id.ll_menu_logUnFollow);

        ApiRequest httpManager = new ApiRequest();
        Context context = this.getBaseContext();

        String urlTemp = AppConfig.getBaseUrl() + "users/stat_un_follow.php";
        HashMap<String,String> postDataCommon = new HashMap<>();
        postDataCommon.put("id", AppHelper.getUserId(context));
        postDataCommon.put("access", AppHelper.getAccessCode(context));
        // Both values go into the URL query. The body and header maps stay empty for the GET
        // request.
        String urlQueryString = urlTemp + "?" + AppHelper.buildQueryString(postDataCommon, true);
        HashMap<String,String> headerParam = new HashMap<>();
        HashMap<String,String> body = new HashMap<>();
        httpManager.prepareRequest(urlQueryString, body, headerParam, context, "GET");

        // Runs after the request completes. It hides the loader first, then fills the list from
        // httpManager.
        Callable call = new Callable() {
            @Override
            public Object call() {
                loadingLayout.setVisibility(View.GONE);
                showUnfollowLog(httpManager);
                return null;
            }
        };

        applyTypeface(new int[]{R.id.txt_unfollow_header,R.id.txt_coin_pluse_all});
        // The callback must be set before executeWithTimeout so the finished request can call it.
        httpManager.setCallback(call);
        httpManager.executeWithTimeout(60);
    }



    /**
     * Returns "" for a null object or a missing key, so callers never receive null.
     */
    public final String getJsonString(JSONObject iArrayObj, String name) {
        if(iArrayObj==null) return "";
        try {
            return iArrayObj.getString(name);
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * Reads "data" and "cc_plused" from the request's responseFields. cc_plused is shown even when
     * data cannot be parsed.
     */
    public void showUnfollowLog(ApiRequest callback) {
        List<UnfollowLogItem> logitems = new ArrayList<>();
        String data, cc_plused;

        data = (String) callback.responseFields.get("data");
        cc_plused = (String) callback.responseFields.get("cc_plused");
        TextView cc_plused_txt = (TextView) findViewById(R.id.txt_coin_pluse_all);
        cc_plused_txt.setText(cc_plused);

        JSONArray jArray = null;
        int jArrayLength = 0;
        try {
            // Missing or malformed data leaves the length at 0, so an empty adapter is attached
            // below.
            jArray = new JSONArray(data);
            jArrayLength = jArray.length();
        } catch (JSONException e) {
        }

        JSONObject iArrayObj=null;
        // A non-object element shows an error and returns before the adapter is set, so rows
        // parsed before it are never shown.
        for(int i = 0; i < jArrayLength; i++){
            try{
                iArrayObj = jArray.getJSONObject(i);
            } catch (JSONException e){
                AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                return;
            }
            String date = getJsonString(iArrayObj, "date");
            String time = getJsonString(iArrayObj, "time");
            String plused = getJsonString(iArrayObj, "plused");
            String coin = getJsonString(iArrayObj, "coin");



            // plused and coin must be integer strings. A missing key ("" from getJsonString) or
            // any other non-number shows the same error as a non-object element.
            try {
                // For example, plused "3" and coin "15" become the integers 3 and 15.
                logitems.add(new UnfollowLogItem(date, time, Integer.parseInt(plused),Integer.parseInt(coin)));
            } catch (NumberFormatException e) {
                AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                return;
            }
        }


        // The adapter is set even when logitems is empty, so the list shows no rows.
        ListView listView = (ListView) findViewById(R.id.lv_log_unfollow);
        UnfollowLogAdapter listViewAdapter= new UnfollowLogAdapter(this.getBaseContext(), logitems, activity);
        listView.setAdapter(listViewAdapter);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }
}
