/*
 * Builds GET requests to the app's backend and to Instagram's web endpoints, and sends form POSTs
 * through one shared Volley queue. Backend calls go through backend(), which joins
 * AppConfig.getBaseUrl, a path and a query built by params(). Every such query starts with the
 * stored access code and user id. Instagram calls go through get() or instagram() and carry the
 * signed-in username. Every factory ends in get(), which only prepares an ApiRequest. processUids
 * is the one place here that starts a request itself, and addRequest alone uses the lazily built
 * queue.
 */
package app.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the app's server requests. The factories return an ApiRequest that is ready to start; the
 * caller sets its callback and starts it.
 */
public abstract class ApiRequests {
    /**
     * Created on the first addRequest call and kept for the life of the process; every later call
     * reuses it.
     */
    private static RequestQueue queue;

    /**
     * "" when the object is null or the key is missing.
     */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null) {
            return "";
        }
        return json.optString(key, "");
    }

    public static String getDecodedConstant() {
        return AppHelper.loadEncodedConfig();
    }

    /**
     * Builds a backend query in insertion order: access, user_id, then keysAndValues read as key,
     * value pairs. An odd trailing key is dropped because the loop needs i + 1 in range, so ("a",
     * "1", "b") gives access, user_id, a=1. A repeated key overwrites the earlier value but keeps
     * its first position.
     */
    private static Map params(Context ctx, String... keysAndValues) {
        Map map = new LinkedHashMap();
        map.put("access", AppHelper.getAccessCode(ctx));
        map.put("user_id", AppHelper.getUserId(ctx));
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static ApiRequest get(Context ctx, String url) {
        ApiRequest request = new ApiRequest();
        // Empty header and body maps are passed in. The request is prepared but not started, so
        // the caller can still attach its callback first.
        request.prepareRequest(url, new HashMap(), new HashMap(), ctx, "GET");
        return request;
    }

    private static ApiRequest backend(Context ctx, String path, Map query) {
        // The query is always appended after a '?', so path must not carry a query of its own.
        return get(ctx, AppConfig.getBaseUrl() + path + "?" + AppHelper.buildQueryString(query, true));
    }

    /**
     * Instagram's profile of the signed-in account.
     */
    public static ApiRequest newProfileInfoRequest(Context ctx) {
        return get(ctx, AppConfig.instagramBaseUrl + "api/v1/users/web_profile_info/?username="
                + URLEncoder.encode(AppHelper.getUsername(ctx)));
    }

    /**
     * The next account the backend offers to follow for coins, after skipping skipId if given.
     */
    public static ApiRequest newFollowOfferRequest(Context ctx, String skipId) {
        return backend(ctx, "users/get_offer.php", params(ctx, "skip", skipId));
    }

    /**
     * Follows the account on Instagram as the signed-in user.
     */
    public static ApiRequest newFollowRequest(Context ctx, String accountId) {
        // accountId goes into the path as given; only the viewer name is URL-encoded.
        return get(ctx, AppConfig.instagramBaseUrl + "web/friendships/" + accountId + "/follow/?viewer="
                + URLEncoder.encode(AppHelper.getUsername(ctx)));
    }

    /**
     * Asks the backend to check the follow and credit its coins.
     */
    public static ApiRequest newFollowReportRequest(Context ctx, String accountId) {
        return backend(ctx, "users/follow_done.php", params(ctx, "id", accountId));
    }

    private static ApiRequest instagram(Context ctx, String path) {
        // Shared by the three signed-in account lookups below. The username is URL-encoded so that
        // characters such as spaces or '&' stay inside the one parameter.
        return get(ctx, AppConfig.instagramBaseUrl + path + "?username=" + URLEncoder.encode(AppHelper.getUsername(ctx)));
    }

    /**
     * Instagram's user info of the signed-in account, under "user".
     */
    public static ApiRequest createUserInfoRequest(Context ctx) {
        return instagram(ctx, "api/v1/users/info/");
    }

    /**
     * The signed-in account's current stories, under "items".
     */
    public static ApiRequest newStoriesRequest(Context ctx) {
        return instagram(ctx, "api/v1/feed/user/story/");
    }

    /**
     * The signed-in account's highlight: its id, title and items.
     */
    public static ApiRequest newHighlightRequest(Context ctx) {
        return instagram(ctx, "api/v1/highlights/tray/");
    }

    public static ApiRequest newProductsRequest(Context ctx) {
        return backend(ctx, "users/products.php", params(ctx, "market", "eihrmyketvnpw"));
    }

    public static ApiRequest newLogBuyRequest(Context ctx) {
        return backend(ctx, "users/buy_log.php", params(ctx));
    }

    public static ApiRequest newContactUsRequest(Context ctx) {
        return backend(ctx, "users/contact.php", params(ctx));
    }

    public static ApiRequest newAccountRequest(Context ctx) {
        return backend(ctx, "users/account.php", params(ctx));
    }

    public static ApiRequest newAccountEditRequest(Context ctx, String type, String field, String value, String code) {
        // Uses the same endpoint as newAccountRequest. The four extra pairs follow access and
        // user_id in exactly this order.
        return backend(ctx, "users/account.php", params(ctx, "type", type, "field", field, "value", value, "code", code));
    }

    public static ApiRequest newTransferLogRequest(Context ctx, String userId) {
        Map query = params(ctx);
        // Overwrites the signed-in user's id that params put there, so the server gets userId in
        // the second slot: access, then user_id=userId.
        query.put("user_id", userId);
        return backend(ctx, "users/transfer_log.php", query);
    }

    public static ApiRequest createOrderLogRequest(Context ctx, String androidId, String pid, String type, int tab) {
        // Unlike the other backend requests, this query does not go through params, so no access
        // code or stored user id is sent. A tab of 2 is sent as "2".
        Map query = new LinkedHashMap();
        query.put("un_id", androidId);
        query.put("pid", pid);
        query.put("type", type);
        query.put("tab", Integer.toString(tab));
        // The path starts from AppConfig.orderPathPrefix rather than the "users/" folder the other
        // backend calls use.
        return backend(ctx, AppConfig.orderPathPrefix + "log.php", query);
    }

    /**
     * Sends the daily-notification choice that Settings stores, so the server holds back messages
     * the user turned off.
     */
    public static ApiRequest createPushRequest(Context ctx) {
        return backend(ctx, "users/push.php", params(ctx, "show", AppHelper.getStringPref(ctx, "show_daliy_noti")));
    }

    /**
     * Reports the ids the server listed; nothing is read back.
     */
    public static void processUids(String uids, Context ctx, String tag) {
        // Started at once with no callback attached, so any response or failure is dropped.
        backend(ctx, "users/uids.php", params(ctx, "uids", uids, "tag", tag)).start();
    }

    public static void sendLogDelayed(final String uids, final Context ctx, final String tag) {
        // Posting to the main looper means the request is built and started on the main thread
        // after 2000 ms, whatever thread called this. ctx stays referenced until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                processUids(uids, ctx, tag);
            }
        }, 2000);
    }

    /**
     * Posts body as a form to url with query appended and headers set. The listeners run on the
     * main thread.
     */
    public static void addRequest(Context ctx, String url, final Map headers, final Map body, Map query,
                                  Response.Listener onResponse, Response.ErrorListener onError) {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        // A url that already has a query gets the extra pairs after '&'; one without gets a '?'.
        String fullUrl = url + (url.contains("?") ? "&" : "?") + AppHelper.buildQueryString(query, true);
        // Volley sends the map from getParams as a form-encoded POST body, and the headers map is
        // handed back unchanged on every call.
        queue.add(new StringRequest(StringRequest.Method.POST, fullUrl, onResponse, onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return body;
            }
        });
    }
}
