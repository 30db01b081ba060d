/*
 * Activity that lists coin packages fetched from the server and runs an in-app purchase for the
 * one the user picks. Products load through an ApiRequest whose callback calls bindProducts.
 * Picking a package calls onProductSelected, which sets up a BillingHelper and, after its
 * inventory query, runs a begin_buy PurchaseTask. The server's reply supplies the request code for
 * launchPurchaseFlow. The purchase result, or onActivityResult, then triggers an end_buy
 * PurchaseTask that settles the purchase and updates the stored coin count. State passes between
 * these steps through instance fields, plus the static selectedProductId and requestCode shared by
 * all instances.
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
import app.order.ViewIds;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingHelper;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;

import report.adapter.CoinBuyAdapter;

public class buyCoinMyket extends FollowerBaseActivity{
	/**
	 * Self reference set in onCreate. It is passed as the owning activity to popups, to the
	 * product adapter and to PayClickListener.
	 */
	buyCoinMyket consumePurchaseFor;
	BillingHelper.InventoryListener inventoryListener;
	BillingHelper billingHelper;
	BillingHelper.PurchaseFinishedListener purchaseListener;
	private LinearLayout buttonLayout;
	LinearLayout loadingLayout;
	/**
	 * Static, so shared by every instance. It is set in onProductSelected and used for the
	 * inventory lookup and for launchPurchaseFlow.
	 */
	static String selectedProductId = "";
	String productId = "";
	int coinValue = 0;
	boolean purchased = false;
	String purchaseJson;
	Purchase purchaseInfo;
	/**
	 * Request code received by the last onActivityResult; it is sent as req_code in the settle
	 * request.
	 */
	int lastRequestCode;
	/**
	 * Static. It is set from the server's req_code in handleBuyResponse and passed to
	 * launchPurchaseFlow; the purchase listener's local of the same name does not touch it.
	 */
	static int requestCode;
	/**
	 * errorCode, resultMessage and purchaseJson are filled by the purchase listener or by
	 * onActivityResult, and requestSettlePayload reads them.
	 */
	int errorCode;
	String resultMessage;
	LinearLayout emptyLayout;
	LinearLayout paymentLayout;
	/**
	 * True only after startSetup returned without throwing. It tells the next setupBilling call to
	 * dispose the previous helper first.
	 */
	Boolean billingReady = false;
	String paymentType ="";  //(empty or payline)
	
	Boolean purchaseFlag = false;
	
	/**
	 * Starts an asynchronous consume of the purchase. The finish listener does nothing, and any
	 * exception from the call is dropped, so callers get no outcome.
	 */
	private void consumePurchase(Purchase info)
	{
		try
		{
			billingHelper.consumeAsync(info, new BillingHelper.ConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase,
						BillingResult result) {
				}
			});
		}
		catch(Exception e)
		{
		}
	}
	
	private void showPurchaseSuccess()
	{
		// The popup's close button reloads the product list. Its second button opens GetFollower
		// and finishes this activity.
		Callable<Void> reload2Function = new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				reloadProducts();
				return null;
			}
		};
		
		Callable<Void> gotoFollowerFunction = new Callable<Void>() {
			
			@Override
			public Void call() throws Exception {
				Intent intent = new Intent(buyCoinMyket.this, GetFollower.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				startActivity(intent);
				finish();
				return null;
			}

		};
		
    	AppHelper.showTwoButtonPopup(
        		getBaseContext(),
        		consumePurchaseFor,
        		"خرید  موفق",
        		"خرید سکه با موفقیت انجام شد.\n"
        		+"با رفتن به صفحه فالوئربگیر، با استفاده از سکه\u200cها سفارش فالوور دهید.",
        		
        		findViewById(app.order.ViewIds.rootView),
        		reload2Function,
        		gotoFollowerFunction,
        		"بستن",
        		"سفارش فالوور");
	}
	
	private void showLoading()
	{
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading()
	{
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Returns "" when json is null or the key is missing or not convertible. Callers therefore
	 * test the value with AppHelper.isBlank instead of catching exceptions.
	 */
	private String optJsonString(JSONObject json, String key)
	{
		if(json == null)
			return "";
		try{
			return json.getString(key);
		}
		catch(JSONException e)
		{
		}
		return "";
	}
	
	private void initBuyScreen()
	{
		// Starts false, so the first setupBilling creates a helper without disposing an old one.
		billingReady = false;
		setContentLayout(app.order.LayoutIds.buyCoinLayout);
		initMainScreen();
		setFollowerTabState(true);
		loadingLayout = (LinearLayout)findViewById(app.order.ViewIds.loadingLayout);
		
		buttonLayout = (LinearLayout)findViewById(app.order.ViewIds.buttonLayout);
		
		LinearLayout disabledLayout = (LinearLayout)findViewById(app.order.ViewIds.disabledLayout);
		disabledLayout.setEnabled(false);
		buttonLayout.setEnabled(false);
		
		TextView coinCountTextEdit = (TextView) findViewById(app.order.ViewIds.coinCountView);

		// Shows the count returned by updateCoinCount, which comes from FollowerBaseActivity.
		coinCountTextEdit.setText(Integer.toString(updateCoinCount()));
		

	}
	
	/**
	 * Runs the same load as onCreate, but first hides the payment and empty layouts and clears the
	 * adapter. The list stays empty until the callback's bindProducts rebuilds it from the new
	 * reply.
	 */
	private void reloadProducts()
	{
		paymentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		
		final ListView productList = ((ListView) findViewById(app.order.ViewIds.productList));
		productList.setAdapter(null);
		final ApiRequest request = ApiRequests.newProductsRequest(getBaseContext());

		request.setCallback(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				hideLoading();
				bindProducts(request);
				return null;
			}
		});
		request.start();
	}
	
	/**
	 * Needs requestCode from the begin_buy reply and a helper from setupBilling. The user id from
	 * AppHelper goes as the last argument. The result arrives later through onActivityResult and
	 * purchaseListener.
	 */
	private void launchPurchaseFor()
	{
		try
		{
				billingHelper.launchPurchaseFlow(buyCoinMyket.this, selectedProductId, requestCode,
						purchaseListener, AppHelper.getUserId(getBaseContext()));
			
		}
		catch(Exception e)
		{
			AppHelper.showPopup(
					getBaseContext(),
					consumePurchaseFor,
					"خطا در پرداخت درون برنامه ای",
					"متاسفانه در مراحل پرداخت درون برنامه ای خطایی رخ داده است. اگر پرداخت با موفقیت انجام شده باشد کافه بازار ایمیل تایید خرید را برای شما فرستاده است. لطفا ایمیل تایید خرید به همراه یوزر اینستاگرام خود را برای ما بفرستید تا تعداد سکه های خریداری شده به حساب شما اضافه شود.",
					findViewById(app.order.ViewIds.rootView),
					null);
		}
	}
	
	/**
	 * Handles a VIEW intent's data. A "cc" query parameter overwrites the stored coin count and
	 * the label. A "payed" value of "1" shows the success popup; any other value, with a missing
	 * one read as "0", shows a failure popup. For example, payed=1&cc=120 stores 120 and shows
	 * success.
	 */
	private void handleUriResult(Uri uri)
	{
		String payed = uri.getQueryParameter("payed");
		if(AppHelper.isBlank(payed))
			payed = "0";
		
        String coinsNum = uri.getQueryParameter("cc");
        if(!AppHelper.isBlank(coinsNum))
        {
        	int numVal = Integer.parseInt(coinsNum);
        	AppHelper.setCoinsNum(getBaseContext(), numVal);
        	updateCoinCount();
    		TextView coinCountTextEdit = (TextView) findViewById(app.order.ViewIds.coinCountView);
    		coinCountTextEdit.setText(coinsNum);
        }
       
        if(payed.equals("1"))
        {
        	showPurchaseSuccess();
        }
        else
        {
        	// The failure popup's button opens GetCoins and finishes this activity.
        	Callable<Void> gotoCoinPageFunction = new Callable<Void>() {
				
				@Override
				public Void call() throws Exception {
					startActivity(new Intent(buyCoinMyket.this, GetCoins.class));
					consumePurchaseFor.finish();
					return null;
				}
			};
			
			AppHelper.showPopup(
					getBaseContext(),
					this,
					"تراکنش ناموفق",
					"پرداخت موفقیت آمیز نبود.\n"
					+ "اگر وجه از حساب شما کسر شده است طی 24 ساعت آینده وچه پرداختی به حساب شما باز خواهد گشت.",
					findViewById(app.order.ViewIds.rootView),
					gotoCoinPageFunction);
        }
	}
	

	/**
	 * Each call builds a fresh helper and both listeners. Setup then queries inventory, the
	 * inventory listener starts begin_buy, and purchaseListener starts end_buy after
	 * launchPurchaseFor. Must run after onProductSelected has set selectedProductId and coinValue.
	 */
	private void setupBilling()
	{
		if(billingReady)
		{
			if(billingHelper != null)
			{
				billingHelper.dispose();
			}
			billingHelper = null;
		}
		String billingPublic = "YOUR_MYKET_BILLING_PUBLIC_KEY";
		
		
		//set myket public key
		billingHelper = new BillingHelper(buyCoinMyket.this, billingPublic);

		inventoryListener = new BillingHelper.InventoryListener() {
			
			@Override
			public void onQueryInventoryFinished(BillingResult result,
					Inventory inventory) {
				
				// Both branches go on to begin_buy. A successful query clears any stored purchase;
				// otherwise the purchase flag and info for selectedProductId are read from the
				// inventory.
				if(result.isSuccess())
				{//start a new purchase
					purchased = false;
					purchaseInfo = null;
					startBeginBuy();
				}
				else
				{//old purchase
					purchased = inventory.hasPurchase(selectedProductId);
					purchaseInfo = inventory.getPurchase(selectedProductId);
				
					startBeginBuy();
				}
				
			}
		};
		
		purchaseListener = new BillingHelper.PurchaseFinishedListener() {
			
			@Override
			public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
				// Stored so that a settle reply with payed "1" or "duplicate" can consume it.
				purchaseInfo = purchase;
				String originalJson = "";
				String requestMessaage = result.getMessage();
				// This local shadows the static requestCode, so the server-provided code is left
				// as it was; the response code goes into errorCode.
				int requestCode = result.getResponse();
				errorCode = requestCode;
				resultMessage = requestMessaage;
				
				if(purchase != null)
				{
					purchase.getOrderId();
					purchase.getPackageName();
					purchase.getProductId();
					originalJson = purchase.getOriginalJson();
					purchase.getPurchaseTime();
					purchase.getPurchaseState();
					purchase.getDeveloperPayload();
					purchase.getToken();
					purchase.getSignature();
					purchase.isAutoRenewing();
				}

				// The original JSON, or "" when purchase is null, is Base64-encoded without line
				// breaks so it can travel as the json query parameter of the settle request.
				String strJsonForTrackingChange = Base64.encodeToString(originalJson.getBytes(), Base64.NO_WRAP);
				purchaseJson =  strJsonForTrackingChange;
				
				startEndBuy();

				
			}
		};
		try {
		// The setup callback queries inventory whatever the setup result is.
		billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {

			@Override
			public void onIabSetupFinished(BillingResult result) {
				result.isFailure();
				
				billingHelper.queryInventoryAsync(inventoryListener);
			}
		});
		}
		catch(Exception e)
		{
			// On an exception the popup is shown, loading is hidden and the method returns before
			// billingReady is set, so no purchase starts.
			e.getMessage();
			AppHelper.showPopup(
					getBaseContext(),
					consumePurchaseFor,
					getResources().getString(app.order.StringIds.setupErrorTitle),
					getResources().getString(app.order.StringIds.setupErrorMessage),
					findViewById(app.order.ViewIds.rootView),
					null);
			hideLoading();
			return;
		}
		
		billingReady = true;

	}
	
	/**
	 * Reads the product reply's responseFields. The optional keys are "type", "msg" with "ta",
	 * "msg_f", and "f" for a featured package; "products" holds the package list. The list is
	 * bound to a CoinBuyAdapter whose owner is this activity.
	 */
	void bindProducts(ApiRequest request)
	{
		final List<CoinPackage> packages = new ArrayList<CoinPackage>();
		
		if(request.responseFields.containsKey("type"))
		{
			String f = (String) request.responseFields.get("type");
			// Any type other than "payline" leaves paymentType empty.
			paymentType ="";
			if(f.equals("payline"))
			{
				paymentType = "payline";
			}
		}
		
		String payDesc = "";
		String payDescRight = "";
		// "ta" is read only when "msg" is present. Both texts go to the adapter.
		if( request.responseFields.containsKey("msg") )
		{
			payDesc = (String) request.responseFields.get("msg");
			payDescRight = (String) request.responseFields.get("ta");
		}
		
		if(request.responseFields.containsKey("msg_f"))
		{
			AppHelper.showPopupDismissable(
					getBaseContext(),
					consumePurchaseFor,
					"",
					(String) request.responseFields.get("msg_f"),
					findViewById(app.order.ViewIds.rootView),
					(Callable<Void>)null,
					true);
		}
		
		// "f" is a JSON object for a featured package. The payment layout is hidden again if any
		// of coins, price, id or msg is blank, or if the JSON does not parse. When "f" is absent,
		// the empty layout is shown instead.
		if(request.responseFields.containsKey("f"))
		{
			paymentLayout.setVisibility(View.VISIBLE);
			try{
				JSONObject json = new JSONObject((String) request.responseFields.get("f"));
				String coins = optJsonString(json, "coins");
				String price = optJsonString(json, "price");
				String productId = optJsonString(json, "id");
				String text = optJsonString(json, "msg");
				if(AppHelper.isBlank(coins) ||
					AppHelper.isBlank(price) ||
					AppHelper.isBlank(productId) ||
					AppHelper.isBlank(text))
				{
					paymentLayout.setVisibility(View.GONE);
				}
				else
				{
					TextView messageText = (TextView) findViewById(app.order.ViewIds.messageText);
					messageText.setText(text);
					
					// The price is shown with thousands grouping, e.g. "25000" becomes "25,000"
					// followed by the currency word. The coin count is grouped the same way.
					double coinsAmount = Double.parseDouble(price);
			    	NumberFormat numberformatter = new DecimalFormat("#,###");

					TextView priceText = (TextView) findViewById(app.order.ViewIds.priceText);
					priceText.setText(numberformatter.format(coinsAmount) + " تومان");
	
					coinsAmount = Double.parseDouble(coins);
					TextView coinsText = (TextView) findViewById(app.order.ViewIds.coinsText);
					coinsText.setText(numberformatter.format(coinsAmount));
					
					// A price in whole thousands is shortened for the confirm text. For example,
					// 25000 becomes "25" followed by the thousands word, while 12500 stays
					// "12500".
					int valeToInt = Integer.parseInt(price);
					String realPrice;
					if(valeToInt % 1000 == 0)
					{
						realPrice = Integer.toString(valeToInt/1000);
						realPrice += " هزار";
					}
					else
					{
						realPrice = Integer.toString(valeToInt);
					}
					String desc = "شما در حال خرید بسته ویژه به قیمت "+ realPrice + " تومان هستید";

					
					Button buyButton = (Button) findViewById(app.order.ViewIds.buyButton); 
					PayClickListener  payListener = new PayClickListener(
							buyCoinMyket.this, desc, coins, price, productId);
					
					buyButton.setOnClickListener(payListener);
				}
			}catch(JSONException e)
			{
				paymentLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			emptyLayout.setVisibility(View.VISIBLE);
		}

		
		// If "products" does not parse as a JSON array, nb stays 0 and an empty adapter is still
		// set.
		String packagesJson = (String)request.responseFields.get("products");
		int nb = 0;
		JSONArray jsonPackages = null;
		try {
			jsonPackages = new JSONArray(packagesJson);
			nb = jsonPackages.length();
		} catch(JSONException e) {
			nb = 0;
		}
		
		for(int i = 0; i < nb; ++i)
		{
			JSONObject json;
			try {
				json = jsonPackages.getJSONObject(i);
			} catch(JSONException e) {
				// An element that is not an object stops binding with a toast, so no adapter is
				// set on this pass.
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.missingFieldError), getBaseContext());
				return;
			}
			
			String coins = optJsonString(json, "coins");
			String prevCoins = optJsonString(json, "prev_coins");
			String price = optJsonString(json, "price");
			String productId = optJsonString(json, "id");
			String off = optJsonString(json, "off");
			packages.add(new CoinPackage(coins, prevCoins, price, productId, off));
		}
		
		ListView view = (ListView) findViewById(app.order.ViewIds.productList);
    	view.setAdapter(new CoinBuyAdapter( getBaseContext(), packages, consumePurchaseFor, payDesc, payDescRight));
		

	}
	
	/**
	 * The package's note field is used as the product id. Loading stays visible until a begin_buy
	 * failure or the settle reply hides it.
	 */
	public void onProductSelected(CoinPackage product)
	{
			selectedProductId = product.note;
			productId = selectedProductId;
			
			showLoading();
			coinValue= product.getAmount();
			setupBilling();
	}
	
	/**
	 * begin_buy asks the server for a request code before the purchase flow starts.
	 */
	void startBeginBuy()
	{
		(new PurchaseTask(this, "begin_buy")).execute(new String[]{""});
	}
	
	/**
	 * end_buy reports the purchase outcome to the server for settlement.
	 */
	void startEndBuy()
	{
		(new PurchaseTask(this, "end_buy")).execute(new String[]{""});
	}
	
	/**
	 * Sends a GET to users/buy.php with type=buy, the product id and coinValue. It returns the
	 * body lines joined with no separators. On a non-200 status or an exception it returns "",
	 * which handleResult reports as invalid JSON.
	 */
	public String requestBuyPayload() {
	    InputStream is = null;
	    StringBuilder sb = new StringBuilder();
	    DefaultHttpClient httpClient = AppHelper.createHttpClient(getBaseContext());
	    String accessCode = AppHelper.getAccessCode(getBaseContext());

		Map<String, String> data = new HashMap<String, String>();
		data.put("access", accessCode);
		data.put("type", "buy");
		data.put("pid", this.productId);
		data.put("value", Integer.toString(coinValue));
		data.put("market", "eihrmyketvnpw");
		String query = AppHelper.buildQueryString(data, true);
	    
		String baseUrl = AppConfig.getBaseUrl();
		String fullUrl = baseUrl + "users/buy.php?" + query;

	    HttpGet httpGet = new HttpGet(fullUrl);
	    
	    try {
	        HttpResponse response = httpClient.execute(httpGet);
	        int code = response.getStatusLine().getStatusCode();
	        if(code != 200)
	        {
	            Log.e("JSON", "Failed to download file");
	        }
	        else
	        {
	            HttpEntity entity = response.getEntity(); 
	            is = entity.getContent();

	            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	            String line;

	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	        }
	    }
	    catch (Exception e) {
	        Log.e("exception", e.toString());
	    }

		return sb.toString();
	}
	
	/**
	 * Sends the settle request with lastRequestCode, errorCode, resultMessage and the Base64
	 * purchaseJson, in the same GET-and-read pattern as requestBuyPayload.
	 */
	public String requestSettlePayload() {
	    InputStream is = null;
	    StringBuilder sb = new StringBuilder();
	    DefaultHttpClient httpClient = AppHelper.createHttpClient(getBaseContext());
	    String accessCode = AppHelper.getAccessCode(getBaseContext());
    	
		Map<String, String> data = new HashMap<String, String>();
		data.put("access", accessCode);
		data.put("type", "settle");
		data.put("req_code", Integer.toString(lastRequestCode));
		data.put("error_code", Integer.toString(errorCode));
		data.put("result_msg", resultMessage);
		data.put("json", purchaseJson);
		data.put("market", "eihrmyketvnpw");
		
		String query = AppHelper.buildQueryString(data, true);
		String baseUrl = AppConfig.getBaseUrl();

		String fullUrl = baseUrl + "users/buy.php?" + query;
		// Any space left in the built URL is turned into an underscore before the request.
		fullUrl = fullUrl.replace(' ', '_');
	    HttpGet httpGet = new HttpGet(fullUrl);
	    try {
	    	// The ANDROID_ID goes in an "hdi" header. If reading it fails, the request is sent
	    	// without the header.
	    	String android_id = Secure.getString(getContentResolver(),Secure.ANDROID_ID); 
	    	httpGet.setHeader("hdi", android_id);
	    } catch (Throwable t) {}
	    try {
	        HttpResponse response = httpClient.execute(httpGet);
	        int code = response.getStatusLine().getStatusCode();
	        if(code != 200)
	        {
	            Log.e("JSON", "Failed to download file");
	        }
	        else
	        {
	            HttpEntity entity = response.getEntity(); 
	            is = entity.getContent();

	            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	            String line;

	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	        }
	    }
	    catch (Exception e) {
	        Log.e("exception", e.toString());
	    }

		return sb.toString();
	}
	

	
	/**
	 * doInBackground fetches the reply for the action off the UI thread. onPostExecute parses it
	 * on the UI thread and dispatches on the reply's "type".
	 */
	private class PurchaseTask extends AsyncTask {
		buyCoinMyket owner;
		String action;
		
		public PurchaseTask(buyCoinMyket owner, String action)
		{
			super();
			this.owner = owner;
			this.action = action;
		}
		
		/**
		 * Like optJsonString, but yields "error" instead of "" for a null object or a missing key.
		 */
		private String optStringOrError(JSONObject json, String key)
		{
			if(json == null)
				return "error";
			try{
				return json.getString(key);
			}
			catch(JSONException e)
			{
			}
			return "error";
		}
		
		/**
		 * On success this leaves the loading view visible; handleSettleResponse hides it when the
		 * settle reply arrives. A missing req_code stops the flow with a toast.
		 */
		private void handleBuyResponse(JSONObject json)
		{
			if(json == null)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.genericError), getBaseContext());
				hideLoading();
				return;
			}
			
			String reqCode;
			try{
				reqCode = json.getString("req_code");
			}catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.genericError), getBaseContext());
				hideLoading();
				return;
			}
			
			requestCode = Integer.parseInt(reqCode);
			owner.launchPurchaseFor();
		}
		
		/**
		 * Requires "cc" and "payed". With payed "1" it consumes the purchase and shows success.
		 * With error "duplicate" it consumes and returns without updating coins. Otherwise it
		 * requires "state", and "-1" shows a failure popup. Every path that gets past these checks
		 * ends by storing cc as the coin count.
		 */
		private void handleSettleResponse(JSONObject json)
		{
			hideLoading();
			if(json == null)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.genericError), getBaseContext());
				return;
			}
			
			String newCoinCount;
			try{
				newCoinCount = json.getString("cc");
			}
			catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.genericError), getBaseContext());
				return;
			}
			
			String payed;
			try{
				payed = json.getString("payed");
			}
			catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.genericError), getBaseContext());
				return;
			}
			
			if(payed.equals("1"))
			{
				consumeCurrentPurchase();
				showPurchaseSuccess();
				
			}
			else
			{
				String errorMessage = optStringOrError(json, "error");
				
				if(errorMessage.equals("duplicate"))
				{
					AppHelper.showLongToast("لطفا مجددا سعی کنید", getBaseContext());
					consumeCurrentPurchase();
					return;
				}
				
				String state;
				try{
					state = json.getString("state");
				}
				catch(JSONException e)
				{
					AppHelper.showLongToast(getResources().getString(app.order.StringIds.genericError), getBaseContext());
					return;
				}
				
				if(state.equals("-1"))
				{
					AppHelper.showPopup(
							getBaseContext(),
							consumePurchaseFor,
							"خرید ناموفق",
							"درخواست شما موفقیت آمیز نبود. در صورت کسر وجه از حساب شما، مبلغ پرداختی در 48 ساعت آینده به حساب شما باز خواهد گشت."
							+"درصورت بازنگشتن مبلغ پرداختی لطفا با ما تماس بگیرید."
							,
							consumePurchaseFor.findViewById(app.order.ViewIds.rootView),
							null);
				}
			}
			
			// The stored count is refreshed and shown on the label.
			AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt(newCoinCount));
			updateCoinCount();
			refreshCoinBalance();
		}
		
		public void consumeCurrentPurchase()
		{
            if(purchaseInfo != null)
            {
            	consumePurchase(purchaseInfo);
            }
		}
		
		/**
		 * An unknown action returns "", which handleResult reports as invalid JSON.
		 */
		protected String fetchPayload(String... params)
		{
			if(action.equals("begin_buy"))
			{
				return requestBuyPayload();
			}
			else if(action == "end_buy")
			{
				return requestSettlePayload();
			}
			else
			{
				return "";
			}
		}
		
		protected void handleResult(String result)
		{
			JSONObject json = null;
			String jsonResult;
			String type;
			try{
				json = new JSONObject(result);
			}catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.invalidJsonError), getBaseContext());
				hideLoading();
				return;
			}
			
			try{
				jsonResult = json.getString("result");
			}catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.missingFieldError), getBaseContext());
				hideLoading();
				return;
			}
			
			// A result of "0" means the server refused the request. A popup is shown and nothing
			// further runs.
			if(jsonResult.equals("0"))
			{
				AppHelper.showPopup(
						getBaseContext(),
						consumePurchaseFor,
						"خطا",
						"\u0645\u0634\u06a9\u0644\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u067e\u0648\u0644 \u06a9\u0633\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u064a \u0628\u0633\u062a\u0647 \u062e\u0631\u064a\u062f\u0627\u0631\u064a \u0634\u062f\u0647 \u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f.",
						consumePurchaseFor.findViewById(app.order.ViewIds.rootView),
						null);
				hideLoading();
				return;
			}
			
			try{
				type = json.getString("type");
			}catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(app.order.StringIds.missingFieldError), getBaseContext());
				hideLoading();
				return;
			}
			
			// Reply types other than "buy" and "settle" are ignored.
			if(type.equals("buy"))
			{
				handleBuyResponse(json);
			}
			else if(type.equals("settle"))
			{
				handleSettleResponse(json);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.fetchPayload((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object arg0) {
			String result = (String)arg0;
			handleResult(result);
		}
    }
	
	/**
	 * Copies the stored coin count into the coin label.
	 */
	void refreshCoinBalance()
	{
		// get number of users coins
        int coins_num = AppHelper.getCoinsNum(getBaseContext());
		TextView coin_text = (TextView) findViewById(app.order.ViewIds.coinCountView);
        coin_text.setText(Integer.toString(coins_num));
	}

    /**
     * Records the request code for the settle request. With no helper, it reads the
     * INAPP_PURCHASE_DATA extra itself, Base64-encodes it, sets errorCode 0 and a fixed message,
     * and settles directly. Otherwise the helper handles the result and reports back through
     * purchaseListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Pass on the activity result to the helper for handling
		lastRequestCode = requestCode;
        super.onActivityResult(requestCode, resultCode, data);
        if(billingHelper == null) {

        	String strJson = "";
        	try{
                String strJsonIndex = "INAPP_PURCHASE_DATA";
                strJson = data.getStringExtra(strJsonIndex);
        	}
        	catch(Exception e)
        	{
        	}
             
	        // A missing extra becomes the marker "empty", so the json parameter is never blank.
	        if (strJson == null || strJson == "") 
	        {
	        	strJson = "empty";
	        }

            String strJsonForTrackingChange = Base64.encodeToString(strJson.getBytes(), Base64.NO_WRAP);
            
    		purchaseJson =  strJsonForTrackingChange;
        	errorCode = 0;
        	resultMessage = "with error handle manually";
            
			startEndBuy();
        	
        } else if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
        	super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		initBuyScreen();
	
		LinearLayout layout = (LinearLayout) findViewById(app.order.ViewIds.hiddenLayout);
		layout.setVisibility(View.GONE);

		paymentLayout = (LinearLayout) findViewById(ViewIds.paymentLayout);

		emptyLayout = (LinearLayout) findViewById(ViewIds.emptyLayout);
			
		paymentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		
		// Set before any popup, the adapter or PayClickListener receives it.
		consumePurchaseFor = this;
		purchaseInfo = null;
		
		applyTypeface(new int[]{
				app.order.ViewIds.coinCountView,
				app.order.ViewIds.titleText,
				app.order.ViewIds.buyButton,
				app.order.ViewIds.coinsText,
				
				app.order.ViewIds.messageText,
				app.order.ViewIds.priceText,
				app.order.ViewIds.descriptionText,
				app.order.ViewIds.headerText
		});

		String fontPath = "fonts/bhoma0.ttf" ;
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);			
		((TextView)findViewById(ViewIds.headingText)).setTypeface(tf);
		((TextView)findViewById(ViewIds.labelText)).setTypeface(tf);
		
		
		LinearLayout logBuyCoinLayout = (LinearLayout) findViewById(ViewIds.logBuyCoinLayout);
		logBuyCoinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(buyCoinMyket.this, LogBuyCoin.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
				consumePurchaseFor.overridePendingTransition(0, 0);
			}
		});

		
		disableView(ViewIds.overlayTarget);
		
		
		purchaseFlag = false;
		
		
		// The request is created before the URI is handled and started after it. Any popup from
		// handleUriResult therefore shows while the products load.
		final ApiRequest request = ApiRequests.newProductsRequest(getBaseContext());
		Intent intent = getIntent();
		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action))
		{
			Uri data = intent.getData();
			handleUriResult(data);
		}

		request.setCallback(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				hideLoading();
				bindProducts(request);
				return null;
			}
		});
		request.start();
	}

	
	/**
	 * Errors from dispose are ignored. The field is nulled so that a later onActivityResult takes
	 * the manual settle path.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		{
			try{
				if(billingHelper != null)
					billingHelper.dispose();
			}catch(Exception e)
			{
			}
		}

		billingHelper = null;
	}
	
	/**
	 * The back key goes to the base activity's handler with the "backEnable" preference name.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	final String prefName = "backEnable"; 
    	return super.handleBackKey(keyCode, event, prefName);
    }
	
}
