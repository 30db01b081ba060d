/*
 * Lets the signed-in user move coins to another username, in two server exchanges with the same
 * endpoint. On create, saved accounts are reloaded and a profile request runs; its parsed counts,
 * or blanks if parsing fails, are sent with type "first" to learn the fee percent, the
 * transferable limit and whether transfers are allowed, and handleInfoResponse enables or locks
 * the controls. A transfer click validates the inputs, confirmTransfer shows the fee deduction in
 * a popup, and confirming calls sendTransfer, which reuses the profile fields stored by
 * fetchProfile. handleTransferResponse then shows a server-chosen popup, logs out, prunes saved
 * accounts, or saves the new coin count and opens MoveCoinT2.
 */
package ir.jaldafen.followerbegir;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import app.order.ApiRequest;
import app.order.ApiRequests;
import app.order.AppConfig;
import app.order.AppHelper;
import app.order.ColorIds;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import model.FollowRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveCoin extends FollowerBaseActivity
{
			/**
			 * Shows the fee from the "karmozd" key with a "%" suffix, or "--" when the info reply
			 * has no such key.
			 */
			TextView feeText;
	  TextView statusText;
	  Button feeButton;
	  Button transferButton;
	  TextView noticeText;
	  LinearLayout loadingLayout;
	  LinearLayout coinListLayout;
    RelativeLayout statusLayout;
    ImageView statusImage;
		/**
		 * Both inputs start disabled and are enabled only by an info reply whose result is "1".
		 */
		EditText amountInput;
		EditText usernameInput;
		/**
		 * Set to this in onCreate so anonymous listeners and callables can pass the activity to
		 * popups, logout and finish.
		 */
		MoveCoin activity;
		/**
		 * Filled by the transfer click handler after validation and sent as the "value" argument
		 * by sendTransfer; it stays "" until a click passes every check.
		 */
		String transferAmount="";
		String targetUser="";
        /**
         * -1 means no fee is known yet. handleInfoResponse sets it from "karmozd", and onCreate
         * and onTransferSuccess reset it; confirmTransfer replaces -1 with 10 before building its
         * message.
         */
        int feePercent=-1;
        String previousValue="";
        List<FollowRecord> accounts=null;
	  	/**
	  	 * These three hold the strings from the last info reply and fall back to "0" when a key is
	  	 * absent; transferableCoins is the upper limit the transfer click handler checks.
	  	 */
	  	String transferred="0";
	  	String requested="0";
	  	String transferableCoins="0";
	  	/**
	  	 * refreshData fetches the profile only while this is false, and onCreate and
	  	 * onTransferSuccess set it to false.
	  	 */
	  	boolean dataLoaded=false;
	  
	  	/**
	  	 * Profile values copied in by a successful fetchProfile parse; sendTransfer sends them
	  	 * again, and profilePicUrl is held in its base64-encoded form.
	  	 */
	  	String followerCount="";
	  	String profilePicUrl="";
	  	String userId="";
	  	String username="";
	  	String mediaCount="";
	  	String isPrivate="";
	  	
	  	
	  	FollowRecord currentAccount=null;
	  
	@Override
	protected void onCreate(Bundle b)
		{
			super.onCreate(b);
            feePercent=-1;
			activity=this;
	  	dataLoaded=false;

	  	// The layout must be set before any findViewById call below, including those in
	  	// initTransferViews.
	  	setContentLayout(LayoutIds.move_coin);
			
			initMainScreen();

			((LinearLayout)findViewById(ViewIds.extra_bar_layout)).setVisibility(View.GONE);
	  	
	  	applyTypeface(new int[]{ViewIds.status_text, ViewIds.transfer_button, ViewIds.transfer_title_text, ViewIds.fee_label_text,
	  			   								ViewIds.fee_button, ViewIds.username_input, ViewIds.amount_input, ViewIds.status_label_text, ViewIds.transferable_coins_text,
	  			   								ViewIds.notice_text, ViewIds.fee_text, ViewIds.header_label_text, ViewIds.change_user_button});

	  	disableView(ViewIds.move_coin_menu_item);

	  	initTransferViews();
	  	
	  	// Starts the profile request followed by the info request; their replies come back through
	  	// callbacks, so the disabling below applies until an info reply decides the state.
	  	refreshData();
	  	
	  	// Placeholder until handleInfoResponse writes the allowed or denied status.
	  	statusText.setText("---");
	  	
	  	// This must come after initTransferViews(), because hideLoading() inside it enables the transfer
	  	// button. The controls stay disabled until an info reply with result "1" enables them.
	  	transferButton.setEnabled(false);
	    amountInput.setEnabled(false);
	    usernameInput.setEnabled(false);
	    feeButton.setEnabled(false);
	    transferButton.setBackgroundColor(getResources().getColor(ColorIds.button_disabled));	  	
	  	
	  	// Tapping this card opens MoveCoinT2 without a transition animation, as openSecondScreen
	  	// does after a successful transfer.
	  	final LinearLayout cardRadirect=(LinearLayout)findViewById(ViewIds.second_screen_card);
	  	
	  	cardRadirect.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v)
					{
	
						Intent intent;
						intent=new Intent(MoveCoin.this, MoveCoinT2.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
	  		
	  	}
	  	
	  			);
		}
		
	/**
	 * Binds the views that later methods use through fields, wires the change-user and transfer
	 * buttons, and ends with hideLoading, which hides the progress bar and enables the transfer
	 * button.
	 */
	private void initTransferViews()
	{
        statusText=((TextView)findViewById(ViewIds.status_text));
        transferButton=((Button)findViewById(ViewIds.transfer_button));
		amountInput=((EditText)findViewById(ViewIds.amount_input));
		usernameInput=((EditText)findViewById(ViewIds.username_input));
		feeText=(TextView)findViewById(ViewIds.fee_text);
		noticeText=(TextView)findViewById(ViewIds.notice_text);
		statusLayout=(RelativeLayout)findViewById(ViewIds.status_layout);
		statusImage=(ImageView)findViewById(ViewIds.status_image);
		feeButton=(Button)findViewById(ViewIds.fee_button);
		loadingLayout=(LinearLayout)findViewById(ViewIds.info_loading_layout);
		coinListLayout=(LinearLayout)findViewById(ViewIds.coin_list_layout);
		((TextView)findViewById(ViewIds.username_text)).setText(AppHelper.getUsername(getBaseContext()));
					
		((Button) findViewById(ViewIds.change_user_button)).setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            
        	Intent intent = new Intent(activity,ChangUser.class);
            startActivity(intent);
        }
    });
		
			// The checks run in a fixed order and each failure shows a toast and returns: blank
			// target, target equal to the own username ignoring case, blank amount, an amount that
			// is not an integer, below 100, and above transferableCoins. Example: with
			// transferableCoins "250", 300 is rejected and 150 passes.
			transferButton.setOnClickListener(
							new View.OnClickListener()
							{
									
										@Override
										public void onClick(View v)
										{
											
												String strAmount=amountInput.getText().toString();
												String strTarget=usernameInput.getText().toString();
                        
                        if(AppHelper.isBlank(strTarget))
                        {
                          AppHelper.showLongToast("لطفا یوزرنیم را برای انتقال انتخاب کنید",getBaseContext());
													return;
                        }
                        else if(strTarget.toLowerCase().equals(AppHelper.getUsername(getBaseContext()).toLowerCase()))
                        {
                          AppHelper.showLongToast("شما برای یک حساب دیگر به جز حساب خودتان باید سکه انتقال دهید",getBaseContext());
													return;
                        }
                        else if(AppHelper.isBlank(strAmount))
                        {
                          AppHelper.showLongToast("لطفا تعداد سکه را برای انتقال وارد کنید",getBaseContext());
													return;
                        }
                        
                  
                         int amount;
                        try
                        {
                          // Text that Integer.parseInt cannot read, such as "12a", lands in the
                          // catch below.
                          amount=Integer.parseInt(strAmount);
                        }
                        catch (Exception e)
                        {
                          AppHelper.showLongToast("لطفا تعداد سکه را به فرمت صحیح وارد کنید - اعداد باید انگلیسی باشند",getBaseContext());
													return;
                        }
                        
                        
                          
                        if(amount<100)
                        {
                          AppHelper.showLongToast("حداقل تعداد سکه برای انتقال 100 سکه است",getBaseContext());
													return;
                        }
                        else if(amount>Integer.parseInt(transferableCoins))
                        {
                          AppHelper.showLongToast("تعداد سکه انتخابی از تعداد سکه‌های قابل انتقال بیشتر است. شما می‌توانید حداکثر "+transferableCoins+" سکه برای انتقال انتخاب کنید",getBaseContext());
													return;
                        }
                        
                        
                        
                       // Stores the parsed value, so an entry of "0150" is sent as "150".
                       transferAmount=Integer.toString(amount);
                       targetUser=strTarget;
                       
                       
                       
                       
                       // Nothing is sent yet; confirmTransfer only shows a confirmation popup, and
                       // its confirm action sends the request.
                       startTransfer(MoveCoin.this, amount);
											
										}
								
							}
					
					
					
					);

			hideLoading();

	    
	}
	
	/**
	 * Rebuilds the saved account list on each call, but asks for the profile only while dataLoaded
	 * is false.
	 */
	private void refreshData()
	{
			loadSavedAccounts();
		  if(dataLoaded==false)
		  {
			fetchProfile();
		  }
	}

	
	/**
	 * Static wrapper so the anonymous click listener can reach the private confirmTransfer.
	 */
	static void startTransfer(MoveCoin t, int amount)
	{
		t.confirmTransfer(amount);
	}
	
	
	/**
	 * Reads the target from the username field again, so the popup names whatever the field holds
	 * at this moment.
	 */
	private void confirmTransfer(final int amount)
  {
      	final String finalTarget=((EditText)findViewById(ViewIds.username_input)).getText().toString();
      	
      	
        if(AppHelper.isBlank(finalTarget))
        {
            AppHelper.showLongToast("لطفا دوباره تلاش کنید", getBaseContext());
          	usernameInput.setText("");
            return;
        }
      
        // Runs only if the user confirms: it shows the progress bar, disables the transfer button
        // and posts the transfer.
        Callable ok = new Callable()
				{
  				@Override
  				public Void call(){
  						showLoadingFor(MoveCoin.this);
  	  					sendTransfer();
  	  					return null;
  					}
        };
        
        // Writes 10 into the field itself, so later confirmations also use 10 until an info reply
        // sets a fee.
        if(feePercent==-1)
        {
        	feePercent=10;
        }
          
        // Hides the soft keyboard before the popup so it does not cover the dialog.
        hideKeyboard();
          
        String messageText = "شما می خواهید تعداد "+Integer.toString(amount);
        messageText += " سکه به حساب "+ finalTarget +" انتقال دهید.";
          
        
        int amountAfterDeduction;
        if(feePercent==0)
        {
        	amountAfterDeduction=amount;
        }
        else
        {
        	// The result is truncated toward zero. Example: 150 coins at 10% gives 150*0.9 = 135;
        	// 101 coins at 15% gives 85.85, shown as 85.
        	amountAfterDeduction=(int)(amount*((100-feePercent)/100.0));
        }
          
        // The fee sentence is added only for a positive percentage; at 0 the message names just
        // the amount and the target.
        if (feePercent > 0)
        {
          messageText += "\n توجه کنید که "+Integer.toString(feePercent);
          messageText += " % تعداد سکه ها به عنوان کارمزد کاهش می یابد و تعداد "+ Integer.toString(amountAfterDeduction);
          messageText += " سکه انتقال پیدا میکند.";
        }
          
        // A two-button popup with confirm and cancel labels, where only the confirm side runs a
        // callable.
        AppHelper.showTwoButtonPopup(getBaseContext(), this,"انتقال سکه", messageText,
                                     null, ok, null, "انتقال", "انصراف");
  }
  
  /**
   * Pairs with hideLoading, which handleTransferResponse calls first when the transfer reply
   * arrives.
   */
  private void showLoading()
	{
			(((LinearLayout)findViewById(ViewIds.transfer_progress_layout))).setVisibility(View.VISIBLE);
			transferButton.setEnabled(false);
			transferButton.setBackgroundColor(getResources().getColor(ColorIds.button_loading));
	}

	/**
	 * This also runs from initTransferViews(), so it must not assume a request was made.
	 */
	private void hideLoading()
	{
			(((LinearLayout)findViewById(ViewIds.transfer_progress_layout))).setVisibility(View.GONE);
			transferButton.setEnabled(true);
			transferButton.setBackgroundColor(getResources().getColor(ColorIds.button_ready));
	}
	
	/**
	 * Builds the profile request and attaches a callback that parses it. Every path through the
	 * callback calls requestInfoFor, so the info request goes out even when the profile cannot be
	 * read.
	 */
	private void fetchProfile()
	{
			
			final ApiRequest request= ApiRequests.newProfileInfoRequest(getBaseContext());
			
			Callable onSuccess = new Callable()
			{
					@Override
					public Void call()
					{
						
						try
						{
							// A missing "data" field, or one holding the text "null", sends the
							// info request with six empty values.
							if(!request.responseFields.containsKey("data") || Objects.equals(request.responseFields.get("data"), "null"))
							{
								requestInfoFor(activity, "", "", "", "", "","");
							}
							else{	
							
									String data=(String)request.responseFields.get("data");	
									// The payload holds a nested "user" object, which is read out
									// as a string and parsed again.
									JSONObject mainObject=new JSONObject(data);
									mainObject=new JSONObject(ApiRequests.getJsonString(mainObject, "user"));
	
									
									// The follower count is the "count" field of the nested
									// "edge_followed_by" object; the media count below is read the
									// same way from "edge_owner_to_timeline_media".
									String followerCount=ApiRequests.getJsonString(new JSONObject(ApiRequests.getJsonString(mainObject, "edge_followed_by")), "count");
									
									String profilePicUrl=ApiRequests.getJsonString(mainObject, "profile_pic_url");
									if(!AppHelper.isBlank(profilePicUrl))
									{
										// The raw picture URL is saved to the "img_uri" preference
										// before encoding, and only when it is not blank.
										AppHelper.putStringPref(getBaseContext(), "img_uri", profilePicUrl);
									}
									// From here on, the base64 form is the one stored in the field
									// and sent to the server.
									profilePicUrl=AppHelper.encodeBase64(profilePicUrl);
									
									String userId=ApiRequests.getJsonString(mainObject, "id");
									
									String username=ApiRequests.getJsonString(mainObject, "username");
									
									String mediaCount=ApiRequests.getJsonString(new JSONObject(ApiRequests.getJsonString(mainObject, "edge_owner_to_timeline_media")), "count");
	
									String isPrivate=ApiRequests.getJsonString(mainObject, "is_private");
									
									// Kept on the activity because sendTransfer sends these values
									// again with the transfer.
									MoveCoin.this.followerCount=followerCount;
									MoveCoin.this.profilePicUrl=profilePicUrl;
									MoveCoin.this.userId=userId;
									MoveCoin.this.username=username;
									MoveCoin.this.mediaCount=mediaCount;
									MoveCoin.this.isPrivate=isPrivate;
											
									requestInfoFor(activity, followerCount, mediaCount,  profilePicUrl, userId, username,isPrivate);
							}
							
						
						}
						catch (Throwable t)
						{
							requestInfoFor(activity, "", "", "", "", "","");
							return null;
						}


	            

	            
	            return null;
	        }
	    };
	    
	    request.setCallback(onSuccess);
	    request.executeWithTimeout(7);
		
		
	}
	
	/**
	 * Saved purchase data is a "|"-separated list of records. The pipe is escaped because split
	 * takes a regex, where a bare "|" means alternation. Records with a blank user id, or with the
	 * signed-in user's id, are skipped; empty data leaves an empty list rather than null.
	 */
	private void loadSavedAccounts()
    {
      String input = AppHelper.getPurchaseData(getBaseContext());
      accounts = new ArrayList<FollowRecord>();
      if(AppHelper.isBlank(input))
      {
          return;
      }

      String[] rawAccounts = input.split("\\|");
      for(String ra: rawAccounts)
      {
          FollowRecord accountData = new FollowRecord(ra);
          if(AppHelper.isBlank(accountData.userId) || accountData.userId.equals(AppHelper.getUserId(getBaseContext())))
          {
              continue;
          }
          accounts.add(accountData);
      }
    }
	
	/**
	 * Static wrapper so the confirmation callable can reach the private showLoading.
	 */
	static void showLoadingFor(MoveCoin t)
	{
	  t.showLoading();
	}
	
	
	
	/**
	 * Static wrapper used by the fetchProfile callback; it goes through requestInfo to
	 * sendInfoRequest.
	 */
	static void requestInfoFor(MoveCoin t,String followerCount, String mediaCount, String profilePicUrl, String userId, String username, String isPrivate)
	{
	  t.requestInfo(followerCount, mediaCount, profilePicUrl, userId, username,isPrivate);
	}
	
	private void requestInfo(String followerCount, String mediaCount, String profilePicUrl, String userId, String username, String isPrivate)
	{
		sendInfoRequest(followerCount, mediaCount, profilePicUrl, userId, username, isPrivate);
	}
	
	
	/**
	 * Shows the info loading layout, which handleInfoResponse hides. type "first" marks this as
	 * the status query; the transfer request sends the same endpoint no type.
	 */
	private void sendInfoRequest(String followerCount, String mediaCount, String profilePicUrl, String userId, String username, String isPrivate)
  {
		loadingLayout.setVisibility(View.VISIBLE);
		
		
				String requestUrl=AppConfig.getBaseUrl()+"users/transfercoin_v6.php";
		        Map<String, String> headers = new HashMap<String,String>();
		        Map<String, String> parameters = new HashMap<String,String>();
		        parameters.put("user_id", AppHelper.getUserId(getBaseContext()));
		        parameters.put("access", AppHelper.getAccessCode(getBaseContext()));
		        parameters.put("type", "first");
		        
		       
		        // If the package lookup fails, pInfo stays null, reading versionCode throws inside
		        // the try, and "apk" is sent as "-1".
		        PackageInfo pInfo=null;
				
				try
				{
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				}
				catch (PackageManager.NameNotFoundException e) {}
				
				
				int apkVersion=-1;
				
				try{
					apkVersion=pInfo.versionCode;
				}
				catch(Exception e){}
		        
		        parameters.put("apk", Integer.toString(apkVersion));
		        
		        Map<String, String> body = new HashMap<String,String>();
		        
		        // "un" is added only when the profile gave a username.
		        if(AppHelper.isBlank(username)==false){
		        	parameters.put("un", username);
		        }
		        	        
		        // The header name is decoded at runtime from a base64 literal, and the value comes
		        // from ApiRequests.getDecodedConstant.
		        headers.put(AppHelper.decodeBase64("SEVBREVS"), ApiRequests.getDecodedConstant());
		        
		        try{
		        	// Sends the device's ANDROID_ID as "hdi"; any failure is ignored and the
		        	// request goes out without it.
		        	headers.put("hdi", android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
		        }
		        catch(Throwable t){}
		        
		        // dt is followerCount|mediaCount, combined by encodeTriple with
		        // userId|profilePicUrl and isPrivate. sendTransfer passes profilePicUrl alone as
		        // the second part and sends userId separately as "ii".
		        String dt=AppHelper.joinWithPipe(followerCount, mediaCount);
		       dt=AppHelper.encodeTriple(dt, AppHelper.joinWithPipe(userId, profilePicUrl), isPrivate);
		        body.put("dt", dt);	
		        
		        headers.put("mud",AppHelper.getStringPref(getBaseContext(), "md5UserData"));	       	
	        
	        // A reply goes to handleInfoResponse and a failure to the toast-only error callback.
	        ApiRequests.addRequest(getBaseContext(), requestUrl, headers, body, parameters, createInfoResponseListener(), createErrorCallback());
	        
	}
	
	/**
	 * Error handler for the info request; it only shows a toast.
	 */
	private Response.ErrorListener createErrorCallback()
    {
		Response.ErrorListener callback=new Response.ErrorListener()  
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
	            AppHelper.showLongToast("داده درستی از سرور دریافت نشد", getBaseContext());
			}
		};
		
		return callback;
    }

	/**
	 * Error handler for the transfer request; it shows the connection-error string resource as a
	 * toast.
	 */
	private Response.ErrorListener createFailureCallback()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
              AppHelper.showLongToast(getResources().getString(StringIds.connectionError), getBaseContext());
            }
        };
    }
	
	/**
	 * Casts the raw reply to String and hands it to handleTransferResponse;
	 * createInfoResponseListener below does the same for handleInfoResponse.
	 */
	private Response.Listener createTransferResponseListener()
    {
        return new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
            		String responseObj = (String)response;
                handleTransferResponse(responseObj);
            }
        };
    }

    private Response.Listener createInfoResponseListener()
    {
        return new Response.Listener()
        {
            @Override
            public void onResponse(Object response)
            {
            		String responseObj = (String)response;
                handleInfoResponse(responseObj);
            }
        };
    }
	
    /**
     * Hides the loading layout, then copies every top-level key of the reply into a string map.
     * Reply text that is not JSON leaves obj null and the map empty, which leads to the denied
     * branch because no "result" key exists. getString also turns non-string values into text, so
     * a numeric 10 becomes "10".
     */
    public void handleInfoResponse(String response)
    {
			this.loadingLayout.setVisibility(View.GONE);
			
			JSONObject obj = null;
			Map<String, String> values = new HashMap<String, String>();

			try { obj = new JSONObject(response); }
			catch( JSONException e ) {  }

			if( obj != null )
			{
					JSONArray names = obj.names();

					// repeated keys are joined with "|*|"
					for( int n = 0, l = names.length(); n < l; n++ )
					{
							String key = null;
							try { key=names.getString( n ); }
							catch(JSONException e) {}

							String value = null;
							try { value=obj.getString( names.getString( n ) ); }
							catch(JSONException e) {}

							if( values.containsKey(key) )
							{
									String pv=values.get(key);

									pv+="|*|";
									pv+=value;

									values.put( key, pv);
							}
							else
							{
									values.put( key, value );
							}
					}
			}
			
			// The "transferables" text, or "" when absent, is captured for the popup shown by
			// tapping the coin list; each reply replaces the listener.
			String coinsCanBeTransferred="";
			if(values.containsKey("transferables"))
			{
				coinsCanBeTransferred=values.get("transferables");
			}
			final String finalTransferables=coinsCanBeTransferred;
			
				this.coinListLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					
					
					AppHelper.showPopup(getBaseContext(), activity, "سکه‌های قابل انتقال",
							finalTransferables,findViewById(ViewIds.popup_anchor), null);
					
				}
				
			});
			
			// The fee reply also sets feePercent through Integer.parseInt. When the key is absent,
			// the local karmozd becomes "-1", so the fee button below stays active.
			String karmozd="";
			if(values.containsKey("karmozd"))
			{
				feeText.setText(values.get("karmozd")+"%");
				karmozd=values.get("karmozd");
                feePercent=Integer.parseInt(values.get("karmozd"));
			}
			else
			{
				feeText.setText("--");
                feePercent=-1;
                karmozd="-1";
			}
			
	  	// A missing key resets each value to "0", so nothing from an earlier reply survives.
	  	if(values.containsKey("transfered"))
	  	{
	  		transferred=values.get("transfered");
	  	}
	  	else
	  	{
	  		transferred="0";
	  	}
	  	
	  	if(values.containsKey("requested"))
	  	{
	  		requested=values.get("requested");
	  	}
	  	else
	  	{
	  		requested="0";
	  	}
	  	
	  	if(values.containsKey("coin_can_trans"))
	  	{
	  		transferableCoins=values.get("coin_can_trans");
	  	}
	  	else
	  	{
	  		transferableCoins="0";
	  	}

        ((TextView)findViewById(ViewIds.transferable_coins_text)).setText(transferableCoins);
	  	
			// Only a "result" of exactly "1" enables transfers; any other value, or none, takes
			// the denied branch.
			if(values.containsKey("result") && values.get("result").equals("1"))
			{
                        statusText.setText("مجاز به انتقال سکه");
                        statusLayout.setBackgroundColor(getResources().getColor(ColorIds.status_background));
                        // The status image is cleared in several ways and hidden before the
                        // allowed icon is set and shown again.
                        statusImage.setImageDrawable(null);
                        statusImage.setImageBitmap(null);
                        statusImage.setImageResource(0);
                        statusImage.destroyDrawingCache();
                        statusImage.setImageResource(-1);
                        statusImage.setImageResource(android.R.color.transparent);
                        statusImage.setVisibility(View.GONE);
                        statusImage.setImageDrawable(getResources().getDrawable(IconIds.status_allowed));
                        statusImage.setVisibility(View.VISIBLE);

                        feeButton.setText("کاهش کارمزد");
                        // A fee of "0" leaves nothing to reduce, so the fee button is greyed and
                        // disabled.
                        if(karmozd.equals("0"))
                        {
                        	feeButton.setBackgroundColor(getResources().getColor(ColorIds.button_disabled));
                        	feeButton.setEnabled(false);
                        }
                        else
                        {
                        	feeButton.setBackgroundColor(getResources().getColor(ColorIds.fee_button_active));
                        	feeButton.setEnabled(true);
                        	
                        	String karmozdText="";
                        	if(values.containsKey("karmozd_txt"))
                        	{
                        		karmozdText=values.get("karmozd_txt");
                        	}
                        	
                        	String cons="";
                        	if(values.containsKey("cons"))
                      		{
                        		cons=values.get("cons");
                      		}
                        	
                        	final String finalConstext=cons;
                        	final String finalKarmozd=karmozd;
                        	final String finalKarmozdText=karmozdText;
                        	
                        	feeButton.setOnClickListener(new View.OnClickListener()
                          {
                            
                            @Override
										public void onClick(View v)
										{
								        	// This listener exists only when karmozd is not "0",
								        	// so the popup shows the karmozd_txt text.
								        	String showContext=finalConstext;
                              if(!finalKarmozd.equals("0"))
                              {
                              	showContext=finalKarmozdText;
                              }
                              AppHelper.showPopup(getBaseContext(), activity, "کاهش کارمزد",
                                  																showContext, findViewById(ViewIds.popup_anchor), null);
										}

					    });
                        }
                        
                        // Enables the inputs. Amounts are still checked against transferableCoins
                        // and the 100 minimum on each click.
                        transferButton.setEnabled(true);
                        amountInput.setEnabled(true);
                        usernameInput.setEnabled(true);
                        transferButton.setBackgroundColor(getResources().getColor(ColorIds.transfer_button_active));
			}
			else
			{
							// On denial the fee button becomes a conditions button, and the fee
							// and notice texts are hidden.
							statusText.setText("نداشتن شرایط انتقال سکه");
                            statusLayout.setBackgroundColor(getResources().getColor(ColorIds.status_background));
														statusImage.setImageDrawable(null);
                            statusImage.setImageDrawable(getResources().getDrawable(IconIds.status_denied));
                            transferButton.setEnabled(false);
                            amountInput.setEnabled(false);
                            usernameInput.setEnabled(false);
                            feeButton.setEnabled(true);
                            feeButton.setText("شرایط");
                            feeButton.setBackgroundColor(getResources().getColor(ColorIds.conditions_button));
							feeText.setVisibility(View.GONE);
							noticeText.setVisibility(View.GONE);
							
							String cons="";
                        	if(values.containsKey("cons"))
                      		{
                        		cons=values.get("cons");
                      		}
                        	
                        	final String finalConstext=cons;
                        	
                        	
                        	
                        	feeButton.setOnClickListener(new View.OnClickListener()
                          {
                            
                            @Override
                              public void onClick(View v)
                              {

                                  
                                  // The popup's single close button runs this callable, which does
                                  // nothing, so pressing it only dismisses the popup.
                                  Callable<Void> con=new Callable<Void>(){
                                      @Override
                                      public Void call()
                                      {
                                          return null;
                                      }
                                  };
                                  AppHelper.showPopupCustomButton(getBaseContext(), activity, "شرایط انتقال سکه",
                                                               finalConstext, null, con, false,"بستن");
                              }

					    });
							
							
                            transferButton.setBackgroundColor(getResources().getColor(ColorIds.button_disabled));
								// An "errors" value of "no_user" clears every WebView cookie,
								// re-enables cookie acceptance, logs out and finishes the
								// activity; any other non-blank value is shown in a popup.
								if(values.containsKey("errors"))
								{
									if(!AppHelper.isBlank(values.get("errors")))
									{
											if(values.get("errors").equals("no_user"))
											{
												
												CookieSyncManager.createInstance(activity); 
												CookieManager cookieManager = CookieManager.getInstance();
												cookieManager.removeAllCookie();
												cookieManager.setAcceptCookie(true);
											
												AppHelper.logout(getBaseContext(), activity);
												
												
												this.activity.finish();
												return;
											}
											else
											{
													AppHelper.showPopup(getBaseContext(), this, "نداشتن شرایط انتقال سکه",
															values.get("errors"),findViewById(ViewIds.popup_anchor), null);
											}
									}
								}
			}
    }
	
	/**
	 * hideLoading runs first, so the transfer button is enabled again whatever the reply says.
	 */
	public void handleTransferResponse(String response)
  {
			this.hideLoading();
			
			if( response == null )
			{
				AppHelper.showLongToast(getResources().getString(StringIds.connectionError), getBaseContext());
				return;
			}
			
			JSONObject obj;
			try { obj = new JSONObject(response); }
          	catch(JSONException e)
            {
                  AppHelper.showLongToast(getResources().getString(StringIds.invalidResponseError), getBaseContext());
                  return;
            }
			
			// When "message" is "1", a popup of one of five server-chosen types is shown and an
			// unknown type shows nothing; there is no return afterward, so the "result" handling
			// below still runs.
			String customMsg=ApiRequests.getJsonString(obj,"message"); 
	    	if(customMsg.equals("1"))
	    	{
	    		String messageType=ApiRequests.getJsonString(obj,"message_type");
		    	String txtBtn=ApiRequests.getJsonString(obj,"txt_btn");
		    	String messageTitle=ApiRequests.getJsonString(obj,"message_title");
		    	String messageContent=ApiRequests.getJsonString(obj, "message_content");	
		    	
		    	// A plain message whose single button only dismisses the popup.
		    	if(messageType.equals("message"))
		    	{
		    		AppHelper.showPopupCustomButton(getBaseContext(), activity, messageTitle,
	    			  messageContent, null, new Callable()
	    			{
	    			  @Override
	    			  public Void call() { return null; }
	    			}, true, txtBtn);
		    	}
		    	else if(messageType.equals("message_and_close_app"))
		    	{
		    		AppHelper.showPopupCustomButton(getBaseContext(), activity, messageTitle,
		    	    			  								messageContent, null, new Callable()
		    	    			{
		    	    			  @Override
		    	    			  public Void call() { 
		    	    				  activity.finish();
		    	    				  return null;
		    	    			  }
		    	    			}, true, txtBtn);			        												

		    	}
		    	else if(messageType.equals("open_settings"))
		    	{
		    		AppHelper.showTwoButtonPopupWithFlag(getBaseContext(), activity, messageTitle,
		    				messageContent,
		    				null, new Callable<Void>()
		    				{
		      			  				@Override
		      			  				public Void call() {
		      			  												
		      			  												Intent intent = new Intent (MoveCoin.this,Settings.class);
		      			  												startActivity(intent);
		      			  												return null;
		      			  				}
		    			
		    				}, new Callable<Void>()
		    				{
		      			  		@Override
		      			  		public Void call() {
		      			  				return null;
		      			  		}
			      		 	}, "صفحه تنظیمات", "بعدا", true);
		    	}
		    	else if(messageType.equals("open_url"))
		    	{
		    		// The confirm button opens "message_url" with ACTION_VIEW, and the second
		    		// button does nothing.
		    		final String url=ApiRequests.getJsonString(obj,"message_url");
		    		
		    		AppHelper.showTwoButtonPopupWithFlag(getBaseContext(), activity, messageTitle,
		    				messageContent,
		  				null, 
		  				new Callable<Void>()
			  				{
			    			  @Override
			    			  public Void call()
			    			  {
			    				  Intent j = new Intent(Intent.ACTION_VIEW);
			    				  j.setData(Uri.parse(url));
			    				  MoveCoin.this.startActivity(j);
			    				  return null;
			    			  }
							
			    			}, new Callable<Void>()
			    				{
				    			  		@Override
				    			  		public Void call()
				    			  		{
				    			  				return null;
				    			  		}
			    		 	}, txtBtn, "بعدا", true);
		    	}
		    	else if(messageType.equals("open_url_and_close_app"))
		    	{
		    		// Opens "message_url" with ACTION_VIEW and finishes this activity, from a
		    		// single button.
		    		final String url=ApiRequests.getJsonString(obj,"message_url");

		    		AppHelper.showPopupCustomButton(getBaseContext(), activity, messageTitle,
		    	    			  								messageContent, null, 
		    	    		new Callable()
		    	    			{
		    	    			  @Override
		    	    			  public Void call()
		    	    			  {
		    	    				  	Intent j = new Intent(Intent.ACTION_VIEW);
			    					    j.setData(Uri.parse(url));
			    					    startActivity(j);
			    					    finish();
			    					    return null;
		    	    			  }
		    	    	      }, true, txtBtn);			        												

		    	}

	    	}

			
			// A reply with no "result" key gets the server-error toast and stops here.
			String result;
			try { result = obj.getString("result"); }
			catch(JSONException e)
			{
				AppHelper.showLongToast(getResources().getString(StringIds.serverError), getBaseContext());
				return;
			}
			
			// "0" means the transfer failed; the "errors" text picks the handling, and a blank
			// value becomes "".
			if(result.equals("0"))
			{
					String errorMessage="";

					String errors=ApiRequests.getJsonString(obj,"errors");
					if( AppHelper.isBlank( errors ) )
					{
							errorMessage="";
					}
					else
					{
							errorMessage=errors;
					}

					// "no_user" naming "0" or the signed-in id logs out, as in the info handler.
					// Any other id removes that account from the saved purchase data.
					if(errorMessage.equals("no_user"))
					{
							String userId=ApiRequests.getJsonString(obj, "user");
							
							if(userId.equals("0") || userId.equals(AppHelper.getUserId(getBaseContext())))
							{

									
							    CookieSyncManager.createInstance(activity); 
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.removeAllCookie();
								cookieManager.setAcceptCookie(true);
									
								
								AppHelper.logout(getBaseContext(), activity);
								
								this.activity.finish();
								return;
							}
							else
							{
								  Context context=getBaseContext();
							      String input = AppHelper.getPurchaseData(context);
							      
							      try
							      {
								      if(!AppHelper.isBlank(input))
		  						      {
								          // Rebuilds the purchase data without records whose
								          // userId matches, adding "|" only between kept records.
								          // Example: records A|B|C with B matching become A|C in
								          // serialized form, and the popup names B's username.
								          String[] rawAccounts = input.split("\\|");
								          
								          String newPurchaseData="";
								          
								          String errorAccounts="";
								          
								          // drop the rejected account from the saved list
								          for(String ra: rawAccounts)
								          {
								        	  	FollowRecord accountData = new FollowRecord(ra);
								        	  	if(!accountData.userId.equals(userId))
								        	  	{
								        	  		if(!AppHelper.isBlank(newPurchaseData))
								        	  		{
								        	  			newPurchaseData+="|";
								        	  		}
								        	  		
									        	  	newPurchaseData+=accountData.serialize();
								        	  	}
								        	  	else
								        	  	{
								        	  		errorAccounts="شما باید با اکانت "+accountData.username;
								        	  		errorAccounts+=" دوباره وارد برنامه شوید.";
								        	  	}
								          }
								          
								          AppHelper.showPopup(getBaseContext(), activity, "خطا", errorAccounts, findViewById(ViewIds.popup_anchor), null);
								          
								          

							        	  // The pruned list replaces the saved purchase data.
							        	  AppHelper.savePurchaseData(context,newPurchaseData);	
								          
		  						      }
							      }
							      catch (Throwable t)
							      {
							    	  // Any failure while rebuilding the list only shows a retry
							    	  // toast, and the saved data is left unchanged.
							    	  AppHelper.showLongToast("خطا - لطفا دوباره تلاش کنید.", getBaseContext());
							      }
								
									// Clears the target field before returning, so the next
									// attempt starts blank.
									usernameInput.setText("");
									return;
							}
					}


					// Other failures show the server's error text, which may be "", in a popup.
					showError(errorMessage);

					return;
			}
			else
			{
					// Any other result counts as success; "cc" is the new coin balance, parsed and
					// saved through setCoinsNum before the UI is reset.
					String cc=ApiRequests.getJsonString(obj,"cc");
					if(cc==null)
					{
							AppHelper.showLongToast(getResources().getString(StringIds.serverError), getBaseContext());

							return;
					}

					AppHelper.setCoinsNum(getBaseContext(), Integer.parseInt(cc));

					onTransferSuccess();
			}
	}
	
	/**
	 * Opens the second transfer screen without a transition animation.
	 */
	private void openSecondScreen()
	{
			Intent intent;

			intent=new Intent(MoveCoin.this, MoveCoinT2.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);


	}
	
	
	/**
	 * Posts the transfer to the same endpoint as the info request but without a type. The target
	 * is read from the username field at send time, and the amount from transferAmount.
	 */
	public void sendTransfer()
  {
          String access=AppHelper.getAccessCode(getBaseContext());

          Map<String, String> headers = new HashMap<String, String>();

          Map<String, String> body = new HashMap<String, String>();

          Map<String, String> arguments = new HashMap<String, String>();
          arguments.put("access", access);
          arguments.put("to", ((EditText)findViewById(ViewIds.username_input)).getText().toString());
          arguments.put("value", transferAmount);
          
          // As in sendInfoRequest, a failed package lookup sends "apk" as "-1".
          PackageInfo pInfo=null;
			
			try
			{
				pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e) {}
			
			
			int apkVersion=-1;
			
			try
			{
				apkVersion=pInfo.versionCode;
			}
			catch(Exception e){}

			
			arguments.put("apk",Integer.toString(apkVersion));

			String requestUrl=AppConfig.getBaseUrl()+"users/transfercoin_v6.php";
			
          
          try{
        	  headers.put("hdi", android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));  
        	  }
        	catch(Throwable t){}

         	headers.put("mud", AppHelper.getStringPref(getBaseContext(), "md5UserData"));
          
          
          headers.put(AppHelper.decodeBase64("SEVBREVS"), ApiRequests.getDecodedConstant());
          
          // These profile fields are still "" if fetchProfile never parsed a profile.
          body.put("ii", userId);
          
          // Unlike the info request, dt carries profilePicUrl without userId, since userId goes in
          // "ii".
          body.put("dt", 
        		  AppHelper.encodeTriple(AppHelper.joinWithPipe(followerCount, mediaCount) , profilePicUrl ,  isPrivate  ));
          
          
          ApiRequests.addRequest(getBaseContext(), requestUrl, headers, body, arguments, createTransferResponseListener(), createFailureCallback());
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
			// Back and other key presses are handled by the base activity's handleBackKey, given
			// the "backEnable" key.
			return super.handleBackKey(keyCode, event, "backEnable");
	}
	
	
	/**
	 * Does nothing when no view has focus, since there is then no window token to hide the
	 * keyboard from.
	 */
	private void hideKeyboard()
  {
      View view = this.getCurrentFocus();
      if (view != null)
      {
          InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
  }
	
	/**
	 * An error popup with a null anchor view, unlike the other popups here, which anchor to
	 * popup_anchor.
	 */
	public void showError(String error)
  {
      AppHelper.showPopup(getBaseContext(), this, "خطا", error, null, null);
  }

  /**
   * Refreshes the coin count and clears both inputs. It locks the controls and resets the fee and
   * status as onCreate does, then opens MoveCoinT2. The info loading layout is made visible again,
   * but no new info request is sent here.
   */
  public void onTransferSuccess()
  {
      updateCoinCount();

      amountInput.setText("");
      usernameInput.setText("");
      ((TextView)findViewById(ViewIds.transferable_coins_text)).setText("---");

      AppHelper.showPopup(getBaseContext(), this, "انتقال سکه", "سکه های شما با موفقیت انتقال پیدا کرد.",null,null);
      feePercent=-1;
      dataLoaded=false;
      transferButton.setEnabled(false);
      amountInput.setEnabled(false);
      usernameInput.setEnabled(false);
      feeButton.setEnabled(false);
      transferButton.setBackgroundColor(getResources().getColor(ColorIds.button_disabled));
      loadingLayout.setVisibility(View.VISIBLE);
      statusText.setText("---");
      feeButton.setText("...");
      openSecondScreen();
  }

}
