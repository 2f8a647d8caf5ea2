/*
 * Refreshes the local news store from a remote feed in the background. Each start command queues
 * an UpdaterTask on a one-thread pool, so runs never overlap and each ends with stopSelf for its
 * own start id. A run checks connectivity, starts a banner fetch on a separate thread, checks the
 * remote logging switch and the dollar rate, may delete articles when the server says so, then
 * pulls news in batches until one signals the end and waits for queued image downloads. Progress
 * goes out as package-restricted "com.wapil.broadcast" broadcasts with status 300, then 100, then
 * 200.
 */
package com.obvivik.newsrucoil;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ads.AppUtils;
import app.ads.HttpUtils;
import app.ads.RemoteLogger;

public class UpdaterService extends Service {
    final String TAG = "UpdaterService";
    /**
     * Created in onCreate; shutdown in onDestroy still lets already queued tasks run.
     */
    ExecutorService executor;
    Context context;
    private NewsStore newsStore = null;
    /**
     * Shared between fetchNews and the loop in run; set by fetchNews when no further batch is
     * expected.
     */
    boolean finished = false;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        newsStore = NewsStore.getInstance(this);
        Log.d(TAG, "MyService onCreate");
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown, not shutdownNow, so a task in progress is not interrupted.
        executor.shutdown();
        Log.d(TAG, "MyService onDestroy");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "MyService onStartCommand");
        Runnable r = new UpdaterTask(startId);
        executor.execute(r);
        // Returns the base class's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }




    class UpdaterTask implements Runnable{
        ImageLoader imageLoader;
        int startId;
        public UpdaterTask(int startId) {
            this.startId = startId;
            Log.d(TAG, "MyRun#" + startId + " create");
            // One ImageLoader per task; its executor is shut down at the end of run, so a task
            // instance cannot be run twice.
            imageLoader = new ImageLoader(context);
        }
        /**
         * Returns the number of rows inserted from one batch and sets finished whenever this batch
         * is the last one or the response has nothing usable.
         */
        private int fetchNews() {
            // Requests items after the last stored id, so each call in run's loop continues from
            // what the previous call inserted.
            String getNewsURL = "https://news.backend.example/news/getregex55_utf.php?since=" + NewsStore.getLastId(context) + "&v=" + AppUtils.getVersionCode(getApplicationContext()) + "&l=20";

            int count = 0;
            int artcount = 0;
            ContentValues[] values = null;
            ImageView list_image = new ImageView(context);
            String eresult = HttpUtils.downloadText(getNewsURL);

            // Responses shorter than 10 characters are treated as empty and end the loop.
            if (eresult.length() >= 10) {
                String el = "";
                // The last "found ... news" header wins, and only its first word is parsed: "found
                // 7 new news" gives "7".
                Pattern p = Pattern.compile("(?s)found (.*?) news");
                Matcher m = p.matcher(eresult);
                while (m.find()) {
                    el = m.group(1).split(" ")[0];
                }
                // A non-numeric count leaves count at 0, which ends the loop with nothing
                // inserted.
                try {
                    count = Integer.parseInt(el);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (count != 0) {
                    // Blocks are counted in a first pass to size the array, then the matcher is
                    // reset and walked again to fill it.
                    p = Pattern.compile("(?s)beginarticle (.*?) endarticle");
                    m = p.matcher(eresult);
                    while (m.find()) {
                        artcount += 1;
                    }
                    if (artcount != 0) {
                        values = new ContentValues[artcount];
                        m.reset();
                        int i = 0;
                        while (m.find()) {
                            el = m.group(1);
                            // The -1 limit keeps trailing empty fields so the indexes stay
                            // aligned; each block needs at least 14 tab-separated fields.
                            String[] projection = el.split("\t", -1);
                            String aid = projection[0];
                            String doubleDate = projection[2];
                            String imgURL = projection[3];
                            String artfull = projection[5];
                            String arttitle = projection[4];
                            String artUrl = projection[7];
                            String imageURLbigpage = projection[10];
                            String imageAuthor = projection[11];
                            String OrigID = projection[12];
                            String ProvID = projection[13];
                            ContentValues cv = new ContentValues();
                            cv.put("_id", aid);
                            cv.put("Title", arttitle);
                            cv.put("Image", imgURL);
                            cv.put("Full", artfull);
                            cv.put("CatID", projection[1]);
                            cv.put("PubDate", doubleDate);
                            cv.put("Summary", projection[6]);
                            cv.put("Url", artUrl);
                            cv.put("isHot", projection[8]);
                            cv.put("NewsTS", projection[9]);
                            cv.put("ImageBigPage", imageURLbigpage);
                            cv.put("ImageAuthor", imageAuthor);
                            cv.put("OrigID", OrigID);
                            cv.put("ProvID", ProvID);
                            values[i++] = cv;
                            // Requests each list image through the ImageLoader into an off-screen
                            // ImageView, queuing work on its executor that run waits for at the
                            // end.
                            imageLoader.displayImage(imgURL, list_image, true);

                        }
                        // A short insert count is only logged; the method still returns what was
                        // actually added.
                        int articles_added = getContentResolver().bulkInsert(Settings.allItemUri, values);
                        if (articles_added != artcount) Log.d("UPDATER", "Error news insertion");

                        // A batch of fewer than 20 is taken as the last one: 45 new items arrive
                        // as 20, 20 and 5, so three calls run.
                        if (artcount < 20) {
                            finished = true;
                        }
                        return articles_added;
                    } else {
                        finished = true;
                        return 0;
                    }
                } else {
                    finished = true;
                    return 0;
                }
            } else {
                finished = true;
                return 0;
            }
        }

        public void fetchBanners() {
            String getBanURL = "http://backend.example/remlog/getbanners.php";
            String eresult = HttpUtils.downloadText(getBanURL);
            eresult = "" + eresult;
            eresult = eresult.trim();
            String[] projection = eresult.split("&");
            for (String el : projection) {
                String el2 = "";
                if (el.contains("ComID")) {
                    el2 = el.substring(6);
                    continue;
                }
            }
        }

        public void checkNeedLog(){
            // Only checked while logging is enabled; the "NO" answer turns it off for the rest of
            // the process through the static flag.
            if (!RemoteLogger.enabled)return;
            String needLogURL = "http://backend.example/remlog/needlog.php";
            String eresult = HttpUtils.downloadText(needLogURL);
            eresult = "" + eresult;
            if (eresult.equalsIgnoreCase("NO")){
                RemoteLogger.enabled = false;
                return;
            }
        }

        void finishRun(){
            // Sends the final 200 status, then stopSelf(startId), which stops the service only if
            // no newer start id has arrived.
            Log.d(TAG, "MyRun#" + startId + " end, stopSelf(" + startId +")");
            Intent intent = new Intent("com.wapil.broadcast");
            intent.setPackage(getApplicationContext().getPackageName());
            intent.putExtra("status", 200);
            sendBroadcast(intent);
            stopSelf(startId);
        }

        public void updateDollarRate(){
            try{
            String url = "http://backend.example/news/getdollar.php";
            String eresult = HttpUtils.downloadText(url);
            // Concatenating with "" turns a null download into the text "null" instead of
            // throwing.
            eresult = "" + eresult;
            if (eresult.equalsIgnoreCase(":") || eresult.equalsIgnoreCase(""))return;
            // Expects "date:rate"; a response without a colon makes projection[1] throw, which the
            // catch only prints.
            String[] projection = eresult.split(":");
            String rate_date = projection[0];
            String rate = projection[1];
            NewsStore.saveRates(context,rate_date,rate);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            Intent intent = new Intent("com.wapil.broadcast");
            intent.setPackage(getApplicationContext().getPackageName());

            // Offline, the run reports status 200 at once and stops without touching the store.
            if (!AppUtils.isNetworkConnected(context)) {
                intent.putExtra("status", 200);
                sendBroadcast(intent);
                stopSelf(startId);
                return;
            }
            // The banner thread is never joined, so the run does not wait for it.
            Thread fetchBannersThread = new Thread(this::fetchBanners);
            fetchBannersThread.start();
            checkNeedLog();

            updateDollarRate();

            intent.putExtra("status", 300);
            sendBroadcast(intent);

            // Any response containing "yes" triggers the deletion before new news is fetched.
            String result = HttpUtils.downloadText("https://news.backend.example/news/forceall.php");
            if (result.contains("yes")) {
                NewsStore.deleteArticle(context, 0);
            }
            try{
                intent.putExtra("status", 100);
                sendBroadcast(intent);
                // The flag is reset because it persists on the service from a previous run.
                finished=false;
                while(true) {
                    fetchNews();
                    if (finished)break;
                }
                // Shutting down and then waiting lets every queued image download finish before
                // the final broadcast.
                imageLoader.executor.shutdown();
                try {
                    imageLoader.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException ignored) {
                }
                Log.d(TAG, "After shutdown");
            }
            catch (NullPointerException ignored){

            }
            intent.putExtra("status", 200);
            sendBroadcast(intent);
            finishRun();
        }
    }
}
