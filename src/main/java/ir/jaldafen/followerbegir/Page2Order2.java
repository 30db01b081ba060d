/*
 * Shows a two-tab list of products with either the user's profile header or a page link, and runs
 * an in-app purchase for the chosen product. Picking a product logs it and builds a fresh
 * BillingHelper. Its setup callback queries inventory, and the inventory callback launches the
 * purchase flow. The purchase callback, or onActivityResult when no helper exists, stores the
 * outcome in shared fields (errorCode, resultMessage, encodedJson, purchase). sendEndBuy then
 * reports that outcome to the server through OrderRequestTask on a background thread. A successful
 * server answer consumes the purchase, shows the server's message and finishes the activity.
 */
package ir.jaldafen.followerbegir;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.AppFonts;
import app.order.ApiRequest;
import app.order.ViewIds;
import app.order.StringIds;
import app.order.ApiRequests;
import app.order.IconIds;
import app.order.LayoutIds;

import report.adapter.OrderAdapter;

import model.OrderItem2;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingHelper;
import billing.BillingHelper.ConsumeFinishedListener;
import billing.BillingHelper.InventoryListener;
import billing.BillingHelper.PurchaseFinishedListener;
import billing.BillingHelper.SetupFinishedListener;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;

public class Page2Order2 extends FollowerBaseActivity {
	
	/**
	 * Selected tab, 1 or 2; it is sent as the tab parameter by every server request here and picks
	 * the title confirmOrder uses.
	 */
	public int tab=1;
	String pendingText="";
	/**
	 * Set once startSetup returns without throwing; on the next setupBilling call it causes the
	 * previous helper to be disposed before a new one is built.
	 */
	Boolean billingReady=false;
	
	
	public Page2Order2 activity;		
	String productId="";
	List products;
	OrderAdapter adapter;
	
    BillingHelper billingHelper;
	/**
	 * Static, so it outlives this instance; the inventory lookup and the purchase flow read this
	 * rather than productId.
	 */
	static String currentProductId="";
	/**
	 * These three outcome fields are filled by purchaseListener or by the no-helper branch of
	 * onActivityResult, and read later by requestEndBuy.
	 */
	String encodedJson;
	int errorCode;
	String resultMessage;
	boolean isOwned = false;
	/**
	 * Last purchase seen from the inventory query or the purchase flow; it is consumed only after
	 * the server answers with a result other than "0".
	 */
	Purchase purchase;
	
	PurchaseFinishedListener purchaseListener;
	
	InventoryListener inventoryListener;
	
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

