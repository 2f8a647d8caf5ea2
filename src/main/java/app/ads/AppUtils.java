/*
 * Static helpers for the ad code: copying a stream, reading the app's version code and name from
 * the package manager, checking for a connected network, and opening a URL with a view intent. The
 * version lookups use the application context from App when no context is given, and return a
 * default value when the lookup fails.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obvivik.newsrucoil.App;

import java.io.InputStream;
import java.io.OutputStream;

public class AppUtils {


    /**
     * Method to copy contents of one stream into another
     *
     * @param bis - Source input stream
     * @param bos - Destination output stream
     */
    public static void copyStream(InputStream bis, OutputStream bos) {
        // Reads up to 1024 bytes at a time until read returns -1, and writes only the bytes
        // actually read; neither stream is closed here, so the caller keeps ownership of both.
        try{
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = bis.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
        }catch(Exception e){}
    }

    /**
     * @return versionCode
     */
    public static int getVersionCode() {
        return getVersionCode(null);
    }

    public static int getVersionCode(Context context) {
        // A null context is replaced by the application context, which lets the no-argument
        // overload work from anywhere.
        if(context==null) context= App.getAppContext();
        // Stays -1 when the package lookup fails, so callers can tell that no version was read.
        int versionCode=-1;
        try{
            PackageInfo pInfo =context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode=pInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * @return versionName
     */
    public static String getVersionName() {
        Context context= App.getAppContext();
        // Left empty when the lookup fails.
        String versionName="";
        try{
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName=pInfo.versionName;
        }catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }
        return versionName;
    }

    /**
     * Checks if a network is available at the moment or not
     *
     * @param mContext - Context of the Activity
     * @return - true if network is available else false
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo!=null && networkInfo.isConnected());
    }

    public static void openUrl(Context context,String url){
        try{
            Uri webpage=Uri.parse(url);
            Intent intent=new Intent(Intent.ACTION_VIEW,webpage);
            ContextCompat.startActivity(context,intent,null);
        }catch (Exception e){
            // The log tag is the calling context's class name, so a failure is logged under the
            // screen that asked for the URL.
            Log.e(context.getClass().getSimpleName(),"Failed to open url: "+url);
        }
    }
}
