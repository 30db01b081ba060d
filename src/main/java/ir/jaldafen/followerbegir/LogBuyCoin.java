/*
 * Lists the user's coin purchase history. onCreate builds the layout through showLoading and sets
 * the buy button to open the purchase screen. onResume sends a fresh log request each time the
 * screen comes back. That request's callback hides the loading view and calls showBuyList, which
 * parses the "data" field as a JSON array, shows the empty panel or the list panel, and turns each
 * element into a CoinLog for BuyCoinLogAdapter.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import report.adapter.BuyCoinLogAdapter;

import model.CoinLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogBuyCoin extends FollowerBaseActivity {
    /**
     * Set in onCreate. The buy button handler and the list adapter both use it.
     */
    LogBuyCoin instance;
    /**
     * Found in showLoading. onResume relies on it, which holds because onCreate runs before every
     * onResume.
     */
    LinearLayout loadingView;
    private LinearLayout coinBar;

    /**
     * Sets the content layout, so it has to run before any view lookup in onCreate.
     */
    private void showLoading() {
        this.setContentLayout(LayoutIds.logBuyCoin);
        initMainScreen();
        setFollowerTabState(true);

        // show the loading view
        loadingView = (LinearLayout) this.findViewById(ViewIds.buyLogLoading);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns "" for a null object or a missing key, so a sparse entry still produces a CoinLog.
     */
    private String getStringOrEmpty(JSONObject object, String key) {
        if (object == null) {
            return "";
        }
        try {
            return object.getString(key);
        } catch (JSONException ignored) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // call super on create
        super.onCreate(savedInstanceState);

        // set content view
        showLoading();

        // hide the header panel
        ((LinearLayout) findViewById(ViewIds.headerPanel)).setVisibility(View.GONE);

        // set current instance
        instance = this;

        // register custom font
        applyTypeface(new int[]{ViewIds.buyLogTitle, ViewIds.buyLogLabel, ViewIds.buyButtonText});

        // disable current tab button
        disableView(ViewIds.buyLogTab);

        LinearLayout buyButton = ((LinearLayout) findViewById(ViewIds.buyButton));
        // Opens the purchase screen and closes this one with no animation. The flag covers the
        // opening screen, and overridePendingTransition(0, 0) covers the closing one.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogBuyCoin.this, buyCoinMyket.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                instance.overridePendingTransition(0, 0);
            }
        });

        coinBar = (LinearLayout) findViewById(ViewIds.coinBar);
        ((LinearLayout) findViewById(ViewIds.coinPanel)).setEnabled(false);
        coinBar.setEnabled(false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.handleBackKey(keyCode, event, "backEnable");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // show loading and make request
        final ApiRequest request = ApiRequests.newLogBuyRequest(getBaseContext());
        loadingView.setVisibility(View.VISIBLE);
        request.setCallback(new Callable() {
            @Override
            public Void call() {
                // disable loading
                loadingView.setVisibility(View.GONE);

                // process response data
                showBuyList(request);

                return null;
            }
        });

        // launch request
        request.start();

    }

    /**
     * A missing "data" field or text that is not a JSON array leaves the length at 0 and shows the
     * empty view. For example, "[]" shows the empty panel, and a two-object array shows two rows.
     */
    void showBuyList(ApiRequest request) {
        List<CoinLog> entries = new ArrayList<CoinLog>();
        String dataStr = (String) request.responseFields.get("data");
        JSONArray JSONdata = null;
        int leng = 0;
        try {
            JSONdata = new JSONArray(dataStr);
            leng = JSONdata.length();
        } catch (Throwable tx) {
        }

        if (leng == 0) {
            ((LinearLayout) this.findViewById(ViewIds.emptyView)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(ViewIds.listPanel)).setVisibility(View.GONE);
            return;
        } else {
            ((LinearLayout) this.findViewById(ViewIds.emptyView)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(ViewIds.listPanel)).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < leng; i++) {
            JSONObject jo_inside = null;
            // An element that is not an object shows a data error toast and stops. No adapter is
            // set, so entries already read are not shown.
            try {
                jo_inside = JSONdata.getJSONObject(i);

            } catch (JSONException e) {
                AppHelper.showLongToast(getResources().getString(StringIds.dataError), getBaseContext());
                return;
            }

            String date = getStringOrEmpty(jo_inside, "date");

            String coin = getStringOrEmpty(jo_inside, "coin");
            String price = getStringOrEmpty(jo_inside, "price");
            String token = getStringOrEmpty(jo_inside, "token");
            String status = getStringOrEmpty(jo_inside, "status");
            String coinAfter = getStringOrEmpty(jo_inside, "coinafter");
            String market = getStringOrEmpty(jo_inside, "market");

            String msg = getStringOrEmpty(jo_inside, "msg");
            String msg_link = getStringOrEmpty(jo_inside, "msg_link");
            String msg_btn = getStringOrEmpty(jo_inside, "msg_btn");

            // The fields are passed in the order the CoinLog constructor takes them, and each
            // missing field is "".
            entries.add(new CoinLog(date, coin, price, token, status, coinAfter, market, msg, msg_link, msg_btn));

        }
        ListView lv = (ListView) this.findViewById(ViewIds.buyLogList);
        // Each call sets a new adapter, so the rows are replaced on every resume.
        lv.setAdapter(new BuyCoinLogAdapter(this.getBaseContext(), entries,instance));

    }
}