		// Without a helper the result can't be routed through it, so the raw purchase data in the
		// intent is reported directly. A null intent throws inside the try and leaves the empty
		// string, and an empty or missing extra becomes the literal "empty" before encoding.
		if (billingHelper == null) {
			String purchaseData = "";
			try {
				purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			} catch (Exception e) { }

			if(purchaseData==null||purchaseData.equals(""))
				purchaseData="empty";

			// NO_WRAP keeps the Base64 on one line so it can travel as a single query parameter.
			encodedJson= Base64.encodeToString(purchaseData.getBytes(), Base64.NO_WRAP);	
 			errorCode=0;
			resultMessage="with error handle manually";
			sendEndBuy();
			
			return;
		}
		if(billingHelper != null){
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode,resultCode,data);
			}
		}
	}
	
	/**
	 * Consumes asynchronously; both the listener result and any exception are ignored, so a failed
	 * consume is not reported anywhere.
	 */
	private void consumePurchase(Purchase purchase)
	{
		try{
			billingHelper.consumeAsync(
					purchase, new ConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase puchase, BillingResult i) {}});
		}
		catch(Exception e){
			
		}
	}
		
	private void showMessageAndFinish(String message)
	{
		// The callback finishes the activity, so the page closes once the popup runs it.
		AppHelper.showPopup(getBaseContext(),activity,  "", message,null, new Callable() {
			public Object call() {
				finish();
				return null;
			}
		});
	}

	/**
	 * Runs one server request off the UI thread and handles its reply on the UI thread. An
	 * AsyncTask executes only once, so each request needs a new task.
	 */
	private class OrderRequestTask extends AsyncTask<String, Void, String>
	{
		Page2Order2 owner;
		String action;
		
		public OrderRequestTask(Page2Order2 owner_,String action_)
		{
			owner=owner_;
			action=action_;
		}
		
		public void consumeCurrentPurchase()
		{
			if(purchase!=null){
  				consumePurchase(purchase);
  			}
		}
		
		/**
		 * Chooses the request by the action given at construction; any action not matched returns
		 * an empty string, which handleResponse rejects as unparseable.
		 */
		protected String requestInBackground(String... urls)
		{
			if(action.equals("begin_buy"))
				return requestBeginBuy();
			else if(action==(Object)"end_buy")
				return requestEndBuy();
			return "";
		}
		
		/**
		 * Reached only for a result other than "0": the purchase is consumed first, then the
		 * server's msg is shown and the activity finishes.
		 */
		private void handleJsonResponse(JSONObject json)
		{
	    	hideProgress();
			if(json==null){
				AppHelper.showLongToast(getResources().getString(StringIds.emptyResponseError), getBaseContext());
			}else{
				consumeCurrentPurchase();
				showMessageAndFinish(ApiRequests.getJsonString(json,"msg"));
			}
		}
		
		/**
		 * Unparseable text, including the empty string returned after a network failure or a
		 * non-200 status, and a missing result field each give a toast and hide progress. A result
		 * of "0" shows a popup and leaves the purchase unconsumed. Any other value counts as
		 * success; for example {"result":"1","msg":"ok"} consumes the purchase, shows "ok" and
		 * finishes.
		 */
		protected void handleResponse(String result){
			JSONObject json;
    		try {
				json = new JSONObject(result);
			} catch (JSONException e1) {
				AppHelper.showLongToast(getResources().getString(StringIds.invalidResponseError), getBaseContext());
				hideProgress();
				return;
			}
    		
    		String resultStr="";
    		try {
    			resultStr = json.getString("result");
    		} catch (JSONException e) {
    			AppHelper.showLongToast(getResources().getString(StringIds.missingResultError), getBaseContext());
    			hideProgress();
				return;
    		}
    		
    		if(resultStr.equals("0")){
    			String msg=ApiRequests.getJsonString(json,"msg");
    			if(!AppHelper.isBlank(msg)){
    				AppHelper.showPopup(getBaseContext(),activity, "", msg,null,null);
    				hideProgress();
    			}
    			else
    			{
    				
    				// Fixed fallback popup used when the server returns "0" with a blank msg.
    				AppHelper.showPopupCore(getBaseContext(),activity, "", "\u0645\u0634\u06a9\u0644\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u067e\u0648\u0644 \u06a9\u0633\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u064a \u0628\u0633\u062a\u0647 \u062e\u0631\u064a\u062f\u0627\u0631\u064a \u0634\u062f\u0647 \u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f \u06cc\u0627 \u0628\u0627 \u0645\u0627 \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f.", null, "\u0628\u0633\u062a\u0646", true,"");
    				hideProgress();
    			}
    		}
    		else
    			handleJsonResponse(json);
		}

		@Override
	   	protected void onPostExecute(String result) {
			handleResponse(result);
		}
		
		@Override
		protected String doInBackground(String... urls) {
            return requestInBackground(urls);
		}
	}
	

 
	
	private void showProgress()
	{
		((LinearLayout) findViewById(ViewIds.progressLayout)).setVisibility(View.VISIBLE);
	}
	
	private void hideProgress()
	{
		((LinearLayout) findViewById(ViewIds.progressLayout)).setVisibility(View.GONE);
	}
	
	/**
	 * Called for every selected product, so each order gets a new helper. Setup completes
	 * asynchronously, and the chain runs through callbacks: setup finished, then inventory
	 * queried, then the purchase launched.
	 */
	private void setupBilling(){
		if(billingReady){
			if(billingHelper!=null){
				billingHelper.dispose();
			}
			
			billingHelper=null;
		}
			
		String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";
		billingHelper =new BillingHelper(this, base64EncodedPublicKey);

		inventoryListener = new InventoryListener() {
				public void onQueryInventoryFinished(BillingResult result,Inventory inventory) {
			
				// On failure the ownership state is cleared, but the purchase flow is still
				// launched.
				if (result.isFailure()) {
					isOwned=false;
					purchase=null;
					
					retryPurchase();
					
				} else {

					// Keeps the existing purchase so a later successful server reply can consume
					// it; the purchase flow is started either way.
					isOwned =
							inventory.hasPurchase(currentProductId);
					purchase = inventory.getPurchase(currentProductId);
					
					retryPurchase();
				}
			}
		};
		
		purchaseListener = new PurchaseFinishedListener() {
			// Stores the response code and message, plus Base64 of the purchase's original JSON
			// (an empty string when no purchase came back), then reports them to the server.
			public void onIabPurchaseFinished(BillingResult result,Purchase purchase_){
				purchase=purchase_;
				String message=result.getMessage();
				int code=result.getResponse();
				
				errorCode=code;
				resultMessage=message;
				String purchaseData = (purchase!=null?purchase.getOriginalJson():"");			
				encodedJson= Base64.encodeToString(purchaseData.getBytes(), Base64.NO_WRAP);			
	
				sendEndBuy();
			}
		};

		try{
			billingHelper.startSetup(
					new SetupFinishedListener() {
				public void onIabSetupFinished(BillingResult result) {
					// The setup result is not checked; inventory is queried whether setup
					// succeeded or not.
					billingHelper.queryInventoryAsync(inventoryListener);
				}
			});
		}
		catch(Exception e){
			// If setup throws, billingReady is not set and the error popup replaces the purchase
			// flow.
			hideProgress();
			AppHelper.showPopup(getBaseContext(), activity, getResources().getString(StringIds.billingErrorTitle), getResources().getString(StringIds.billingErrorMessage), findViewById(ViewIds.rootLayout), null);
			return;
		};
		
		billingReady=true;
	}
	
	private void startPurchase()
	{
		try
		{
			// AppFonts.purchaseRequestCode is parsed as the int request code and also passed as
			// the payload string. A non-numeric value throws NumberFormatException, which lands in
			// the catch and shows the fixed error popup.
			billingHelper.launchPurchaseFlow(
					this, currentProductId, Integer.parseInt(AppFonts.purchaseRequestCode), purchaseListener,
					AppFonts.purchaseRequestCode);
		}
		catch(Exception e)
		{
			AppHelper.showPopup(getBaseContext(), activity, "\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u062e\u062a \u062f\u0631\u0648\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc","\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062f\u0631 \u0645\u0631\u0627\u062d\u0644 \u067e\u0631\u062f\u0627\u062e\u062a \u062f\u0631\u0648\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u0647 \u0628\u0627\u0634\u062f \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0627\u06cc\u06cc\u062f \u062e\u0631\u06cc\u062f \u0631\u0627 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0641\u0631\u0633\u062a\u0627\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0627\u06cc\u06cc\u062f \u062e\u0631\u06cc\u062f \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u06cc\u0648\u0632\u0631 \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0627\u06cc \u0645\u0627 \u0628\u0641\u0631\u0633\u062a\u06cc\u062f \u062a\u0627 \u0633\u0641\u0627\u0631\u0634 \u0634\u0645\u0627 \u0631\u0627 \u062b\u0628\u062a \u06a9\u0646\u06cc\u0645.", findViewById(ViewIds.rootLayout), null);
		}
	}
	
	/**
	 * Entry point the inventory callback uses to start the purchase; it only delegates to
	 * startPurchase.
	 */
	private void retryPurchase()
	{
		startPurchase();
	}
	
	/**
	 * Builds a GET to users/buy.php with the access code, product id, a fixed market value and the
	 * tab. Any exception or a non-200 status returns whatever was read so far, usually an empty
	 * string.
	 */
	public String requestBeginBuy()
	{
		final StringBuilder builder = new StringBuilder();
		
		DefaultHttpClient httpClient=AppHelper.createHttpClient(getBaseContext());
		String access=AppHelper.getAccessCode(getBaseContext());


		Map values = new HashMap();
		
		values.put("access", access);
		values.put("type", "buy");
		values.put("pid", productId);
		values.put("market", "eihrmyketvnpw");
		values.put("tab", Integer.toString(tab));
 		
		String requestText=AppConfig.getBaseUrl()+"users/buy.php?"+AppHelper.buildQueryString(values,true);	
		
		HttpGet httpGet = new HttpGet(requestText);
		
		try{
			HttpResponse response = httpClient.execute(httpGet);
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
				
			}
		}catch(Exception net){
		}
		
		return builder.toString();
	}
	
	public String requestEndBuy()
	{
		final StringBuilder builder = new StringBuilder();
		
		DefaultHttpClient httpClient=AppHelper.createHttpClient(getBaseContext());
		
		// The device id is sent both as the un_id parameter and as the hdi header.
		String android_id = Secure.getString(getContentResolver(),
                Secure.ANDROID_ID); 
		
		// Stays "-1" when the package lookup fails, so the request is still sent.
		String verCode="-1";	
		try {
			 verCode=Integer.toString(getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionCode);  
	
		} catch (NameNotFoundException e) {
		}

		Map values = new HashMap();
		values.put("un_id", android_id);
		values.put("order_id", AppFonts.orderId);
		values.put("error_code", Integer.toString(errorCode));
		values.put("result_msg", resultMessage);
		values.put("json", encodedJson);
		values.put("tab", Integer.toString(tab));
		values.put("apk", verCode);
			
   		String requestText=AppConfig.getBaseUrl()+AppConfig.endBuyPath+"?"+AppHelper.buildQueryString(values,true);

        // A raw space would make HttpGet's URI parsing throw on the next line, which sits outside
        // any try. So every space in the URL, including any left inside values, reaches the server
        // as an underscore.
        requestText= requestText.replace(' ','_');
		HttpGet httpGet = new HttpGet(requestText);
        // A failure to read the device id for the header is ignored, and the request is still sent
        // without the header.
        try {
            httpGet.setHeader("hdi", Secure.getString(getContentResolver(),
                    Secure.ANDROID_ID));
        }
        catch(Throwable tex)
        {}

		try{
			HttpResponse response = httpClient.execute(httpGet);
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
				
		}catch(Exception net){
			Log.e("exception", net.toString());
		}
		
		return builder.toString();
	}
	
	/**
	 * Starts on tab one's products to match tab's initial value of 1, and hides the progress
	 * overlay that the layout may show; a blank tab-one description hides the text view.
	 */
	public void setupProductList() {
		products = AppFonts.tabOneProducts;
		
		ListView listView = (ListView) findViewById(ViewIds.productList);
		adapter = new OrderAdapter(products, activity, getBaseContext());
		listView.setAdapter(adapter);
		
		if(!AppHelper.isBlank(AppFonts.tabOneDescription))
			((TextView) findViewById(ViewIds.descriptionText)).setText(AppFonts.tabOneDescription);
		else
			((TextView) findViewById(ViewIds.descriptionText)).setVisibility(View.GONE);

		((LinearLayout) findViewById(ViewIds.progressLayout)).setVisibility(View.GONE);		
	}
	
	/**
	 * Builds an OrderItem2 from just the id, with every other field empty, and goes straight to
	 * onOrderSelected without the confirm dialog.
	 */
	public void startOrderWithId(String postId_) {
		String postId=postId_;
		String postAmount="";
		String postExtra="";
		String postPrice="";
		
		OrderItem2 orderItem = new OrderItem2(postAmount, postPrice,
				postId, postExtra);
		onOrderSelected(orderItem);	
	}
	
	
	/**
	 * Replaces the adapter instead of updating it; clearing it first detaches the old list. Unlike
	 * setupProductList, this also makes the description visible again, because the other tab may
	 * have hidden it.
	 */
	public void switchTab(int tab){
		if(tab==1){
			((LinearLayout) findViewById(ViewIds.tabTwoIndicator)).setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.tabOneIndicator)).setVisibility(View.VISIBLE);
			products = AppFonts.tabOneProducts;
			ListView listView = (ListView) findViewById(ViewIds.productList);
			listView.setAdapter(null);
			adapter = new OrderAdapter(products, activity, getBaseContext());
			listView.setAdapter(adapter);
			
			if(!AppHelper.isBlank(AppFonts.tabOneDescription)) {
				((TextView) findViewById(ViewIds.descriptionText)).setText(AppFonts.tabOneDescription);
				((TextView) findViewById(ViewIds.descriptionText)).setVisibility(View.VISIBLE);
			}
			else
				((TextView) findViewById(ViewIds.descriptionText)).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout) findViewById(ViewIds.tabTwoIndicator)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(ViewIds.tabOneIndicator)).setVisibility(View.GONE);
			products = AppFonts.tabTwoProducts;
			ListView listView = (ListView) findViewById(ViewIds.productList);
			listView.setAdapter(null);
			adapter = new OrderAdapter(products, activity, getBaseContext());
			listView.setAdapter(adapter);
			
			if(!AppHelper.isBlank(AppFonts.tabTwoDescription)) {
				((TextView) findViewById(ViewIds.descriptionText)).setText(AppFonts.tabTwoDescription);
				((TextView) findViewById(ViewIds.descriptionText)).setVisibility(View.VISIBLE);
			}
			else
				((TextView) findViewById(ViewIds.descriptionText)).setVisibility(View.GONE);
		}
	}
	
	void sendEndBuy(){
  		// The task reads the outcome fields when it runs, so callers must set errorCode,
  		// resultMessage and encodedJson before this call.
  		new OrderRequestTask(this, "end_buy").execute("");
	}
	
	public void logOrder(String pid){
		String android_id = Secure.getString(getContentResolver(),
		        Secure.ANDROID_ID); 	
		
		ApiRequest request;
		
		// Logs the chosen product with the literal "f" and the current tab; the request runs on
		// its own and its result does not affect the order flow.
		request = ApiRequests.createOrderLogRequest(getBaseContext(), android_id, pid,"f",tab);
		
		request.setCallback(new Callable() {
			public Object call() {
				int statusCode=request.statusCode;
				return null;
			}
		});
		request.start();
	}
	

	/**
	 * Shared entry for the confirm dialog and the pending product id. It records the id in both id
	 * fields, logs it and starts billing. The progress overlay stays visible until a response or
	 * error handler hides it.
	 */
	public void onOrderSelected(OrderItem2 orderItem) {
		showProgress();
		
		productId=orderItem.productId;
		currentProductId=productId;
		((LinearLayout) findViewById(ViewIds.progressLayout)).setVisibility(View.VISIBLE);

		logOrder(currentProductId);
				
		setupBilling();
	}
	
	public void confirmOrder(final OrderItem2 item) {
		
		// item.count and item.price must be numeric strings; Double.parseDouble throws on anything
		// else, and nothing here catches it.
		double price=Double.parseDouble(item.count);
		
		// The "#,###" pattern groups thousands and drops decimals with half-even rounding: count
		// "1500" shows as 1,500 and price "25000.6" as 25,001.
		NumberFormat formatter = new DecimalFormat("#,###");
		
		String confirmMessage="\u0634\u0645\u0627 \u062f\u0631 \u062d\u0627\u0644 \u062e\u0631\u06cc\u062f "+formatter.format(price)+"<b>";

		if(tab==1)
		{
			 // On tab one a blank title falls back to a fixed word; tab two always uses its
			 // configured title.
			 if(AppHelper.isBlank(AppFonts.tabOneTitle))
				 confirmMessage+=" \u0641\u0627\u0644\u0648\u0648\u0631";
			 else
				confirmMessage+=" "+AppFonts.tabOneTitle;
		}
		else
			confirmMessage+=" "+AppFonts.tabTwoTitle;
		
		confirmMessage+="</b> \u0628\u0627 \u0642\u06cc\u0645\u062a "+formatter.format(Double.parseDouble(item.price))+" <b>\u062a\u0648\u0645\u0627\u0646</b> \u0647\u0633\u062a\u06cc\u062f.";
		
		// Only the first button places the order; the second callback does nothing, so cancelling
		// just closes the dialog.
		AppHelper.showTwoButtonPopupCore(getBaseContext(),activity, "", confirmMessage,new Callable(){
			public Void call() {
				onOrderSelected(item);
		         return null;
		      }
		},new Callable(){
			public Void call() {
		         return null;
		      }
		}, "\u062e\u0631\u06cc\u062f","\u0627\u0646\u0635\u0631\u0627\u0641",true);
	}
	
	public void loadProfileImage() {
		String imageUrl = AppFonts.profileImageUrl;
		
		// A blank URL or the literal "null" gets the default drawable, and no loader is set up.
		if(AppHelper.isBlank(imageUrl)||imageUrl.equals("null")){
			((ImageView) findViewById(ViewIds.profileImage)).setImageDrawable(getResources().getDrawable(IconIds.defaultProfileImage));	
			return;
		}
		
		DisplayImageOptions options;
		ImageLoader imageLoader;
		ImageLoaderConfiguration config;
		
		options= new DisplayImageOptions.Builder()
				.showImageOnLoading(IconIds.imagePlaceholder)
				.showImageForEmptyUri(IconIds.imagePlaceholder)
				.showImageOnFail(IconIds.imagePlaceholder).considerExifParams(true)
		.build();
		
		
		// The loader is a process-wide singleton, and it is initialised with this configuration
		// each time a profile image loads.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);	
		
		final ImageView imageView = (ImageView) findViewById(ViewIds.profileImage);

		imageLoader.displayImage(imageUrl, imageView,options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Sets the bitmap explicitly when loading completes; on failure the placeholder
				// from the options stays in place.
				imageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the page from AppFonts values: tabs are hidden when the tab-one title is blank,
		// and either a page link or a profile header is shown depending on the username.
		super.onCreate(savedInstanceState);

		activity = this;
		
		setContentLayout(LayoutIds.orderPage);
		initLimitedScreen();
		
		findViewById(ViewIds.extraHeaderView).setVisibility(View.GONE);
	
		if(AppHelper.isBlank(AppFonts.tabOneTitle)){
			((LinearLayout) findViewById(ViewIds.tabsLayout)).setVisibility(View.GONE);  
			((LinearLayout) findViewById(ViewIds.tabsDivider)).setVisibility(View.GONE);  
		}else
		{
			((LinearLayout) findViewById(ViewIds.tabsLayout)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(ViewIds.tabsDivider)).setVisibility(View.VISIBLE);
		
			((TextView) findViewById(ViewIds.tabOneTitleText)).setText(AppFonts.tabOneTitle); 
			((TextView) findViewById(ViewIds.tabTwoTitleText)).setText(AppFonts.tabTwoTitle);
		}
		
		((LinearLayout) findViewById(ViewIds.tabOneButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores taps on the active tab so the list is not rebuilt for nothing.
				if (tab==1)
					return;
				
				tab=1;
				switchTab(tab);
			}
		});
		
		((LinearLayout) findViewById(ViewIds.tabTwoButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {		
				if (tab==2)
					return;
				
				tab=2;
				switchTab(tab);
			}
		});
		

		if(AppHelper.isBlank(AppFonts.profileUsername)||AppFonts.profileUsername.equals("null")){
			((RelativeLayout) findViewById(ViewIds.pageLinkLayout)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(ViewIds.profileLayout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(ViewIds.profileInfoLayout)).setVisibility(View.GONE);
			
			String link="";
			// A value containing instagram.com is used as is; anything else is treated as a page
			// name and appended to the profile URL base.
			if(AppFonts.pageLink.contains("instagram.com"))
				link=AppFonts.pageLink;
			else
			{
				link="https://www.instagram.com/"+AppFonts.pageLink;
			
			}
			((TextView) findViewById(ViewIds.pageLinkText)).setText(link);
			
			final String linkUrl=link;
			
			((RelativeLayout) findViewById(ViewIds.pageLinkLayout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The app intent uses the raw pageLink, not the built linkUrl, so a bare page
					// name reaches the app unprefixed.
					Uri uri = Uri
							.parse(AppFonts.pageLink);
					Intent likeIng = new Intent(Intent.ACTION_VIEW,
							uri);
	
					likeIng.setPackage("com.instagram.android");
	
					// Fall back to the browser when the Instagram app cannot open it
					try {
						startActivity(likeIng);
					} catch (Throwable e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(linkUrl)));
					}
				}
			});
		}else
		{
			((RelativeLayout) findViewById(ViewIds.pageLinkLayout)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(ViewIds.profileLayout)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(ViewIds.profileInfoLayout)).setVisibility(View.VISIBLE);
		
			loadProfileImage();
			((TextView) findViewById(ViewIds.usernameText)).setText(AppFonts.profileUsername);
			
			// The literal "null" is overwritten in AppFonts itself, so later readers also see
			// "---".
			if(AppFonts.profileFullName.equals("null"))
				AppFonts.profileFullName="---";
			((TextView) findViewById(ViewIds.fullNameText)).setText(AppFonts.profileFullName);
		}
		
		setupProductList();
		
		((LinearLayout) findViewById(ViewIds.backButton)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 finish();
			}
		});

		

		applyTypeface(new int[]{ ViewIds.headerText,ViewIds.tabOneTitleText,ViewIds.tabTwoTitleText,ViewIds.descriptionText,ViewIds.linkTitleText,ViewIds.pageLinkText,ViewIds.noteText});
		
		
		// The pending id is cleared after one use, so a later onCreate does not order it again.
		if(!AppHelper.isBlank(AppFonts.pendingProductId)){
			startOrderWithId(AppFonts.pendingProductId);
			AppFonts.pendingProductId="";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.handleBackKey(keyCode, event, "backEnable");
	}
}
