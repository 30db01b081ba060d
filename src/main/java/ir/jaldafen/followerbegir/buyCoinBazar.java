/*
 * Drives the coin-purchase screen: it loads coin packages from the server, shows them with an
 * optional special offer, and runs a purchase as a chain of callbacks. Selecting a package sets up
 * a billing helper and queries the inventory. It then asks the server for a request code
 * (begin_buy), launches the store purchase flow with that code, and reports the result to the
 * server (settle). The purchase is consumed when the server accepts it or reports a duplicate.
 * Purchase state lives in instance fields shared by these steps, plus the static pendingProductId
 * and pendingRequestCode; network calls run in BuyRequestTask off the UI thread and their replies
 * are handled back on it.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;
import app.order.CoinPackage;
import app.order.OrderListAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;

public class buyCoinBazar extends FollowerBaseActivity {
    private LinearLayout buyButton;
    /**
     * Billing result message, sent as result_msg in the settle request; set by the purchase
     * listener, or to a fixed text in the manual path of onActivityResult.
     */
    String resultMessage;
    /**
     * Purchase to consume once the server settles. It is first filled by the inventory query (a
     * purchase of the pending product the store still holds, or null) and then overwritten by the
     * purchase listener.
     */
    Purchase purchaseData;
    LinearLayout loadingView;
    LinearLayout infoPanel;
    LinearLayout emptyPanel;
    /**
     * Request code of the last activity result, sent as req_code when settling.
     */
    int activityRequestCode;
    /**
     * Base64 (NO_WRAP) of the purchase's original JSON, sent as the json query argument.
     */
    String purchaseJson;
    /**
     * Static, so shared by every instance of this activity in the process; together with
     * pendingRequestCode it holds the product and server request code of the purchase in progress.
     */
    static String pendingProductId = "";
    static int pendingRequestCode = 0;
    BillingHelper billingHelper;
    /**
     * Billing response code sent as error_code; 0 in the manual onActivityResult path.
     */
    int errorCode;
    buyCoinBazar activity;
    /**
     * Whether the inventory query found a purchase of the pending product; false when the query
     * fails.
     */
    boolean owned = false;
    /**
     * Product id sent as pid in begin_buy; set together with pendingProductId in
     * onProductSelected.
     */
    String productId = "";
    /**
     * Package amount sent as value in begin_buy.
     */
    int purchaseValue = 0;
    Boolean settleAttempted = false;
    BillingHelper.InventoryListener inventoryListener;
    BillingHelper.PurchaseFinishedListener purchaseListener;
    /**
     * True once startSetup returned without throwing; tells initBilling to dispose the previous
     * helper first.
     */
    Boolean billingReady = false;
    /**
     * Set to payline when the products response says so, otherwise empty.
     */
    String paymentType = "";


    /**
     * Static forwarders to the private instance methods, used by the anonymous callbacks and
     * BuyRequestTask with an explicit target activity.
     */
    static void startPurchaseOn(buyCoinBazar target) {
       target.startPurchase();
    }
static void refreshProductsOn(buyCoinBazar target) {
       target.refreshProducts();
    }
static void startBeginBuyOn(buyCoinBazar target) {
       target.startBeginBuyTask();
    }
static void hideLoadingOn(buyCoinBazar target) {
       target.hideLoading();
    }
    static void consumePurchaseOn(buyCoinBazar target, Purchase purchase) {
        target.consumePurchase(purchase);
    }
