package ir.jaldafen.followerbegir;

import common.util.shared.prefs.PrefsHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import support.text.util.strings.StringUtils;

import core.app.main.HttpManager;
import core.app.main.BaseActivity;
import core.app.main.UnfollowLogItem;
import core.app.main.adapters.UnfollowLogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the unfollow log from users/stat_un_follow.php and the total from "cc_plused".
 */
public class LogUnFollow extends BaseActivity {
    public LogUnFollow activity;
    public LinearLayout loadingLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.log_unfollow);
        setupMenuPage();

        this.setMenuEnabled(true);

        loadingLayout = (LinearLayout)  findViewById(R.id.ll_logUnFollow_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.logUnFollower_username);
        String panel_username = StringUtils.builderOf("@").append(PrefsHelper.getUsername(this.getBaseContext())).toString();
        tv.setText(panel_username);

        findViewById(R.id.ll_footer).setVisibility(View.GONE);
        activity = this;

        applyFont(new int[]{R.id.txt_logUnFollow_title, R.id.logUnFollower_username});
        selectMenuItem(R.id.ll_menu_logUnFollow);

        HttpManager httpManager = new HttpManager();
        Context context = this.getBaseContext();

        String urlTemp = StringUtils.concat(new StringBuilder(), "users/stat_un_follow.php");
        HashMap<String,String> postDataCommon = new HashMap<>();
        postDataCommon.put("id", PrefsHelper.getUserId(context));
        postDataCommon.put("access", PrefsHelper.getAccess(context));
        // id and access travel as query-string parameters on the URL.
        String urlQueryString = StringUtils.appendQuery(postDataCommon, true, new StringBuilder().append(urlTemp).append("?"));
        HashMap<String,String> headerParam = new HashMap<>();
        HashMap<String,String> filesToUpload = new HashMap<>();
        httpManager.prepare(urlQueryString, headerParam, filesToUpload, context);

        final HttpManager httpManagerLocal = httpManager;
        // Runs after the request completes: it hides the loader, then fills the list.
        Callable call = new Callable() {
            @Override
            public Object call() {
                loadingLayout.setVisibility(View.GONE);
                showUnfollowLog(httpManagerLocal);
                return null;
            }
        };

        applyFont(new int[]{R.id.txt_unfollow_header,R.id.txt_coin_pluse_all});
        httpManager.callback = call;
        httpManager.execute(60);
    }



    public final String getJsonString(JSONObject iArrayObj, String name) {
        if(iArrayObj==null) return "";
        try {
            return iArrayObj.getString(name);
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * Unlike LogGetViewStory, there is no no-data switch here. Empty or unparsable "data" just
     * sets an adapter with no rows.
     */
    public void showUnfollowLog(HttpManager callback) {
        List<UnfollowLogItem> logitems = new ArrayList<>();
        String data, cc_plused;

        data = callback.responseData.get("data");
        cc_plused = callback.responseData.get("cc_plused");
        TextView cc_plused_txt = (TextView) findViewById(R.id.txt_coin_pluse_all);
        cc_plused_txt.setText(cc_plused);

        JSONArray jArray = null;
        int jArrayLength = 0;
        try {
            jArray = new JSONArray(data);
            jArrayLength = jArray.length();
        } catch (JSONException e) {
        }

        JSONObject iArrayObj=null;
        for(int i = 0; i < jArrayLength; i++){
            try{
                iArrayObj = jArray.getJSONObject(i);
            } catch (JSONException e){
                PrefsHelper.showMessage(this.getResources().getString(R.string.error_no_string_in_json), this.getBaseContext());
                // Returns before any adapter is set, so the list keeps its previous contents.
                return;
            }
            String date = getJsonString(iArrayObj, "date");
            String time = getJsonString(iArrayObj, "time");
            String plused = getJsonString(iArrayObj, "plused");
            String coin = getJsonString(iArrayObj, "coin");



            // plused and coin must be integer strings. Integer.parseInt throws on "", which
            // getJsonString returns for a missing key.
            logitems.add(new UnfollowLogItem(date, time, Integer.parseInt(plused),Integer.parseInt(coin)));
        }


        ListView listView = (ListView) findViewById(R.id.lv_log_unfollow);
        UnfollowLogAdapter listViewAdapter= new UnfollowLogAdapter(this.getBaseContext(), logitems, activity);
        listView.setAdapter(listViewAdapter);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleKeyDown(keyCode, event, "backEnable");
    }
}
