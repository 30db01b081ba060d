/*
 * Runs one HTTP request and leaves every result in public fields rather than returning it. A
 * caller fills in the url, headers and form body through prepareRequest or postRequest, may set a
 * callback, and then calls start or executeWithTimeout. An AsyncTask runs performRequest on a
 * background thread, and onPostExecute then invokes the callback. performRequest records the
 * status code, response headers, raw body, the top-level JSON fields and resultJson; on a parse or
 * network failure, resultJson is replaced by a small JSON error object built here.
 */
package app.order;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiRequest
{

    public String responseBody="";
	public String body;
	String httpMethod="";
	int timeoutSeconds=7;
	public boolean finished=false;
	Boolean cancelled;
	Boolean hasHeaders;
	Boolean hasFields;
	Boolean refererSet;
	
		
	private String url;
	private Map headers;
	private Context context;
	private String tag;
	public Map responseHeaders;
	public Map responseFields;
	private Map bodyParams;
	/**
	 * -66 means no HTTP response has arrived yet; performRequest overwrites it only once a
	 * response comes back.
	 */
	public int statusCode=-66;
	public String resultJson="";
	private Callable callback;
	
	
	public ApiRequest()
	{
		responseHeaders=new HashMap();
		responseFields=new HashMap();
		hasHeaders=false;
		hasFields=false;
		refererSet=false;
		cancelled=false;
		finished=false;
		statusCode=-66;
	}
	
	private class RequestTask extends AsyncTask<String, String, JSONObject>
	{
		@Override
		protected JSONObject doInBackground(String... params)
		{
			return performRequest();
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			runCallback();
		}
	}
	
	
	/**
	 * Any exception from the callback is swallowed, including the NullPointerException when no
	 * callback was set, so a missing or failing callback is silently ignored.
	 */
	private void runCallback()
	{
		try
		{
			callback.call();
		}
		catch(Exception e)
		{
		}
	}

	public void start()
	{
		executeWithTimeout(7);
	}

	public void executeWithTimeout(int seconds) {
		timeoutSeconds = seconds;
		RequestTask task = new RequestTask();
		task.execute("");
	}

	public JSONObject performRequest()
	{
		OkHttpClient.Builder clientBuilder=new OkHttpClient.Builder();
		// The one timeout value applies to connect, read and write separately, so a slow exchange
		// can take longer than timeoutSeconds in total. Redirects are followed, including between
		// http and https.
		OkHttpClient client=clientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS).readTimeout(timeoutSeconds, TimeUnit.SECONDS).writeTimeout(timeoutSeconds, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).build();
		
		Request.Builder builder = new Request.Builder();

		try {
			builder.url(new URL(url));

		// Only the exact string "POST" sends the body; any other method, including an empty one,
		// becomes a GET and the body is not sent.
		if (httpMethod.equals("POST"))
		{
			MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
			builder.post(RequestBody.create(body,formMediaType));
		}
		else
		{
			builder.get();
		}
		// headers must be non-null; a null map throws here and ends in the outer catch with no
		// response recorded.
		Iterator headerIterator=headers.entrySet().iterator();
		while(headerIterator.hasNext())
		{
			Map.Entry header=(Map.Entry)headerIterator.next();
			builder.addHeader((String)header.getKey(), (String)header.getValue());
		}
		Request request=builder.build();
		Response response=client.newCall(request).execute();
		String bodyText= response.body()!=null ? response.body().string():"";

		statusCode=response.code();

		Iterator it = response.headers().toMultimap().entrySet().iterator();
		String fieldName;
		String fieldValue;
		while(it.hasNext())
		{
			Map.Entry pair = (Map.Entry)it.next();
			fieldName=(String)pair.getKey();
			if(fieldName==null)
			{
				continue;
			}
			hasHeaders=true;

			// repeated headers are joined with "|*|"
			for( String headerValue : (List<String>) pair.getValue() )
			{
				// responseHeaders is never cleared, so running performRequest again on the same
				// instance appends the new values to the old ones.
				if(responseHeaders.containsKey(fieldName))
				{
					String currentValue=responseHeaders.get(fieldName).toString();
					responseHeaders.put(fieldName,currentValue+"|*|"+ headerValue);
				}
				else
				{
					responseHeaders.put(fieldName, headerValue);
				}
			}
		}

		responseBody= response.body()!=null ? bodyText:"";
		resultJson=responseBody;


		JSONArray jsonNames;

		try{
			// Only a top-level JSON object parses; an array, plain text or an empty body throws
			// and takes the e44 path below.
			JSONObject obj = new JSONObject(resultJson);
			jsonNames = obj.names();
			// An empty object has no names; it is a valid reply with no fields.
			int jlen= jsonNames == null ? 0 : jsonNames.length();
			if(jlen>0)
			{
				hasFields=true;
				for (int i = 0; i < jlen;i++) 
				{
					fieldName=jsonNames.getString(i);
					fieldValue=obj.getString(jsonNames.getString(i));

					if(responseFields.containsKey(fieldName))
					{
						String currentValue=responseFields.get(fieldName).toString();
						responseFields.put(fieldName,currentValue+"|*|"+ fieldValue);
					}
					else
					{
						responseFields.put(fieldName, fieldValue);
					}
				}
			}
		}
		catch(Throwable t){
			// the body is not a JSON object: report it as an "e44" error
			String statusCode="0";
			try
			{
				statusCode = Integer.toString(this.statusCode);
				responseFields.put("s", Integer.toString(this.statusCode));
			}
			catch (Throwable ignored)
			{}
			// A body of 2000 characters or fewer is echoed whole as the error text; a longer one
			// is replaced by the parse exception's message. Example: a 502 reply "Bad gateway"
			// gives {"status":"e44","error":"Bad gateway","s":"502"}.
			if(resultJson.length()<=2000)
			{
				responseFields.put("status", "e44");
				responseFields.put("error", resultJson);
				responseFields.put("s", statusCode);
				resultJson="{\"status\":\"e44\",\"error\":"+ JSONObject.quote(resultJson)+",\"s\":\""+statusCode+"\"}";
			}
			else
			{
				responseFields.put("status", "e44");
				responseFields.put("error", t.getMessage());
				responseFields.put("s", statusCode);
				resultJson="{\"status\":\"e44\",\"error\":"+ JSONObject.quote(t.getMessage())+",\"s\":\""+statusCode+"\"}";
			}
		}
		}catch (Throwable ex)
		{
			// Reached when the URL is malformed, headers is null, or the call fails or times out.
			// On a fresh instance with no response, statusCode still holds -66, so the else branch
			// gives {"status":-66,"error":...}; the timeOut branch runs only when the recorded
			// code is 0.
			String statusCode="0";
			try
			{
				statusCode = Integer.toString(this.statusCode);
				responseFields.put("s", Integer.toString(this.statusCode));
			}
			catch (Throwable ignored)
			{}
			if(statusCode.equals("0"))
			{
				responseFields.put("status", "timeOut");
				responseFields.put("error", ex.getMessage());
				resultJson="{\"status\":\"timeOut\",\"error\":"+ JSONObject.quote(ex.getMessage())+"}";
			}
			else
			{
				responseFields.put("status", statusCode);
				responseFields.put("error", ex.getMessage());
				resultJson="{\"status\":"+statusCode+",\"error\":"+ JSONObject.quote(ex.getMessage())+"}";
			}
		}
		// Always null; callers read statusCode, responseFields, responseHeaders and resultJson
		// instead.
		return null;
	}
	

	public void setCallback(Callable callback)
	{
		this.callback=callback;
	}
	
	public void setTag(String tag)
	{
		this.tag=tag;
		refererSet=true;
	}
	
	/**
	 * Replaces the body that prepareRequest built, so call it after prepareRequest.
	 */
	public void setBody(String body)
	{
		hasFields=true;
		this.body=body;

		
	}
	
	public Boolean postRequest(String _url, Map _bodyParams, Map _headers, Context _context)
	{
		return prepareRequest(_url,_bodyParams,_headers,_context,"POST");
	}
	
	/**
	 * Stores the request parts, builds the form body and always returns true. bodyParams must be
	 * non-null and hold String keys and values, or the iteration or cast throws. Example: {a=1,
	 * b=2} gives "a=1&b=2" in the map's iteration order, with no URL-encoding.
	 */
	public Boolean prepareRequest(String _url, Map _bodyParams, Map _headers, Context _context,String _httpMethod)
	{
		url=_url;headers=_headers;context=_context;httpMethod=_httpMethod;
		bodyParams=_bodyParams;
		body="";
		// builds a form-encoded body "key=value&key=value"
		Iterator it = bodyParams.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry)it.next();
			String key= (String) pair.getKey();
			String val= (String) pair.getValue();
			if(body!="")
			{
				body=body+"&";
			}
			body=body+key+"="+val;
		
		}
		return true;
	}

}
