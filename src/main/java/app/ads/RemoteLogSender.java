/*
 * Runs one HTTP GET off the main thread and hands the response body to a Handler on the main
 * looper. When the body contains DEVID, the handler stores the text after "=" in the default
 * shared preferences under "dived". RemoteLogger reads that value back for later URLs.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.obvivik.newsrucoil.App;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class RemoteLogSender implements Runnable {

	private String url;
	private Handler handler;
	
	public RemoteLogSender(String url) {
		this.url = url;
		handler = new Handler(Looper.getMainLooper()) {
		    // Define how to handle any incoming messages here
		    @Override
		    public void handleMessage(Message message) {
		    	Log.v("RemoteLogger","HANDLE HANDLE");
		    	// A failed fetch posts null, which becomes the text "null" here, so it neither
		    	// returns early nor matches DEVID.
		    	String v = ""+message.obj;
		    	if (v.isEmpty()) return;
		    	if (v.contains("DEVID")){
		    		// A body such as "DEVID=123" stores "123". A value that is missing or not an
		    		// int stores an empty string instead.
		    		String[] param = v.split("=");
		    		String value = "";
		    		try {
						// The parse only checks the text; the value stored is still the original
						// text.
						Integer.parseInt(param[1]);
						value = param[1];
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
		    		PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("dived", value).apply();
		    	}
		    }
		};
	}

	/**
	 * Returns the body as text, or null after a protocol or I/O error.
	 */
	public String fetch(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String response = null;
		try {
		    HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
		    HttpEntity entity = httpResponse.getEntity();
		    response = EntityUtils.toString(entity); 
		} catch (ClientProtocolException e) {
			Log.e("RemoteLogger", "ClientProtocolException : " + e);
		} catch (IOException e) {
			Log.e("RemoteLogger", "IOException : " + e);
		}
		return response;
	}
	
	public void postResult(int token, String result) {
		// token becomes the message's what field and result its obj; the handler ignores what.
		handler.obtainMessage(token, result).sendToTarget();
	}
	
	@Override
	public void run() {
   		String result = fetch(url);
   		int token = 1;
   		postResult(token, result);
	}
	
}
