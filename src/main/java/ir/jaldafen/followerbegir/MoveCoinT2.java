/*
 * Shows the user's coin-transfer history and a button that opens the transfer screen. onCreate
 * builds the layout, then setupViews clears the list and fetchCoins starts an ApiRequest. The
 * request's callback goes through the static dispatchResponse into handleResponse, which reads the
 * request's responseFields. There the stored coin count is updated from "cc", a terms popup is
 * raised when the "v" key has not been accepted, and rows from the "data" JSON array are shown
 * through CoinReportAdapter. pendingKey links handleResponse to the popup's accept button.
 */
package ir.jaldafen.followerbegir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppFonts;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import report.adapter.CoinReportAdapter;

import model.CoinTransfer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveCoinT2 extends FollowerBaseActivity
{
    MoveCoinT2 activity;
    int selectedIndex = -1;
    /**
     * Written in handleResponse before the popup opens; the accept button stores "y" under this
     * key, so a new "v" value from the server raises the popup again.
     */
    String pendingKey = "";
    boolean accepted = false;

    /**
     * Shows the loading layout, which handleResponse hides first thing. The callback passes the
     * same request object, whose responseFields then hold the server's answer.
     */
    private void fetchCoins()
    {
        ((LinearLayout) findViewById(ViewIds.transferLoadingLayout)).setVisibility(View.VISIBLE);
        final ApiRequest request = ApiRequests.newTransferLogRequest(getBaseContext(), AppHelper.getUserId(getBaseContext()));
        request.setCallback(new Callable()
        {
            @Override
            public Void call()
            {
                dispatchResponse(MoveCoinT2.this, request);
                return null;
            }
        });
        request.start();
    }

    private void handleResponse(ApiRequest response)
    {
        ((LinearLayout) findViewById(ViewIds.transferLoadingLayout)).setVisibility(View.GONE);
        String result = (String) response.responseFields.get("result");
        // Forwards any "uids" value to sendLogDelayed tagged "mc"; any failure here is swallowed
        // so the coin and list handling below still run.
        try
        {
            String uids = (String) response.responseFields.get("uids");
            if (!AppHelper.isBlank(uids))
            {
                ApiRequests.sendLogDelayed(uids, getBaseContext(), "mc");
            }
        }
        catch (Throwable ignored) {}

        // A blank result or "1" counts as success; any other value, for example "0", only shows a
        // toast and leaves the list as it is.
        if (AppHelper.isBlank(result) || result.equals("1"))
        {
            if (response.responseFields.containsKey("cc"))
            {
                try
                {
                    // A non-numeric "cc" is ignored, keeping the previously stored coin count.
                    int coins = Integer.parseInt((String) response.responseFields.get("cc"));
                    AppHelper.setCoinsNum(getBaseContext(), coins);
                    activity.updateCoinCount();
                }
                catch (Throwable ignored) {}
            }

            // Show the terms once per terms version until the user accepts them
            pendingKey = (String) response.responseFields.get("v");
            // For example, with v "t3" and no "y" stored under "t3", the popup opens; after
            // acceptance it stays closed for that value.
            if (!AppHelper.isBlank(pendingKey) && !AppHelper.getStringPref(getBaseContext(), pendingKey).equals("y"))
            {
                showTermsPopup();
            }

            List transfers = new ArrayList();
            String data = (String) response.responseFields.get("data");

            // A missing or invalid "data" leaves size 0, so an adapter with no rows is set.
            JSONArray array = null;
            int size = 0;
            try
            {
                array = new JSONArray(data);
                size = array.length();
            }
            catch (JSONException exception) {}

            for (int i = 0; i < size; ++i)
            {
                JSONObject jsonObject;
                try
                {
                    jsonObject = array.getJSONObject(i);
                }
                catch (JSONException exception)
                {
                    AppHelper.showLongToast(getResources().getString(StringIds.itemParseError), getBaseContext());
                    // Returning here drops the rows parsed so far and sets no new adapter.
                    return;
                }

                String date = ApiRequests.getJsonString(jsonObject, "date");
                String time = ApiRequests.getJsonString(jsonObject, "time");
                int value = Integer.parseInt(ApiRequests.getJsonString(jsonObject, "value"));
                int karmozd = Integer.parseInt(ApiRequests.getJsonString(jsonObject, "karmozd"));
                int before = Integer.parseInt(ApiRequests.getJsonString(jsonObject, "before"));
                int after = Integer.parseInt(ApiRequests.getJsonString(jsonObject, "after"));
                String to = ApiRequests.getJsonString(jsonObject, "to");
                String type = ApiRequests.getJsonString(jsonObject, "type");
                transfers.add(new CoinTransfer(date, time, value, karmozd, before, after, to, type));
            }

            ListView listView = (ListView) findViewById(ViewIds.transferListView);
            // A fresh adapter is built for each response instead of updating the old one.
            listView.setAdapter(new CoinReportAdapter(getBaseContext(), transfers, activity));
        }
        else
        {
            AppHelper.showShortToast("مشکلی رخ داده است. لطفا دوباره تلاش کنید", getBaseContext());
        }
    }

    /**
     * Full-screen popup on a transparent background. Accept only stores "y" under pendingKey and
     * dismisses when the checkbox is ticked; otherwise a toast appears and the popup stays.
     * Tapping the label toggles the checkbox too, so the text works as part of the box. The font
     * from AppFonts.fontPath is applied to its four text views.
     */
    private void showTermsPopup()
    {
        Context ctx = getBaseContext();
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(LayoutIds.transferTermsPopup, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Button okBtn = (Button) popupView.findViewById(ViewIds.termsAcceptButton);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (((CheckBox) popupView.findViewById(ViewIds.termsCheckBox)).isChecked())
                {
                    AppHelper.putStringPref(getBaseContext(), pendingKey, "y");
                    popup.dismiss();
                }
                else
                {
                    AppHelper.showLongToast("شما باید شرایط را پذیرفته باشید", getBaseContext());
                }
            }
        });

        TextView termsLabel = (TextView) popupView.findViewById(ViewIds.termsCheckLabel);
        termsLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CheckBox checkBox = (CheckBox) popupView.findViewById(ViewIds.termsCheckBox);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Centred over the root layout, so that view must already be in the content layout.
        popup.showAtLocation((View) findViewById(ViewIds.rootLayout), Gravity.CENTER, 0, 0);
        popup.setFocusable(true);
        popup.update();

        String termsText = getResources().getString(StringIds.transferTerms);
        ((TextView) popupView.findViewById(ViewIds.termsMessageText)).setText(termsText);

        Typeface font = Typeface.createFromAsset(
                activity.getAssets(), AppFonts.fontPath);
        ((TextView) popupView.findViewById(ViewIds.termsTitleText)).setTypeface(font);
        ((TextView) popupView.findViewById(ViewIds.termsMessageText)).setTypeface(font);
        ((TextView) popupView.findViewById(ViewIds.termsCheckLabel)).setTypeface(font);
        ((TextView) popupView.findViewById(ViewIds.termsAcceptButton)).setTypeface(font);
    }

    /**
     * Static bridge that lets the anonymous Callable in fetchCoins reach the private
     * handleResponse on a given instance.
     */
    static void dispatchResponse(MoveCoinT2 target, ApiRequest response)
    {
        target.handleResponse(response);
    }

    /**
     * The adapter is set to null first, so no old rows show while the fetch runs. The button opens
     * MoveCoin without a transition animation.
     */
    private void setupViews()
    {
        ListView listView = (ListView) findViewById(ViewIds.transferListView);
        listView.setAdapter(null);

        fetchCoins();

        final LinearLayout chargeBtn = (LinearLayout) findViewById(ViewIds.moveCoinButton);
        chargeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MoveCoinT2.this, MoveCoin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        selectedIndex = -1;
        activity = this;
        accepted = false;
        // The layout must be in place before setupViews, which looks up the list and button in it.
        setContentLayout(LayoutIds.moveCoinLogLayout);
        initMainScreen();
        ((LinearLayout) findViewById(ViewIds.toolbarExtraLayout)).setVisibility(View.GONE);
        applyTypeface(new int[]{ViewIds.transferTitleText, ViewIds.transferLabelText});
        // Disables this screen's own tab in the shared navigation.
        disableView(ViewIds.moveCoinTab);
        setupViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.handleBackKey(keyCode, event, "backEnable");
    }
}