static void showPurchaseSuccessOn(buyCoinBazar target) {
       target.showPurchaseSuccess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Stored first so the settle request reports the request code this result came back with.
        // startPurchase passes the server's req_code as the request code to launchPurchaseFlow.
        activityRequestCode = requestCode;
        super.onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if(billingHelper == null){
            String purchaseDat = "";
            try{
                // Any failure reading the extra, for example a null intent, leaves the empty
                // string, which the next check replaces with the marker text empty.
                purchaseDat = data.getStringExtra("INAPP_PURCHASE_DATA");
            } catch (Exception e){}
            if(purchaseDat == null || purchaseDat.equals(""))
                purchaseDat = "empty";
            // NO_WRAP keeps the Base64 text on one line, so it can go into the settle query string
            // without line breaks.
            purchaseJson = Base64.encodeToString(purchaseDat.getBytes(), Base64.NO_WRAP);
            errorCode = 0;
            resultMessage = "with error handle manually";
            // Sends the settle request at once, with error code 0 and the fixed message set just
            // above.
            startEndBuy();
        }else if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a fresh billing helper for each selected product and starts setup. Setup completion
     * queries the inventory, and the inventory result starts begin_buy, so the purchase flow
     * begins only after these asynchronous steps. The purchaseListener created here is what
     * startPurchase hands to the store later.
     */
    private void initBilling(){
        // A helper from an earlier selection is disposed before it is replaced, so only one helper
        // is bound at a time.
        if(billingReady){
            if(billingHelper != null){
                billingHelper.dispose();
            }
            billingHelper = null;
        }

        billingHelper = new BillingHelper(this, "YOUR_BAZAAR_PUBLIC_KEY");
        inventoryListener = new BillingHelper.InventoryListener(){
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inv) {

                // A failed query is treated as owning nothing, so no earlier purchase will be
                // consumed after settling.
                if (result.isFailure()) {
                    owned = false;
                    purchaseData = null;
                }
                else {
                    // Looks up the static pendingProductId set in onProductSelected; the purchase
                    // found here is what consumeStoredPurchase would consume if the flow never
                    // replaces it.
                    owned = inv.hasPurchase(pendingProductId);
                    purchaseData = inv.getPurchase(pendingProductId);
                }
                // begin_buy is requested whatever the inventory outcome.
                startBeginBuyTask();
            }
        };

        purchaseListener = new BillingHelper.PurchaseFinishedListener(){
            @Override
            public void onIabPurchaseFinished(BillingResult result, Purchase purchase){
                // Replaces any purchase found by the inventory query, so the purchase consumed
                // after settling is the one this flow returned. errorCode and resultMessage carry
                // the billing result to the settle request.
                purchaseData = purchase;
                String message = result.getMessage();
                int resp = result.getResponse();
                errorCode = resp;
                resultMessage = message;
                // Stays empty when the flow returns no purchase; the settle request still goes
                // out, carrying the error code and message.
                String originalJson = "";
                if(purchase != null){
                    purchase.getOrderId();
                    purchase.getPackageName();
                    purchase.getSku();
                    originalJson = purchase.getOriginalJson();
                    purchase.getPurchaseTime();
                    purchase.getPurchaseState();
                    purchase.getDeveloperPayload();
                    purchase.getToken();
                    purchase.isAutoRenewing();
                    purchase.getItemType();
                }
                String tmp = originalJson;
                originalJson = Base64.encodeToString(tmp.getBytes(), Base64.NO_WRAP);
                purchaseJson = originalJson;
                // Every finished flow is settled with the server, success or failure.
                startEndBuy();
            }
        };

        // startSetup can throw at once, for example when the store's billing service cannot be
        // bound; the exception message is compared to pick which popup to show.
        try{
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener(){
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    result.logResult();
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            });
        } catch(java.lang.Exception e){
            String message = e.getMessage();
            if(message != null && message.equals("Not allowed to bind to service Intent { act=ir.cafebazaar.pardakht.InAppBillingService.BIND pkg=com.farsitel.bazaar }")){
                AppHelper.showPopup(getBaseContext(), activity, "خطا در ارتباط با کافه بازار!", "برای خرید لطفا برنامه را حذف کرده و دوباره از کافه بازار  نصب کنید. همچنین حتما در حساب کاربری خود در برنامه بازار وارد شوید.", findViewById(R.id.svgView), null);
            } else
            {
                AppHelper.showPopup(getBaseContext(), activity, getResources().getString(R.string.bazar_failed_payment_toast), getResources().getString(R.string.bazar_download_error_message), findViewById(R.id.svgView), null);
            }
            // Hides the spinner shown by onProductSelected and returns before billingReady is set,
            // so the purchase stops here.
            hideLoading();
            return;
        }

        // Set only after setup started, so the next initBilling disposes this helper.
        billingReady = true;

    }


        /**
         * Disposes the helper, ignoring any failure, and clears the field, so code running
         * afterwards sees no helper.
         */
        @Override
    public void onDestroy(){
        super.onDestroy();
        if(billingHelper != null){
            try{
                billingHelper.dispose();
            } catch(Exception e){
            }
        }
        billingHelper = null;
    }

    /**
     * Sets the content layout before any view lookup; onCreate relies on this order. The exit and
     * buy buttons start disabled, and the coin counter shows the value that updateCoinCount
     * returns.
     */
    private void setupViews(){
        // Reset so the first initBilling does not try to dispose a helper.
        billingReady = false;
        setContentLayout(R.layout.purchase_layout);
        initMainScreen();
        setFollowerTabState(true);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
       buyButton = (LinearLayout) findViewById(R.id.buyButton);
        LinearLayout exitButton = (LinearLayout) findViewById(R.id.exitButton);
        exitButton.setEnabled(false);
        buyButton.setEnabled(false);
        TextView coinCountView = (TextView) findViewById(R.id.coinCount);
        coinCountView.setText(Integer.toString(updateCoinCount()));
    }

    /**
     * Success popup. Its first button reloads the product list; its second opens GetFollower
     * without animation and finishes this activity.
     */
    private void showPurchaseSuccess(){
        Callable continuation1 = new Callable(){
            public Void call(){
                refreshProductsOn(buyCoinBazar.this);
                return null;
            }
        };

        Callable continuation2 = new Callable()
        {
            public Void call(){
                Intent intent = new Intent(buyCoinBazar.this, GetFollower.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                return null;
            }
        };

        AppHelper.showTwoButtonPopup(
                getBaseContext(), activity,
                "خرید  موفق",
                "خرید سکه با موفقیت انجام شد.\nبا رفتن به صفحه فالوئربگیر، با استفاده از سکه\u200cها سفارش فالوور دهید.",
                findViewById(R.id.svgView),
                continuation1, continuation2, "بستن", "سفارش فالوور");
    }

    /**
     * Consumes the purchase in the store so the same consumable can be bought again. The
     * completion callback does nothing, and any exception, such as one from a null helper, is
     * ignored.
     */
    private void consumePurchase(Purchase purchase){
        try{
            billingHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener(){
                @Override
                public void onConsumeFinished(Purchase purchase, BillingResult result){
                }
            });
        } catch(Exception e){}
    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Returns an empty string for a null object or a missing key, so callers can test with isBlank
     * instead of catching.
     */
    private String getStringOrEmpty(JSONObject obj, String name){
        if (obj == null)
            return "";
        try {
            return obj.getString(name);
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * Builds the screen from the products response fields: payment type, list message, an optional
     * popup, an optional special-offer panel, and the package list. Each package row is a
     * CoinPackage of coins, prev_coins, price, id and off, and the list gets a new
     * OrderListAdapter on each load.
     */
    void onProductsLoaded(ApiRequest result){
        String daysRemained = "";
        String coins = "";
        String price = "";
        String id = "";
        String off = "";
        String msg = "";
        List<CoinPackage> products = new ArrayList<CoinPackage>();
        JSONArray array = null;
        JSONObject obj = null;
        String have_off = "";
        int len = 0;
        // paymentType is reset on every load that carries a type, and stays empty for any type
        // other than payline.
        if(result.responseFields.containsKey("type")){
            String type = (String) result.responseFields.get("type");
            paymentType = "";
            if(type.equals("payline")){
                paymentType = "payline";
            }
        }
        if(result.responseFields.containsKey("msg")){
            msg = (String) result.responseFields.get("msg");
            // ta is read only when msg is present, and is passed to the list adapter as have_off.
            have_off = (String) result.responseFields.get("ta");
        }
        // msg_f is shown as a dismissable popup before the list is built.
        if (result.responseFields.containsKey("msg_f")) {
            AppHelper.showPopupDismissable(getBaseContext(), activity, "", (String) result.responseFields.get("msg_f"), findViewById(R.id.svgView), null, true);
        }
        // Without an f field the empty panel is shown instead of the offer panel.
        if (result.responseFields.containsKey("f")) {
            infoPanel.setVisibility(View.VISIBLE);
            try{
                JSONObject jsonObject = new JSONObject((String) result.responseFields.get("f"));
                String num_coin = getStringOrEmpty(jsonObject, "coins");
                String price_1 = getStringOrEmpty(jsonObject, "price");
                String packid = getStringOrEmpty(jsonObject, "id");
                String msg_f = getStringOrEmpty(jsonObject, "msg");
                // The offer is shown only when coins, price, id and msg are all non-blank;
                // otherwise, or on bad JSON, its panel is hidden again.
                if(AppHelper.isBlank(num_coin) || AppHelper.isBlank(price_1) || AppHelper.isBlank(packid) || AppHelper.isBlank(msg_f)){
                    infoPanel.setVisibility(View.GONE);
                } else {
                ((TextView)findViewById(R.id.message_offer)).setText(msg_f);
                    double value = Double.parseDouble(price_1);
                    // #,### groups thousands and shows no fraction digits, so a price of 25000
                    // shows as 25,000.
                    NumberFormat formatter = new DecimalFormat("#,###");
                    String formattedPrice = formatter.format(value);
                ((TextView)findViewById(R.id.price_offer)).setText(formattedPrice + " تومان");
                    value = Double.parseDouble(num_coin);
                    formattedPrice = formatter.format(value);
                    ((TextView)findViewById(R.id.coins_offer)).setText(formattedPrice);
                    // Whole thousands are shortened: 25000 gives 25 followed by the thousand word,
                    // while 25500 stays 25500. Integer.parseInt needs the price to be a whole
                    // number.
                    int price_int = Integer.parseInt(price_1);
                    String priceLabel;
                    if(price_int % 1000 == 0)
                        priceLabel = Integer.toString(price_int / 1000) + " هزار";
                    else
                        priceLabel = Integer.toString(price_int);
                    // The confirmation message and the offer's coins, price and id go into a
                    // PurchaseClickListener, which asks for confirmation before calling
                    // onProductSelected.
                    String finMsg = "شما در حال خرید بسته ویژه به قیمت " + priceLabel + " تومان هستید";
                    ((Button)findViewById(R.id.buy_offer_button)).setOnClickListener(new PurchaseClickListener(this, finMsg, num_coin, price_1, packid));
                }
            }catch (JSONException e){
                infoPanel.setVisibility(View.GONE);
            }
        } else {
            emptyPanel.setVisibility(View.VISIBLE);
        }
        try{
            // A malformed products field leaves len at 0, so an empty list is still set.
            array = new JSONArray((String) result.responseFields.get("products"));
            len = array.length();
        }catch (JSONException e){
            len = 0;
        }
        for(int i = 0; i < len; i++){
            try{
                // A non-object element aborts the whole load with a toast, leaving the list
                // without an adapter.
                obj = array.getJSONObject(i);
            }catch (JSONException e){
            AppHelper.showLongToast(getResources().getString(R.string.json_error), getBaseContext());
            return;
            }
            coins = getStringOrEmpty(obj, "coins");
            // prev_coins fills the second CoinPackage argument, held here in daysRemained.
            daysRemained = getStringOrEmpty(obj, "prev_coins");
            price = getStringOrEmpty(obj, "price");
            id = getStringOrEmpty(obj, "id");
            off = getStringOrEmpty(obj, "off");

            CoinPackage productInfo = new CoinPackage(coins, daysRemained, price, id, off);
            products.add(productInfo);
        }
        ListView list = (ListView) findViewById(R.id.allProductsList);

        ListAdapter customAdapter = new OrderListAdapter(getBaseContext(), products, activity, msg, have_off);
        list.setAdapter(customAdapter);


    }

    /**
     * Start of a purchase. It stores info.note as both the instance and the static product id,
     * stores info.getAmount() as the value for begin_buy, shows the spinner, then calls
     * initBilling. The spinner stays up until the settle reply or an error hides it.
     */
    public void onProductSelected(CoinPackage info){
        productId = pendingProductId = info.note;
        showLoading();
        purchaseValue = info.getAmount();
        // lets check if this product is owned:
        initBilling();
    }

    /**
     * Runs begin_buy off the UI thread; the reply is handled in handleBuyResponse, which launches
     * the purchase flow.
     */
    private void startBeginBuyTask(){
        BuyRequestTask mAsyncTask = new BuyRequestTask(this, "begin_buy");
        mAsyncTask.execute("");
    }

    /**
     * Needs pendingRequestCode from handleBuyResponse and purchaseListener from initBilling, so it
     * only runs after both. The user id is the last argument of launchPurchaseFlow. Any exception
     * shows a popup instead of starting the flow.
     */
    private void startPurchase(){
        try{
            billingHelper.launchPurchaseFlow(this, pendingProductId,
                    pendingRequestCode, purchaseListener, AppHelper.getUserId(getBaseContext()));
        } catch (Exception e){
            AppHelper.showPopup(getBaseContext(), activity, "خطا در پرداخت درون برنامه ای",
                    "متاسفانه در مراحل پرداخت درون برنامه ای خطایی رخ داده است. اگر پرداخت با موفقیت انجام شده باشد کافه بازار ایمیل تایید خرید را برای شما فرستاده است. لطفا ایمیل تایید خرید به همراه یوزر اینستاگرام خود را برای ما بفرستید تا تعداد سکه های خریداری شده به حساب شما اضافه شود.",
                    findViewById(R.id.svgView), null);
        }
    }

    /**
     * Runs the settle request off the UI thread; the reply goes to handleSettleResponse.
     */
    void startEndBuy(){
        BuyRequestTask mAsyncTask = new BuyRequestTask(this, "end_buy");
        mAsyncTask.execute("");
    }

    /**
     * Shows the coin count stored through AppHelper, which handleSettleResponse sets just before
     * calling this.
     */
    public void refreshCoinBalance(){
        int coins = AppHelper.getCoinsNum(getBaseContext());
        TextView coinCountView = (TextView) findViewById(R.id.coinCount);
        coinCountView.setText(Integer.toString(coins));
    }

    /**
     * Resets the screen to its loading state and clears the list, then fetches products again. The
     * callback hides the spinner and rebuilds the screen through onProductsLoaded.
     */
    private void refreshProducts(){
        infoPanel.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyPanel.setVisibility(View.GONE);
        ListView list = (ListView) findViewById(R.id.allProductsList);
        list.setAdapter(null);
        final ApiRequest request = ApiRequests.newProductsRequest(getBaseContext());
        request.setCallback(new Callable(){
            public Void call(){
                hideLoadingOn(buyCoinBazar.this);
                onProductsLoaded(request);
                return null;
            }
        });
        request.start();
    }

    /**
     * Blocking GET to users/buy.php with type buy, the access code, product id and value; it must
     * run off the UI thread, as BuyRequestTask does. It returns the body with its lines joined
     * without breaks, or an empty string on a non-200 status or any exception; handleResponse then
     * reports that as a parsing error.
     */
    public String requestBeginBuy(){
        StringBuilder builder = new StringBuilder();
        DefaultHttpClient client = AppHelper.createHttpClient(getBaseContext());
        String access_code = AppHelper.getAccessCode(getBaseContext());
        Map<String, String> args = new HashMap<String, String>();
        args.put("access", access_code);
        args.put("type", "buy");
        args.put("pid", productId);
        args.put("value", Integer.toString(purchaseValue));

        String tmp = AppHelper.buildQueryString(args, true);
        String path = "users/buy.php?" + tmp;
        String url = AppConfig.getBaseUrl() + path;
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                Log.e("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        return builder.toString();
    }

    /**
     * Blocking GET to users/buy.php with type settle, carrying the activity request code, the
     * billing error code and message, and the Base64 purchase JSON. Its return value and failure
     * handling match requestBeginBuy.
     */
    public String requestEndBuy(){
        StringBuilder builder = new StringBuilder();
        DefaultHttpClient client = AppHelper.createHttpClient(getBaseContext());
        String access_code = AppHelper.getAccessCode(getBaseContext());
        Map<String, String> args = new HashMap<String, String>();
        args.put("access", access_code);
        args.put("type", "settle");
        args.put("req_code", Integer.toString(activityRequestCode));
        args.put("error_code", Integer.toString(errorCode));
        args.put("result_msg", resultMessage);
        args.put("json", purchaseJson);


        String tmp = AppHelper.buildQueryString(args, true);
        String path = "users/buy.php?" + tmp;
        String url = AppConfig.getBaseUrl() + path;
        // Every space still in the URL, for example one in a result message, is replaced with an
        // underscore.
        url = url.replace(' ', '_');
        HttpGet httpGet = new HttpGet(url);
        try{
            // The device ANDROID_ID goes in the hdi header; if reading it fails, the request is
            // sent without the header.
            httpGet.setHeader("hdi", Secure.getString(this.getContentResolver(),
                    Secure.ANDROID_ID));
        }catch (Throwable t){}

        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } else {
                Log.e("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        return builder.toString();
    }

    /**
     * Runs one server call per instance, chosen by taskType. doInBackground makes the request on a
     * worker thread, and onPostExecute parses the reply on the UI thread and dispatches on its
     * type field. An AsyncTask executes only once, so each step creates a new task.
     */
    private class BuyRequestTask extends AsyncTask<String, String, String> {
        buyCoinBazar activity;
        String taskType;

        public BuyRequestTask(buyCoinBazar activity, String taskType) {
            this.activity = activity;
            this.taskType = taskType;
        }

        /**
         * Consumes purchaseData, which after a finished flow is that flow's purchase; does nothing
         * when it is null.
         */
        public void consumeStoredPurchase(){
            if(purchaseData != null)
                consumePurchaseOn(buyCoinBazar.this, purchaseData);
        }

        /**
         * Any other taskType returns an empty string, which handleResponse reports as a parsing
         * error.
         */
        protected String requestInBackground(String... uri) {
            String responseStr = "";
            if (taskType.equals("begin_buy")) {
                responseStr = requestBeginBuy();
            } else if (taskType == "end_buy") {
                responseStr = requestEndBuy();
            }
            return responseStr;
        }

        /**
         * Like getStringOrEmpty, but falls back to the text error, so a missing error field never
         * matches duplicate.
         */
        private String getStringOrError(JSONObject obj, String name){
            if (obj == null)
                return "error";
            try {
                return obj.getString(name);
            } catch (JSONException e) {
                return "error";
            }
        }

        /**
         * A begin_buy reply must carry req_code; a null reply or a missing code shows a toast and
         * hides the spinner. On success the spinner stays visible through the purchase flow.
         */
        private void handleBuyResponse(JSONObject responseData){
            String requestCode = "";
            if (responseData == null){
                AppHelper.showLongToast(getResources().getString(R.string.toast_access_error), getBaseContext());
                hideLoadingOn(buyCoinBazar.this);
                return;
            }
            try {
                requestCode = responseData.getString("req_code");
            }catch (JSONException e){
                AppHelper.showLongToast(getResources().getString(R.string.toast_access_error), getBaseContext());
                hideLoadingOn(buyCoinBazar.this);
                return;
            }
            // Integer.parseInt requires req_code to be an integer. The code becomes the request
            // code of launchPurchaseFlow and later comes back as activityRequestCode.
            pendingRequestCode = Integer.parseInt(requestCode);
            startPurchaseOn(this.activity);
        }

        /**
         * Handles the server's settle reply, which must carry cc (the coin count) and payed. payed
         * 1 consumes the purchase and shows success. Otherwise an error of duplicate consumes the
         * purchase and stops without updating coins, and a state of -1 shows the failure popup.
         * Every path that reaches the end stores and shows cc as the coin count.
         */
        private void handleSettleResponse(JSONObject responseData){
            // Hidden first, so the spinner goes away on every exit path below.
            hideLoadingOn(buyCoinBazar.this);
            String coins = "";
            if (responseData == null){
                AppHelper.showLongToast(getResources().getString(R.string.toast_access_error), getBaseContext());
                return;
            }
            try {
                coins = responseData.getString("cc");
            }catch (JSONException e){
                AppHelper.showLongToast(getResources().getString(R.string.toast_access_error), getBaseContext());
                return;
            }
            String error = "";
            try {
                error = responseData.getString("payed");
            }catch (JSONException e){
                AppHelper.showLongToast(getResources().getString(R.string.toast_access_error), getBaseContext());
                return;
            }
            if(error.equals("1")){
                consumeStoredPurchase();
                showPurchaseSuccessOn(buyCoinBazar.this);
            }else{
                String errCode = getStringOrError(responseData, "error");
                // The purchase is consumed, so the user can retry the same product, but the coin
                // count is left unchanged.
                if(errCode.equals("duplicate")){
                            AppHelper.showLongToast("لطفا مجددا سعی کنید", getBaseContext());
                            consumeStoredPurchase();
                            return;

                }
                String state = "";
                try {
                    // Any other state skips the popup but still falls through to the coin update.
                    state = responseData.getString("state");
                } catch (JSONException e) {
                    AppHelper.showLongToast(getResources().getString(R.string.toast_access_error), getBaseContext());
                    return;
                }
                if(state.equals("-1")){
                    AppHelper.showPopup(
                    getBaseContext(), buyCoinBazar.this.activity,
                            "خرید ناموفق",
                              "درخواست شما موفقیت آمیز نبود. در صورت کسر وجه از حساب شما، مبلغ پرداختی در 48 ساعت آینده به حساب شما باز خواهد گشت.درصورت بازنگشتن مبلغ پرداختی لطفا با ما تماس بگیرید.",
                            buyCoinBazar.this.activity.findViewById(R.id.mainLayout), null);
                }
            }
            // Integer.parseInt requires cc to be an integer. The count is stored first, then
            // updateCoinCount and refreshCoinBalance redraw the counter.
            AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt(coins));
            updateCoinCount();
            refreshCoinBalance();
        }

        /**
         * Every reply must parse as JSON and carry a result field; a failure shows a toast and
         * hides the spinner.
         */
        protected void handleResponse(String responseStr) {
            JSONObject responseData;
            try{
                responseData = new JSONObject(responseStr);
            } catch (JSONException e){
                AppHelper.showLongToast(getResources().getString(R.string.response_parsing_error), getBaseContext());
                hideLoadingOn(buyCoinBazar.this);
                return;
            }
            String result = "";
            try{
                result = responseData.getString("result");
            } catch(JSONException e){
                AppHelper.showLongToast(getResources().getString(R.string.json_error), getBaseContext());
                hideLoadingOn(buyCoinBazar.this);
                return;
            }
            // result 0 shows a help popup whose first button opens HelpWebView with the post/pays
            // value, and then ends the purchase by hiding the spinner.
            if(result.equals("0")){
                Callable ok_callable = new Callable(){
                    public Void call(){
                        Intent intent = new Intent(buyCoinBazar.this, HelpWebView.class);
                        intent.putExtra("login", "post/pays");
                        buyCoinBazar.this.activity.startActivity(intent);
                        return null;
                    }
                };
                AppHelper.showTwoButtonPopup(
                        getBaseContext(), buyCoinBazar.this.activity, "",
                        "مشکلی رخ داده است. اگر از حساب شما پول کسر شده است لطفا دوباره روي بسته خريداري شده کليک کنيد، اگر سکه\u200cها اضافه نشد راهنما را مطالعه کنید.",
                        buyCoinBazar.this.activity.findViewById(R.id.svgView), ok_callable, null, "راهنما", "بستن");
                hideLoadingOn(buyCoinBazar.this);
                return;

            }
            String type = "";
            try{
                type = responseData.getString("type");
            } catch(JSONException e){
                AppHelper.showLongToast(getResources().getString(R.string.json_error), getBaseContext());
                hideLoadingOn(buyCoinBazar.this);
                return;
            }
            // Any type other than buy or settle is ignored, leaving the spinner as it is.
            if(type.equals("buy")){
                handleBuyResponse(responseData);
            } else if(type.equals("settle")){
                handleSettleResponse(responseData);
            }
        }

        /**
         * Runs on the worker thread; only the network call happens here.
         */
        @Override
        protected String doInBackground(String... uri) {
            return requestInBackground(uri);
        }

        /**
         * Runs on the UI thread, so the handlers can touch views.
         */
        @Override
        protected void onPostExecute(String responseStr) {
            handleResponse(responseStr);
        }
    }

    /**
     * setupViews must come first, because it sets the layout that the later findViewById calls
     * read. activity is assigned before any callback can use it. A VIEW intent carries a payment
     * result in its query parameters and is handled before the product request starts; the
     * products then load in the background.
     */
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setupViews();
        LinearLayout cancelTab = (LinearLayout) findViewById(R.id.cancelTab);
        cancelTab.setVisibility(View.GONE);
        infoPanel = (LinearLayout) findViewById(R.id.infoPanel);
        emptyPanel = (LinearLayout) findViewById(R.id.emptyPanel);
        infoPanel.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        emptyPanel.setVisibility(View.GONE);
        activity = this;
        purchaseData = null;
        // Views that get the shared typeface through applyTypeface.
        int elements[] = {R.id.coinCount, R.id.coinsLabel, R.id.buy_offer_button, R.id.coins_offer, R.id.message_offer, R.id.price_offer, R.id.require_t, R.id.days_remained_t};
        applyTypeface(elements);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bhoma0.ttf");
        ((TextView)findViewById(R.id.invite_f_text)).setTypeface(tf);
        ((TextView)findViewById(R.id.invite_m_text)).setTypeface(tf);
        // The log button opens LogBuyCoin and finishes this activity, with no transition
        // animation.
        LinearLayout logButton = (LinearLayout) findViewById(R.id.logButton);
        logButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(buyCoinBazar.this, LogBuyCoin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                activity.overridePendingTransition(0,0);
            }
        });
        disableView(R.id.buyCoinsButton);
        settleAttempted = false;
        final ApiRequest request = ApiRequests.newProductsRequest(getBaseContext());
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)){
            handleDeepLink(intent.getData());
        }
        request.setCallback(new Callable(){
            public Void call(){
                hideLoadingOn(buyCoinBazar.this);
                onProductsLoaded(request);
                return null;
            }
        });
        request.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key handling is left to the base class with the backEnable argument.
        return super.handleBackKey(keyCode, event, "backEnable");
    }


    /**
     * Reads payed and cc from the link, and a blank payed counts as 0. A non-blank cc is stored
     * and shown as the coin count, so Integer.parseInt requires it to be an integer. payed 1 shows
     * the success popup; any other value shows a failure popup whose button finishes this activity
     * and opens GetCoins.
     */
    private void handleDeepLink(Uri data){
        String isSuccess = data.getQueryParameter("payed");
        if(AppHelper.isBlank(isSuccess))
            isSuccess = "0";
        String coinNumber = data.getQueryParameter("cc");
        if(!AppHelper.isBlank(coinNumber)) {
            AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt(coinNumber));
            updateCoinCount();
            ((TextView) findViewById(R.id.coinCount)).setText(coinNumber);
        }
        if(isSuccess.equals("1")) {
            showPurchaseSuccess();
        }
        else {

            Callable continuation1 = new Callable()
            {
                public Void call(){
                    activity.finish();
                    Intent intent = new Intent(buyCoinBazar.this, GetCoins.class);
                    startActivity(intent);
                    return null;
                }
            };

            AppHelper.showPopup(
                    getBaseContext(), this,
                    "تراکنش ناموفق",
                    "پرداخت موفقیت آمیز نبود.\nاگر وجه از حساب شما کسر شده است طی 24 ساعت آینده وچه پرداختی به حساب شما باز خواهد گشت.",
                    findViewById(R.id.svgView), continuation1);
        }

    }

}
