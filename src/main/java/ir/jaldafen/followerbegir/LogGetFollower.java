/*
 * Shows the user's follower order statistics. onCreate sets up the layout with a loading view and
 * starts ProfileTask. The task's background step calls fetchProfileJson, which sends a GET to
 * users/stat.php with the access code and user id; its post-execute step passes the text to
 * handleProfileResponse. That step shows a connection or server error toast, or logs the user out
 * on a "no_user" error, or fills the request, got and remaining counts and the status title and
 * then loads the stored avatar. Tapping the status title shows statusMsg, which that step fills.
 */
package ir.jaldafen.followerbegir;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import app.order.AppConfig;
import app.order.AppHelper;
import app.order.IconIds;
import app.order.LayoutIds;
import app.order.StringIds;
import app.order.ViewIds;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGetFollower extends FollowerBaseActivity {

	/**
	 * Set in onCreate. The no_user logout path uses it to clear cookies, log out and finish.
	 */
	LogGetFollower instance;
	/**
	 * Empty until a response arrives, so a tap on the status title before then does nothing.
	 */
	String statusMsg = "";

	/**
	 * Returns null for a null root, a missing key or a value that is not an object. The caller
	 * treats null as a server error.
	 */
	private JSONObject optJsonObject(JSONObject root, String name) {
		if (root == null) {
			return null;
		}
		try {
			return root.getJSONObject(name);
		} catch (JSONException jsonException) {
			return null;
		}
	}

	/**
	 * Returns "" for a null source or a missing key, so the callers compare and check for blank
	 * without null checks.
	 */
	private String optString(JSONObject source, String jsonKey) {
		if (source == null) {
			return "";
		}
		try {
			return source.getString(jsonKey);
		} catch (JSONException jsonException) {
			return "";
		}
	}

	/**
	 * Blocking network call, run from ProfileTask's background step. It returns null on a non-200
	 * status or any exception, which handleProfileResponse reports as a connection error.
	 */
	public String fetchProfileJson() {
		StringBuilder body = new StringBuilder();
		DefaultHttpClient client = AppHelper.createHttpClient(getBaseContext());
		String accessCode = AppHelper.getAccessCode(getBaseContext());
		String userId = AppHelper.getUserId(getBaseContext());

		Map params = new HashMap();
		params.put("access", accessCode);
		params.put("user_id", userId);
		// The access code and user id are passed as query parameters, not as headers.
		String requestUrl = AppConfig.getBaseUrl() + "users/stat.php?"
				+ AppHelper.buildQueryString(params, true);

		HttpGet get = new HttpGet(requestUrl);
		// If the device id cannot be read, the request is sent without the hdi header.
		try {
			String deviceId = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ANDROID_ID);
			get.setHeader("hdi", deviceId);
		} catch (Throwable ignored) {
		}

		try {
			HttpResponse response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			// Only status 200 has its body read; any other status returns null.
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));

				String line;
				// readLine drops line breaks, so the body is the lines joined together, which is
				// enough for parsing JSON.
				while ((line = reader.readLine()) != null) {
					body.append(line);
				}
			} else {
				Log.e("JSON", "Failed to download file");
				return null;
			}
		} catch (Exception exception) {
			Log.e("exception", exception.toString());
			return null;
		}

		return body.toString();
	}

	/**
	 * The placeholder icon shows while loading and for an empty or failed URL. An empty avatar
	 * URL, which handleProfileResponse passes when no image is stored, therefore shows the
	 * placeholder.
	 */
	public void loadProfileImage(String avatarUrl) {
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(IconIds.profilePlaceholder)
				.showImageForEmptyUri(IconIds.profilePlaceholder)
				.showImageOnFail(IconIds.profilePlaceholder)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(
				displayOptions).build();

		// The loader is set up with these options each time before the image is requested.
		ImageLoader.getInstance().init(config);
		final ImageView imageView = (ImageView) findViewById(ViewIds.profileImage);
		ImageLoader.getInstance().displayImage(avatarUrl, imageView,
				displayOptions, new ImageLoadingListener() {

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
						// After loading, the bitmap is redrawn as a circle of size 100 and
						// replaces what the displayer set.
						Bitmap circularBitmap = AppHelper.toCircularBitmap(
								loadedImage, 100);
						imageView.setImageBitmap(circularBitmap);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		setContentLayout(LayoutIds.logGetFollower);

		initMainScreen();

		( (LinearLayout) findViewById(ViewIds.headerPanel)).setVisibility(View.GONE);

		// The coin tab is switched off on this screen.
		setCoinTabState(false);
		applyTypeface(new int[]{ViewIds.followerLogTitle, ViewIds.requestLabel, ViewIds.gotLabel,
				ViewIds.statusTitle, ViewIds.requestCount, ViewIds.gotCount, ViewIds.remainLabel, ViewIds.remainCount});

		((TextView) findViewById(ViewIds.usernameText)).setText("@"
				+ AppHelper.getUsername(getBaseContext()));

		( (LinearLayout) findViewById(ViewIds.followerLoading)).setVisibility(View.VISIBLE);

		disableView(ViewIds.followerLogTab);
		( (TextView) findViewById(ViewIds.statusTitle)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// show the status message, if there is one
				if (AppHelper.isBlank(statusMsg)) {
					return;
				}

				AppHelper.showPopupDismissable(getBaseContext(), activityRef, "", statusMsg, null, null, true);
			}
		});

		// The single "" argument is only there to fill the varargs. The "showProfile" action is
		// what selects the network call.
		new ProfileTask(this, "showProfile").execute(new String[]{""});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.handleBackKey(keyCode, event, "backEnable");
	}

	/**
	 * A non-static inner class, so it reaches the activity's views and fields directly.
	 */
	private class ProfileTask extends AsyncTask {
		String action;

		public ProfileTask(LogGetFollower outerInstance, String currentAction) {
			action = currentAction;
		}

		/**
		 * Only "showProfile" fetches data. Any other action returns "", which fails JSON parsing
		 * and shows the server error toast.
		 */
		protected String loadProfile(String... arguments) {
			if (action.equals("showProfile")) {
				return fetchProfileJson();
			}
			return "";
		}

		/**
		 * null means the network call failed, so it shows a connection error. Text that is not
		 * JSON shows a server error. Both cases hide the loading view.
		 */
		protected void handleProfileResponse(String responseData) {
			if (responseData == null) {
				( (LinearLayout) findViewById(ViewIds.followerLoading)).setVisibility(View.GONE);
				AppHelper.showLongToast(getResources().getString(StringIds.connectionError), getBaseContext());
				return;
			}

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(responseData);
			} catch (JSONException jsonException) {
				( (LinearLayout) findViewById(ViewIds.followerLoading)).setVisibility(View.GONE);
				AppHelper.showLongToast(getResources().getString(StringIds.serverError), getBaseContext());
				return;
			}

			// optString never returns null, so only an exact "no_user" value triggers the logout.
			String noUserFlag = optString(jsonObject, "error");
			if (noUserFlag != null && noUserFlag.equals("no_user")) {
				// force a log out
				CookieSyncManager.createInstance(instance);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				cookieManager.setAcceptCookie(true);
				AppHelper.logout(getBaseContext(), instance);
				instance.finish();
				return;
			}

			// A reply without a "data" object counts as a server error even when the JSON parses.
			JSONObject dataObject = optJsonObject(jsonObject, "data");
			if (dataObject == null) {
				( (LinearLayout) findViewById(ViewIds.followerLoading)).setVisibility(View.GONE);
				AppHelper.showLongToast(getResources().getString(StringIds.serverError), getBaseContext());
				return;
			}

			String unflKardeStr = optString(dataObject, "unfl_karde");
			String unflShodeStr = optString(dataObject, "unfl_shode");
			String gotStr = optString(dataObject, "got");
			String requestStr = optString(dataObject, "request");
			String coinPlusStr = optString(dataObject, "coin_plus");
			String coinMinusStr = optString(dataObject, "coin_minus");
			String remainStr = optString(dataObject, "remain");
			// The avatar comes from the stored "img_uri" preference, not from this response.
			String avatarUrlStr = AppHelper.getStringPref(getBaseContext(), "img_uri");
			String statusTitle = optString(dataObject, "status_title");
			statusMsg = optString(dataObject, "status_msg");
			String statusColor = optString(dataObject, "status_color");

			( (TextView) findViewById(ViewIds.statusTitle)).setText(statusTitle);
			// A missing or unreadable colour leaves the text colour as it is.
			try {
				( (TextView) findViewById(ViewIds.statusTitle)).setTextColor(Color.parseColor(statusColor));
			} catch (IllegalArgumentException noColour) {
			}

			if (avatarUrlStr == null) {
				avatarUrlStr = "";
			}

			// A blank field becomes "0". For example, a missing "got" shows as 0.
			String normalizedUnflKardeStr = AppHelper.isBlank(unflKardeStr) ? "0" : unflKardeStr;
			String normalizedUnflShodeStr = AppHelper.isBlank(unflShodeStr) ? "0" : unflShodeStr;
			String normalizedGotStr = AppHelper.isBlank(gotStr) ? "0" : gotStr;
			String normalizedRequestStr = AppHelper.isBlank(requestStr) ? "0" : requestStr;
			String normalizedCoinPlusStr = AppHelper.isBlank(coinPlusStr) ? "0" : coinPlusStr;
			String normalizedCoinMinusStr = AppHelper.isBlank(coinMinusStr) ? "0" : coinMinusStr;
			String normalizedRemainStr = AppHelper.isBlank(remainStr) ? "0" : remainStr;

			// Going through int and back normalises the digits; for example, "0012" is shown as
			// "12". The remain value is shown as received, after the blank-to-"0" step.
			int requestCount = Integer.parseInt(normalizedRequestStr);
			int getCount = Integer.parseInt(normalizedGotStr);
			int unFlShodeCount = Integer.parseInt(normalizedUnflShodeStr);
			int coinPlusCount = Integer.parseInt(normalizedCoinPlusStr);
			int unArFlCount = Integer.parseInt(normalizedUnflKardeStr);
			int costCount = Integer.parseInt(normalizedCoinMinusStr);

			String requestCountStr = Integer.toString(requestCount);
			String getCountStr = Integer.toString(getCount);
			String unFlShodeCountStr = Integer.toString(unFlShodeCount);
			String coinPlusCountStr = Integer.toString(coinPlusCount);
			String unArFlCountStr = Integer.toString(unArFlCount);
			String costCountStr = Integer.toString(costCount);

			( (TextView) findViewById(ViewIds.requestCount)).setText(requestCountStr);
			( (TextView) findViewById(ViewIds.gotCount)).setText(getCountStr);
			( (TextView) findViewById(ViewIds.remainCount)).setText(normalizedRemainStr);

			( (LinearLayout) findViewById(ViewIds.followerLoading)).setVisibility(View.GONE);
			// The image is requested last, after the counts are on screen and the loading view is
			// hidden.
			loadProfileImage(avatarUrlStr);

		}

		@Override
		protected Object doInBackground(Object[] paramArrayOfParams) {
			// The params arrive as the String[] passed to execute, so the cast matches.
			return this.loadProfile((String[]) paramArrayOfParams);
		}

		@Override
		protected void onPostExecute(Object responseData) {
			// AsyncTask runs this on the main thread, which is why handleProfileResponse can
			// change views.
			this.handleProfileResponse((String) responseData);
		}
	}
}
