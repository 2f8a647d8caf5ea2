/*
 * Sends log events as GET requests whose URL carries the event, an encoded message, the app and OS
 * versions, a session id and the stored device id. Each log call builds the URL at once and queues
 * a RemoteLogSender on a single worker thread. The requests therefore go out one at a time, in
 * call order.
 */
package app.ads;

import android.os.Build;

import androidx.preference.PreferenceManager;

import com.obvivik.newsrucoil.App;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteLogger {

	private String tag = "RemoteLogger";
	/**
	 * Static, so turning it off stops logging for every instance.
	 */
	public static boolean enabled = true;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private String buildUrl(String reason, String logmessage){
		int verCode = AppUtils.getVersionCode();
		String verName = AppUtils.getVersionName();
		String aVer = Build.VERSION.RELEASE;
		int aSdk = Build.VERSION.SDK_INT;
		String devId = getDeviceId();
		String ssId = App.getSessionId();
		try {
			// A stored id that does not parse as an int is sent as empty, and the stored value is
			// reset to empty.
			Integer.parseInt(devId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			devId = "";
			PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("dived", devId).apply();
		}
		String url = "http://logs.example/log.php?";
		url += "&ssid=" + ssId + "&event=" + reason + "&descr=" + URLEncoder.encode(logmessage);
		url += "&build=" + verCode + "&vers=" + URLEncoder.encode(verName);
		url += "&devid=" + devId + "&arel=" + aVer + "&asdk=" + aSdk;
		return url;
	}
	
	private String getDeviceId(){
		return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("dived", "");
	}

	public void log(String reason, String logmessage){
		if (!enabled) return;
		String url = buildUrl(reason, logmessage);
		RemoteLogSender sender = new RemoteLogSender(url);
		executor.execute(sender);
	}
}
