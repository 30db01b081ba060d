/*
 * Shows the user's order history as a list fetched from the server, and lets a single order be
 * opened or sent back to the server. onCreate binds a ListView to an adapter over the shared
 * `orders` list. Each onResume calls loadOrders, whose callbacks pass the body, or an empty string
 * on error, to parseOrders. parseOrders refills `orders` in place and then switches between the
 * list and the empty-list layout. openOrder copies one item into static fields on AppFonts before
 * starting Page2Order2, and sendPageView posts to set_pv.php and shows the server's message in a
 * popup that calls loadOrders.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppFonts;
import app.order.AppHelper;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import report.adapter.OrderReportAdapter;

import model.OrderItem;
import model.OrderPackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGetOrder2 extends FollowerBaseActivity
{
    /**
     * Set to `this` in onCreate; the sendPageView callbacks reach their context through it, so it
     * must be set before any request is made.
     */
    LogGetOrder2 activity;
    ListView orderList;
    /**
     * The same list object is handed to the adapter in onCreate, so parseOrders must clear and
     * refill it rather than replace it, or the adapter would keep showing the old list.
     */
    List orders;
    OrderReportAdapter adapter = null;
    /**
     * Found in setupViews; loadOrders and sendPageView show it, and their callbacks hide it.
     */
    LinearLayout loadingView;


    /**
     * Returns the value as a string, or "" when the object is null or the key is absent (getString
     * throws JSONException then). With the Android org.json coercion, {"count":5} gives "5".
     */
    private String getStringOrEmpty(JSONObject object, String key)
    {
        if (object == null)
        {
            return "";
        }
        try
        {
            return object.getString(key);
        }
        catch (JSONException exception)
        {
            return "";
        }
    }


    /**
     * Must run before loadOrders, which uses loadingView; onCreate calls it first and onResume
     * comes later.
     */
    private void setupViews()
    {
        setContentLayout(LayoutIds.logGetOrderLayout);
        initLimitedScreen();
        loadingView = (LinearLayout) findViewById(ViewIds.loadingLayout);
    }

    /**
     * With no orders, the empty layout replaces the list; otherwise the adapter is told its list
     * changed. The adapter is only notified in the non-empty branch, because the ListView is
     * hidden in the empty one.
     */
    private void updateListVisibility()
    {
        if (orders.size() == 0)
        {
            ((LinearLayout) findViewById(ViewIds.emptyListLayout)).setVisibility(View.VISIBLE);
            orderList.setVisibility(View.GONE);
        }
        else
        {
            findViewById(ViewIds.emptyListLayout).setVisibility(View.GONE);
            orderList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Static bridge that lets the anonymous listener in sendPageView call the private helper on a
     * given instance.
     */
    static String getStringFrom(LogGetOrder2 order, JSONObject object, String key)
    {
        return order.getStringOrEmpty(object, key);
    }

    /**
     * Clearing first makes the list reflect only the latest response. If the text is not a JSON
     * array (including the "" passed on a network error), size stays 0, the loop is skipped and
     * the empty layout is shown.
     */
    void parseOrders(String response)
    {
        orders.clear();
        JSONArray array = null;
        int size = 0;
        try
        {
            array = new JSONArray(response);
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
                // An element that is not a JSON object stops the parse with a toast. Items added
                // before it stay in the list and are shown; the rest of the array is not read.
                break;
            }

            // A missing field becomes "", so an item is still built from a partial object.
            String count = getStringOrEmpty(jsonObject, "count");
            String username = getStringOrEmpty(jsonObject, "username");
            String order = getStringOrEmpty(jsonObject, "order");
            String current = getStringOrEmpty(jsonObject, "current");
            String remain = getStringOrEmpty(jsonObject, "remain");
            String get = getStringOrEmpty(jsonObject, "get");
            String time = getStringOrEmpty(jsonObject, "time");
            String subject = getStringOrEmpty(jsonObject, "subject");
            String status = getStringOrEmpty(jsonObject, "status");
            String className = getStringOrEmpty(jsonObject, "class");
            String trRaw = getStringOrEmpty(jsonObject, "tr");
            String supportId = getStringOrEmpty(jsonObject, "SUPPORT_ID");
            String isPrivate = getStringOrEmpty(jsonObject, "private");
            String token = getStringOrEmpty(jsonObject, "token");
            String trCheck = trRaw;
            String trItem = trRaw;
            // The item is added before the tr check, so orders without page details are still
            // listed; they just never get setPageInfo.
            OrderItem item = new OrderItem(count, username, order, current, remain, get, time, subject, status, className, trItem, supportId, isPrivate, token);
            orders.add(item);

            // Only orders with tr == "1" carry page and package details
            if (!trCheck.equals("1"))
            {
                continue;
            }
            String pp = getStringOrEmpty(jsonObject, "pp");
            // "username" is read a second time here as the page user, stored apart from
            // item.username.
            String user = getStringOrEmpty(jsonObject, "username");
            String id = getStringOrEmpty(jsonObject, "id");
            String reqCode = getStringOrEmpty(jsonObject, "req_code");
            String cur = getStringOrEmpty(jsonObject, "cur");
            String pid = getStringOrEmpty(jsonObject, "pid");
            String pricePk = getStringOrEmpty(jsonObject, "price_pk");
            String countPk = getStringOrEmpty(jsonObject, "count_pk");
            String idPk = getStringOrEmpty(jsonObject, "id_pk");
            String old = getStringOrEmpty(jsonObject, "old");
            item.setPageInfo(pp, user, id, reqCode, "", cur, pid, new OrderPackage(countPk, pricePk, idPk, old));
        }
        // Also runs after the break above, so items read before a bad element are shown.
        updateListVisibility();
    }

    /**
     * Overwrites the shared static state with this item's page data. It clears the count, package,
     * price, package id and old values, so a choice made for an earlier order is not carried into
     * the next page.
     */
    public void openOrder(OrderItem item)
    {
        // Hand the selected order over to the next page through shared state
        AppFonts.profileUsername = item.pageUser;
        AppFonts.profileImageUrl = item.pp;
        AppFonts.isPrivate = item.isPrivate;
        AppFonts.token = item.token;
        AppFonts.supportId = item.supportId;
        AppFonts.username = item.username;
        AppFonts.orderId = item.pageId;
        AppFonts.purchaseRequestCode = item.reqCode;
        AppFonts.selectedCount = "";
        AppFonts.selectedPackage = null;
        AppFonts.selectedPrice = "";
        AppFonts.selectedPackageId = "";
        AppFonts.selectedOld = "";
        AppFonts.pendingProductId = item.pid;
        // All fields are written before the start, so they are in place when Page2Order2 is
        // created.
        startActivity(new Intent(this, Page2Order2.class));
    }


    /**
     * Sends this device's id and the item's username, with type "ffr" when cur is "2" and "pv"
     * otherwise. Items that never got page info are included in the "pv" case, for example cur ""
     * gives "pv". On success the loading view is left visible; loadOrders, passed as the popup's
     * callback, hides it when its own request returns.
     */
    public void sendPageView(OrderItem item)
    {
        loadingView.setVisibility(View.VISIBLE);
        Map map = new HashMap();
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), "android_id");
        map.put("a_id", androidId);
        map.put("u", item.username);

        if (item.cur.equals("2"))
        {
            map.put("type", "ffr");
        }
        else
        {
            map.put("type", "pv");
        }

        String url = AppConfig.getBaseUrl() + "users/set_pv.php";
        // Final reference the anonymous classes use; they read `ac.activity`, the field set in
        // onCreate.
        final LogGetOrder2 ac = this;

        Response.Listener onResponse = new Response.Listener()
        {
            @Override
            public void onResponse(Object resp)
            {
                parseResponse((String) resp);
            }

            public void parseResponse(String response)
            {
                // A null body ends with a toast and hides the loading view, with no popup or
                // reload.
                if (response == null)
                {
                    AppHelper.showLongToast(ac.activity.getBaseContext().getResources().getString(StringIds.noResponseError), ac.activity.getBaseContext());
                    loadingView.setVisibility(View.GONE);
                    return;
                }

                JSONObject object;
                try
                {
                    // A body that is not a JSON object is handled the same way, with its own
                    // message.
                    object = new JSONObject(response);
                }
                catch (JSONException exception)
                {
                    AppHelper.showLongToast(ac.activity.getBaseContext().getResources().getString(StringIds.responseParseError), ac.activity.getBaseContext());
                    loadingView.setVisibility(View.GONE);
                    return;
                }

                // A missing "msg" gives "", so the popup still opens with an empty message.
                String msg = getStringFrom(LogGetOrder2.this, object, "msg");

                Callable onOk = new Callable()
                {
                    @Override
                    public Void call()
                    {
                        loadOrders();
                        return null;
                    }
                };

                AppHelper.showPopupCore(ac.activity.getBaseContext(), ac.activity, "", msg, onOk, "بستن", true, "");
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError resp)
            {
                AppHelper.showLongToast("مشکلی پیش آمده لطفا دوباره تست کنید.", ac.activity.getBaseContext());
                loadingView.setVisibility(View.GONE);
            }
        };

        // The a_id/u/type map goes in the fifth argument, the slot loadOrders fills with its empty
        // `query` map; the two maps before it are empty here.
        ApiRequests.addRequest(ac.activity.getBaseContext(), url, new HashMap(), new HashMap(), map, onResponse, onError);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupViews();
        findViewById(ViewIds.toolbarExtraLayout).setVisibility(View.GONE);
        // Must precede the adapter creation below, which receives `activity`.
        activity = this;
        final LinearLayout backBtn = (LinearLayout) findViewById(ViewIds.backButton);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Only fills the shared application context if no other screen has set it yet.
        if (AppConfig.appContext == null)
        {
            AppConfig.appContext = getBaseContext();
        }
        orderList = (ListView) findViewById(ViewIds.orderListView);
        // Created once per activity; later loads only clear and refill it.
        orders = new ArrayList();
        adapter = new OrderReportAdapter(orders, activity);
        orderList.setAdapter(adapter);
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        applyTypeface(new int[]{ViewIds.titleText, ViewIds.orderLogLabel});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.handleBackKey(keyCode, event, "backEnable");
    }

    /**
     * Reloads every time the screen comes to the front, for example on return from Page2Order2, so
     * the list is never older than the last visit.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadOrders();
    }


    /**
     * Hides both the list and the empty layout while loading, so neither stale state shows. Sends
     * the device id, the phone number saved under "mob_order" and the app's versionCode; if the
     * package lookup fails, "-1" is sent.
     */
    public void loadOrders()
    {
        loadingView.setVisibility(View.VISIBLE);
        findViewById(ViewIds.emptyListLayout).setVisibility(View.GONE);
        orderList.setVisibility(View.GONE);
        String url = AppConfig.getBaseUrl() + AppConfig.orderPathPrefix + "/?orders";
        Map query = new HashMap();
        String version = "-1";
        try
        {
            version = Integer.toString(this.getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode);
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        Map params = new HashMap();
        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), "android_id");
        params.put("a_id", androidId);
        String tel = AppHelper.getStringPref(getBaseContext(), "mob_order");
        params.put("tel", tel);
        params.put("apk", version);
        HashMap headers = new HashMap();

        Response.Listener onResponse = new Response.Listener()
        {
            @Override
            public void onResponse(Object obj)
            {
                parseResponse((String) obj);
            }

            public void parseResponse(String response)
            {
                // Hidden before parsing, so the loading view is gone even if parsing ends early.
                loadingView.setVisibility(View.GONE);
                parseOrders(response);
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError resp)
            {
                loadingView.setVisibility(View.GONE);
                // "" is not a JSON array, so a failed request shows the empty-list layout rather
                // than the previous orders.
                parseOrders("");
            }
        };

        ApiRequests.addRequest(this.getBaseContext(), url, headers, params, query, onResponse, onError);
    }
}
