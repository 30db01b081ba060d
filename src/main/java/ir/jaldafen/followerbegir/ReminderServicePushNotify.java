/*
 * Runs each time its broadcast arrives: it asks the server for a push notice, shows a notification
 * when the reply flags one, and re-arms a repeating alarm that targets this same receiver. The
 * repeat interval is taken from each reply, so the server sets how often the check runs. The
 * context from onReceive is kept in a field because the reply is handled later in a callback.
 */
package ir.jaldafen.followerbegir;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.Callable;

import app.order.AppHelper;
import app.order.ApiRequest;
import app.order.ApiRequests;

public class ReminderServicePushNotify extends BroadcastReceiver {
	Context context;
	
	private void processPushMessage(ApiRequest request){

		// A status of -66 ends processing before any field is read, so no notification is shown
		// and no alarm is set.
		if(request.statusCode==-66)
			return;
		
		try{
			String has = (String) request.responseFields.get("hasNoty");
			
			String type="";
			String url="";
			
			// Only "1" in hasNoty shows a notification; a url is read only for the openURL type,
			// and other types pass an empty url.
			if ( !AppHelper.isBlank(has) && has.equals("1"))
			{
				type = (String) request.responseFields.get("type");
				if (type.equals("openURL"))
				{
					url = (String) request.responseFields.get("url");
				}
				// A missing or non-numeric NOTIFICATION_ID throws into the catch below, which also
				// skips rescheduling.
				int notId=Integer.parseInt((String) request.responseFields.get("NOTIFICATION_ID"));
				String title=(String) request.responseFields.get("title");
				String msg=(String) request.responseFields.get("msg");
				AppHelper.showNotification(context, title, msg,notId, type,url);
			}
			
			
			String t= (String) request.responseFields.get("time");
			
			long reminderInterval=Long.parseLong(t);

			AppHelper.putStringPref(context, "time_push_notyfi", t);

			
			// interval arrives in minutes
	        long second=60;
	        long milli=1000;
			// A time of "30" becomes 30 × 60 × 1000 = 1,800,000 ms, used both as the first delay
			// and as the repeat period.
			reminderInterval=reminderInterval*second*milli;
			
			
			if(AppHelper.isBlank(t))
				return;
			
			AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
       		Intent i = new Intent(context, ReminderServicePushNotify.class);

       		int flag=PendingIntent.FLAG_UPDATE_CURRENT;
       		
       		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { 
       			flag|=PendingIntent.FLAG_IMMUTABLE;
       		}
       		// The fixed request code and identical intent make every reply replace the earlier
       		// alarm rather than add another one.
       		PendingIntent pi = PendingIntent.getBroadcast(context, 3, i,flag);

       		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reminderInterval, reminderInterval, pi);
                				
		}catch(Throwable o){}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before the request starts so the asynchronous callback has a context to use.
		this.context=context;
		
		ApiRequest request = ApiRequests.createPushRequest(context);
		request.setCallback(new Callable() {
			public Object call() {
				processPushMessage(request);
				return null;
			}
		});
		request.start();
		
		return;
	}
	

}
