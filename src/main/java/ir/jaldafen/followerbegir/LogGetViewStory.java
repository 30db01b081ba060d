/*
 * Shows the signed-in user's story-view log, with their @username and the cc_plused value in
 * txt_coin_pluse_all. onCreate sends a GET request with the access code and user id in the query
 * string through ApiRequest, with a timeout of 60. A Callable runs when the request completes: it
 * hides the loader and calls showStoryViews, which reads the "data" and "cc_plused" entries from
 * httpManager.responseFields. Two images switch to the highlights screen or the story screen, and
 * this screen finishes.
 */
package ir.jaldafen.followerbegir;

import app.order.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.order.AppConfig;
import app.order.ApiRequest;

import report.adapter.StoryLogAdapter;
import model.StoryLogItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGetViewStory extends FollowerBaseActivity {
    public LogGetViewStory activity;
    public LinearLayout loadingLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.log_get_view_story);
        initMainScreen();

        loadingLayout = (LinearLayout)  findViewById(R.id.ll_logGetLike_loading);
        // The loader stays visible from here until the request callback hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.logGetLike_username);
        // Prefixes the stored username with "@"; for example, "abc" is shown as "@abc".
        String panel_username = new StringBuilder("@").append(AppHelper.getUsername(this.getBaseContext())).toString();
        tv.setText(panel_username);

        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        activity = this;

        applyTypeface(new int[]{R.id.txt_logGetLike_title, R.id.logGetLike_username, R.id.txt_no_order});
        disableView(R.id.ll_menu_story);

        ApiRequest httpManager = new ApiRequest();
        Context context = this.getBaseContext();
        String urlTemp = AppConfig.getBaseUrl() + "users/log_get_story.php";
        HashMap<String,String> postDataCommon = new HashMap<>();
        postDataCommon.put("access", AppHelper.getAccessCode(context));
        postDataCommon.put("id", AppHelper.getUserId(context));
        // The id and access code travel in the URL query. The body and header maps below stay
        // empty, which fits a GET request.
        String urlQueryString = urlTemp + "?" + AppHelper.buildQueryString(postDataCommon, true);
        HashMap<String,String> headerParam = new HashMap<>();
        HashMap<String,String> body = new HashMap<>();
        httpManager.prepareRequest(urlQueryString, body, headerParam, context, "GET");
        // Runs after the request completes. It hides the loader first, then builds the list from
        // httpManager.responseFields.
        Callable call = new Callable() {
            @Override
            public Object call() {
                loadingLayout.setVisibility(View.GONE);
                showStoryViews(httpManager);
                return null;
            }
        };

        // Each image opens a sibling screen with no transition and then finishes this one, so Back
        // does not return here.
        ImageView imageView = (ImageView)findViewById(R.id.img_highlights1);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(LogGetViewStory.this, ViewHighlights1.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(myIntent);
                LogGetViewStory.this.finish();
            }
        });
        ImageView imageView2 = (ImageView)findViewById(R.id.img_story);
        imageView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(LogGetViewStory.this, ViewStory.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(myIntent);
                LogGetViewStory.this.finish();
            }
        });

        applyTypeface(new int[]{R.id.txt_unfollow_header,R.id.txt_coin_pluse_all});
        // The callback is set before execute, so it is in place when the request completes.
        httpManager.setCallback(call);
        httpManager.executeWithTimeout(60);

    }




    /**
     * Builds a new list and a new adapter on each call. If "data" is missing or is not JSON array
     * text, the length stays 0 and the no-data layout is shown.
     */
    public void showStoryViews(ApiRequest callback) {
        List<StoryLogItem> logitems = new ArrayList<>();
        String data, cc_plused;

        data = (String) callback.responseFields.get("data");
        cc_plused = (String) callback.responseFields.get("cc_plused");
        TextView cc_plused_txt = (TextView) findViewById(R.id.txt_coin_pluse_all);
        // Shows the cc_plused text exactly as the server sent it, before any rows are parsed.
        cc_plused_txt.setText(cc_plused);

        JSONArray jArray = null;
        int jArrayLength = 0;
        try {
            jArray = new JSONArray(data);
            jArrayLength = jArray.length();
        } catch (JSONException e) {
        }

        JSONObject iArrayObj=null;
        // A non-object element shows an error and returns. The loader is already hidden and
        // neither the list nor the no-data layout is changed, so any rows parsed before it are
        // dropped.
        for(int i = 0; i < jArrayLength; i++){
            try{
                iArrayObj = jArray.getJSONObject(i);
            } catch (JSONException e){
                AppHelper.showLongToast(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                return;
            }
            String date = getJsonString(iArrayObj, "date");
            String cost = getJsonString(iArrayObj, "b");
            // req, got and b must hold integer text; for example, "12" becomes 12.
            int req = Integer.parseInt(getJsonString(iArrayObj, "req"));
            int got = Integer.parseInt(getJsonString(iArrayObj, "got"));
            String status = getJsonString(iArrayObj, "stat");
            String url_subject = getJsonString(iArrayObj, "url");
            String subject = getJsonString(iArrayObj, "type");
            // The row's time value comes from the "ext" key, and its subject from "type".
            String time = getJsonString(iArrayObj, "ext");
            String SUPPORT_ID = getJsonString(iArrayObj, "SUPPORT_ID");

            logitems.add(new StoryLogItem(date, req, got, status, url_subject, Integer.parseInt(cost), subject, time,SUPPORT_ID));
        }


        ListView listView = (ListView) findViewById(R.id.lv_log_getLike);

        // An empty log shows the no-data layout instead of an empty list.
        if(logitems.size()==0){
            ((LinearLayout)findViewById(R.id.ll_nodata)).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            ((LinearLayout)findViewById(R.id.ll_nodata)).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is attached on each call and is given this screen as its activity.
            StoryLogAdapter listViewAdapter = new StoryLogAdapter(this.getBaseContext(), logitems, activity);
            listView.setAdapter(listViewAdapter);
        }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }



    /**
     * Opens the help page with "from" set to "LogGetLike" and the given id as extras.
     */
    public void openHelpWebView(String id){
        Intent intent = new Intent(this, HelpWebView.class);
        intent.putExtra("from", "LogGetLike");
        intent.putExtra("id", id);
        startActivity(intent);
    }

    // override the following method to disable the animation
    @Override
    public void onPause() {
        super.onPause();

        // disable the animation
        overridePendingTransition(0, 0);
    }
}
