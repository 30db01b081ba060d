/*
 * Shows the account's profile picture, username and current count beside a list of purchasable
 * packages, and runs an in-app purchase for the chosen package. startPurchase logs the order,
 * builds a fresh BillingHelper and starts its setup, and startPayment launches the purchase flow
 * for currentOrderId. When a billing result arrives and no helper exists, onActivityResult stores
 * the encoded purchase data in errorCode, resultMessage and purchaseData. PurchaseTask then sends
 * those fields to the server off the UI thread and shows the server's reply. The request methods
 * read these shared fields, so they must be filled before the task runs.
 */
package ir.jaldafen.followerbegir;

import app.order.AppHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppHttpClient;
import report.adapter.PostOrderAdapter;
import app.order.AppFonts;
import model.OrderItem2;
import app.order.AppConfig;
import billing.BillingHelper;
import billing.Purchase;
import billing.BillingResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Page2Order2_lk extends FollowerBaseActivity{
	/**
	 * Static, so the last chosen product id is shared by every instance of this screen.
	 * startPayment reads it instead of taking a parameter.
	 */
	public static String currentOrderId="";
	public List<OrderItem2> Items;
	public PostOrderAdapter adapter;
	/**
	 * Set to this in onCreate and passed to popups and the list adapter, so it is null until
	 * onCreate runs.
	 */
	public Page2Order2_lk activity;
	public BillingHelper mBillingProcessor;
	public BillingHelper.PurchaseFinishedListener dd;
	public BillingHelper.InventoryListener cl;
	/**
	 * When non-null, a successful server reply in PurchaseTask consumes this purchase through
	 * attachPurchaseListener.
	 */
	public Purchase pendingListener;
	/**
	 * errorCode, resultMessage and purchaseData are written on the UI thread before executeEndBuy,
	 * and sendEndBuyRequest reads them on the task's background thread.
	 */
	public int errorCode;
	public String resultMessage;
	public String purchaseData;
	public boolean isBusy;
	/**
	 * Becomes true once a BillingHelper has been set up without a synchronous exception, so the
	 * next startPurchase disposes that helper before building a new one.
	 */
	public Boolean billingReady=false;
	
	/**
	 * Static, so code holding only a reference to the screen, such as PurchaseTask, can hide the
	 * wait layout.
	 */
	static public void hideProgress(Page2Order2_lk activity){
		LinearLayout ll_pb_wait_getFollow = (LinearLayout) activity.findViewById(R.id.ll_pb_wait_getFollow);
		ll_pb_wait_getFollow.setVisibility(View.GONE);
		
	}
	public String productId="";
	/**
	 * Shows the wait layout, which stays visible until a popup path, loadOrderList or
	 * hideWaitSpinner hides it. If setup throws, it is hidden here.
	 */
	public void startPurchase(OrderItem2 order) {
		LinearLayout ll_pb_wait_getFollow = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
		ll_pb_wait_getFollow.setVisibility(View.VISIBLE);
		// Both the static currentOrderId and the instance productId carry the chosen id.
		// startPayment reads the first and sendBuyRequest the second.
		currentOrderId = order.productId;
		productId=currentOrderId;
		LinearLayout ll_wait_order = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
			ll_wait_order.setVisibility(View.VISIBLE);
			// Logs the chosen order with the server before billing setup, whether or not setup
			// later succeeds.
			showOrderNotification(currentOrderId);
			if(billingReady) {
				if (mBillingProcessor!=null)mBillingProcessor.dispose();
				mBillingProcessor=null;
			}
			// A new helper and new connection and purchase listeners are built on every purchase.
			// Only an exception thrown synchronously by startSetup turns ok false; outcomes
			// reported later go to SetupListenerImpl.
			mBillingProcessor=new BillingHelper(this, "YOUR_MYKET_RSA_PUBLIC_KEY");cl=new ConnectionListenerImpl(this);dd=new PurchaseCallbackImpl(this);boolean ok=true;try{mBillingProcessor.startSetup(new SetupListenerImpl(this));}catch (Exception e){                 	ok =false;                 }
			if(!ok){ hideWaitSpinner();
				findViewById(R.id.ll_content);
				AppHelper.showPopup(getBaseContext(), activity, getResources().getString(R.string.title_error_myket),getResources().getString(R.string.txt_error_noInstal_myket), null, null);
          	return;}

		billingReady=true;
	}
	
	/**
	 * Sends a GET to users/buy.php with the access code, the fixed type and market values and
	 * productId, and returns the response body with its lines joined without breaks. A non-200
	 * status or any exception yields an empty string, which PurchaseTask reports as a JSON error.
	 */
	public String sendBuyRequest(){
		String cr = "";
		StringBuilder sb = new StringBuilder();
		
		Context context = getBaseContext();
		DefaultHttpClient httpClient = new AppHttpClient(context);
		
		
		String access=AppHelper.getAccessCode(getBaseContext());
		Map<String,String>params=new HashMap<String,String>();
		params.put("access", access);
		params.put("type", "buy");
		params.put("pid", productId);
		params.put("market", "eihrmyketvnpw");
		cr= AppConfig.getBaseUrl()+"users/buy.php?"+AppHelper.buildQueryString(params, true);
		HttpGet httpGet = new HttpGet(cr);
		int STATUS_OK = 200;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == STATUS_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
		} catch (Exception e) {
		}		
		return sb.toString();
	}

	/**
	 * Reports the purchase outcome by putting the device ANDROID_ID, AppFonts.orderId, errorCode,
	 * resultMessage and purchaseData into the query of a GET to ord. Like sendBuyRequest, it
	 * returns the body only on status 200 and otherwise logs the failure and returns an empty
	 * string.
	 */
	public String sendEndBuyRequest(){
		String cr = "";
		StringBuilder sb = new StringBuilder();
		
		Context context = getBaseContext();
		DefaultHttpClient client = new AppHttpClient(context);
		String symbol=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		Map<String,String> params= new HashMap<String,String>();
		params.put("un_id", symbol);
		params.put("order_id", AppFonts.orderId);
		params.put("error_code", Integer.toString(errorCode));
		params.put("result_msg", resultMessage);
		params.put("json", purchaseData);
		params.put("is", "fl");
		cr=AppConfig.getBaseUrl()+"ord?"+AppHelper.buildQueryString(params, true);
		// This runs after the query is built, so any space left anywhere in the URL, including
		// inside parameter values, is sent as an underscore.
		cr=cr.replace(' ', '_');
		HttpGet get = new HttpGet(cr);
		int status_ok = 200;
	try {
		try {
			// The same ANDROID_ID also goes in the hdi header. A failure to set the header is
			// ignored so the request still goes out.
			get.setHeader("hdi", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID));
		} catch (Throwable e) {}
		
		HttpResponse getResponse = client.execute(get);       
	    final int statusCode = getResponse.getStatusLine().getStatusCode();
	    if (statusCode == status_ok) {
			HttpEntity entity=getResponse.getEntity();
			InputStream content=entity.getContent();
			BufferedReader reader= new BufferedReader(new InputStreamReader(content));
			String str;
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}
		}
	    else{
			Log.e("JSON", "Failed to download file");
		}
	}catch (Exception e){Log.e("exception", e.toString());}
    
    return sb.toString();}
    
	/**
	 * Loads the stored profile image URL. A blank value or the literal text "null" gets the error
	 * drawable and no network load.
	 */
	public void loadProfilePicture() {
		String profile_picture = AppFonts.profileImageUrl;
		
		if(AppHelper.isBlank(profile_picture)||profile_picture.equals("null")){
			
			ImageView img_profile_picture = (ImageView) findViewById(R.id.profile_picture);
			img_profile_picture.setImageDrawable(getResources().getDrawable(R.drawable.ic_error));
			return;
		}
		// Create global configuration and initialize ImageLoader with this configuration
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.showImageOnFail(R.drawable.loading)
		.considerExifParams(true)
		.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		      .defaultDisplayImageOptions(defaultOptions)
		      .build();
		// The global ImageLoader is configured again on every call, with the loading drawable
		// shown while loading, for an empty URI and on failure.
		ImageLoader.getInstance().init(config);

		ImageLoader imageLoader = ImageLoader.getInstance();
		final ImageView imageView=(ImageView)findViewById(R.id.profile_picture);
		imageLoader.displayImage(profile_picture, imageView, defaultOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Sets the bitmap explicitly once loading completes. The other listener callbacks
				// leave the placeholder as it is.
				imageView.setImageBitmap(arg2);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {}
		});
	}
	// تابع مربوط به شروع پرداخت
		public final void startPayment() {
			// Launches the purchase for currentOrderId with the request code parsed from
			// AppFonts.purchaseRequestCode and the dd listener built in startPurchase. A null
			// helper, a non-numeric request code or any launch error all end in the same fixed
			// popup.
			try { 
				
				mBillingProcessor.launchPurchaseFlow(this, currentOrderId,Integer.parseInt(AppFonts.purchaseRequestCode), dd, "payload-string");}
			catch (Exception e){
				findViewById(R.id.ll_content);
				AppHelper.showPopup(getBaseContext(), activity, "\u062e\u0637\u0627 \u062f\u0631 \u067e\u0631\u062f\u0627\u062e\u062a \u062f\u0631\u0648\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc", "\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062f\u0631 \u0645\u0631\u0627\u062d\u0644 \u067e\u0631\u062f\u0627\u062e\u062a \u062f\u0631\u0648\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u06cc \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u067e\u0631\u062f\u0627\u062e\u062a \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u0647 \u0628\u0627\u0634\u062f \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0627\u06cc\u06cc\u062f \u062e\u0631\u06cc\u062f \u0631\u0627 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0641\u0631\u0633\u062a\u0627\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0627\u06cc\u0645\u06cc\u0644 \u062a\u0627\u06cc\u06cc\u062f \u062e\u0631\u06cc\u062f \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u06cc\u0648\u0632\u0631 \u0627\u06cc\u0646\u0633\u062a\u0627\u06af\u0631\u0627\u0645 \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0627\u06cc \u0645\u0627 \u0628\u0641\u0631\u0633\u062a\u06cc\u062f \u062a\u0627 \u0633\u0641\u0627\u0631\u0634 \u0634\u0645\u0627 \u0631\u0627 \u062b\u0628\u062a \u06a9\u0646\u06cc\u0645.", null, null);
			return;}
		}
		
	    /**
	     * Sends an order log request for this device and order id with the fixed arguments "l" and
	     * 1. The callback reads the status code but discards it, so the result never affects the
	     * purchase.
	     */
	    public void showOrderNotification(String order_id){
	    	final String test_un_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	    	ApiRequest e=ApiRequests.createOrderLogRequest(getBaseContext(), test_un_id, order_id, "l", 1);
	    	final ApiRequest r=e;
	    	e.setCallback(new Callable(){public Object call () {
	    		int first_time=r.statusCode;
	    		
				return null;
	    	} 
	    	});
	    	e.executeWithTimeout(60);
	    	
	    }
		    
	    /**
	     * Static entry point that repeats startPayment on an existing screen, reusing the helper
	     * and listener already in place.
	     */
	    public static void retryPayment(Page2Order2_lk page){
	    	page.startPayment();
	    }
	    
	    
	    /**
	     * Consumes the given purchase asynchronously. The finish callback does nothing and any
	     * exception is swallowed, so the caller gets no sign of success or failure.
	     */
	    public final void attachPurchaseListener(final Purchase pending){
	    	try{
				mBillingProcessor.consumeAsync(pending, new BillingHelper.ConsumeFinishedListener() {

					@Override
					public void onConsumeFinished(Purchase purchase, BillingResult result) {
						
					}
					
				});
			}catch(Exception e){}
	    	
	    }
	    
	    
	    /**
	     * Starts a purchase from a bare product id: only oId is given to OrderItem2, with the
	     * other two constructor arguments empty. onCreate uses this for a pending id.
	     */
	    public void purchaseItem(String oId){
	    	OrderItem2 o=new OrderItem2("", "", oId);
	    	startPurchase(o);
	    }
	    
	    /**
	     * Runs one server call off the UI thread, chosen by actionType, then handles the JSON
	     * reply on the UI thread. The owner argument is not stored; the task uses the enclosing
	     * screen instead.
	     */
	    public class PurchaseTask extends AsyncTask<String, Void, String>{
	    	public String actionType="";
	    	public PurchaseTask(Page2Order2_lk owner,String actionType){
	    		this.actionType=actionType;
	    	}

			@Override
			protected String doInBackground(String... params) {
				String o="";
				// An actionType that matches neither branch leaves o empty, which onPostExecute
				// then reports as invalid JSON.
				if(actionType.equals("begin_buy"))o=sendBuyRequest();
				else if (actionType=="end_buy")o=sendEndBuyRequest();
				return o;
			}
			
			@Override
			protected void onPostExecute(String json) {
				// An empty or non-JSON body ends here with a toast and the progress hidden.
				JSONObject j;try{
					j=new JSONObject(json);
				}catch(JSONException e){
					AppHelper.showLongToast(getResources().getString(R.string.error_noJson), getBaseContext());
		        	hideProgress(Page2Order2_lk.this);
		        	return;
				}
				String result;
				try{
					result=j.getString("result");
				}catch(JSONException e){
					AppHelper.showLongToast(getResources().getString(R.string.error_no_string_in_json), getBaseContext());
		        	hideProgress(Page2Order2_lk.this);
		        	return;
				}
				// Any result other than "0" counts as success: progress is hidden, a held purchase
				// is consumed, and the server's msg is shown in a popup carrying an
				// OrderDialogListener.
				if(!result.equals("0")){
					hideProgress(Page2Order2_lk.this);
					if(pendingListener!=null){
						attachPurchaseListener(pendingListener);
					}
					String msg=ApiRequests.getJsonString(j, "msg");
	            	AppHelper.showPopup(getBaseContext(), activity, "", msg, null, new OrderDialogListener(Page2Order2_lk.this));
				}
				else{
					// On result "0", the server's msg is shown if present, otherwise a fixed
					// fallback text. In either case the wait spinner is hidden afterwards.
					String error = ApiRequests.getJsonString(j, "msg");
	            	if(!AppHelper.isBlank(error))AppHelper.showPopup(getBaseContext(),activity, "", error , null, null);
	            	else{
	            		activity.findViewById(R.id.ll_content);
	            		AppHelper.showPopup(getBaseContext(), activity, "", "\u0645\u0634\u06a9\u0644\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u067e\u0648\u0644 \u06a9\u0633\u0631 \u0634\u062f\u0647 \u0627\u0633\u062a \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0631\u0648\u064a \u0628\u0633\u062a\u0647 \u062e\u0631\u064a\u062f\u0627\u0631\u064a \u0634\u062f\u0647 \u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f \u06cc\u0627 \u0628\u0627 \u0645\u0627 \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f.", null, null);
	            	}
	            	
	            	hideWaitSpinner();
	            	
				}
			}
	    			    	
	    	
	    }
	    /**
	     * Binds the product list in AppFonts.tabOneProducts to listView2 with the current order
	     * type, then hides the wait layout.
	     */
	    public void loadOrderList() {
	    	Items = AppFonts.tabOneProducts;
			ListView ll_order = (ListView)findViewById(R.id.listView2);
			adapter = new PostOrderAdapter(Items,activity,AppFonts.orderType,getBaseContext());
			ll_order.setAdapter(adapter);
			LinearLayout ll_pb_wait_getFollow = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
			ll_pb_wait_getFollow.setVisibility(View.GONE);
			
		}
	    public final void hideWaitSpinner(){
	    	LinearLayout ll_wait_order = (LinearLayout) findViewById(R.id.ll_pb_wait_getFollow);
					ll_wait_order.setVisibility(View.GONE);
	    }
	    /**
	     * The string passed to execute is ignored, because the task picks its request from
	     * actionType.
	     */
	    public void executeEndBuy() {
	    	new PurchaseTask(this,"end_buy").execute("");
		}
	    
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // With no billing helper, the INAPP_PURCHASE_DATA extra is sent as-is to the server.
		    // If the extra or the intent is null, or the extra is empty, the text "empty" is used
		    // instead. The value is Base64-encoded without line wrapping and sent through
		    // executeEndBuy with errorCode 0, so a missing extra sends the Base64 of "empty".
		    if (mBillingProcessor==null){
		    	String purchaseDataString="";
	            try{purchaseDataString=data.getStringExtra("INAPP_PURCHASE_DATA");}catch(Exception e){} 
	            	if(purchaseDataString==null||purchaseDataString.equals(""))purchaseDataString="empty";
	            	
	            	String json=Base64.encodeToString(purchaseDataString.getBytes(), Base64.NO_WRAP);
	            	errorCode=0;
	            	resultMessage="with error handle manually";
	            	purchaseData=json;
	            	executeEndBuy();
            		
            		return;
		    }
		    // Otherwise the helper gets the result first, and only a result it does not handle
		    // goes to the superclass here.
		    if (mBillingProcessor == null || !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
		        super.onActivityResult(requestCode, resultCode, data);
		    }
		}
	    
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// activity must be set before loadOrderList, which passes it to the adapter.
			activity = this;
			setContentLayout(R.layout.page2_order2);
			initLimitedScreen();
			View ll_footer = findViewById(R.id.ll_footer);
			ll_footer.setVisibility(View.GONE);
			loadProfilePicture();
			TextView txt_username_ch = (TextView)findViewById(R.id.txt_username_ch);
			txt_username_ch.setText(AppFonts.username);
			// A literal "null" count is shown as --- and the replacement is also kept in AppFonts.
			if(AppFonts.currentCount.equals("null"))AppFonts.currentCount="---";
			TextView txt_curent_like_order2 = (TextView)findViewById(R.id.txt_curent_like_order2);
			txt_curent_like_order2.setText(AppFonts.currentCount);
			loadOrderList();
			
			//back icon 
			
			LinearLayout btnBack = (LinearLayout)findViewById(R.id.ll_back_main_order2);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			int[] eIds= {R.id.txv_back};
			applyTypeface(eIds);
			
			// set icon
			if (AppFonts.orderType.equals("l")) {
				// Order type "l" gets the heart icon, and every other type gets the video icon.
				ImageView icon = (ImageView) findViewById(R.id.imageView16);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.theheartsmall_lk));
			}else {
				ImageView icon = (ImageView) findViewById(R.id.imageView16);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.video_icon));
			}
			
			 // A product id left pending in AppFonts starts a purchase at once and is then
			 // cleared, so recreating the screen does not start it again.
			 if (!AppHelper.isBlank(AppFonts.pendingProductId)){
				 purchaseItem(AppFonts.pendingProductId);
				 AppFonts.pendingProductId="";
			 }
			
		}
	    
	    //used for back button
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

				// Back-key handling is delegated to the base class with the backEnable flag.
				return super.handleBackKey(keyCode, event,"backEnable") ;
		    }
}
