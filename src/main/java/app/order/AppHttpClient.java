/*
 * An Apache DefaultHttpClient built with its default parameters; the constructor keeps no
 * reference to the Context.
 */
package app.order;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Apache client that the screens' blocking calls use.
 */
public class AppHttpClient extends DefaultHttpClient {
    public AppHttpClient(Context context) {
        super();
    }
}
