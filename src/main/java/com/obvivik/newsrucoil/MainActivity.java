/*
 * Runs the home screen of a news reader: a category list fed by a CursorLoader over the category
 * URI, current weather, currency rates, a menu and an ad banner. onCreate wires the views,
 * registers a receiver for updater status broadcasts, starts the loader and calls startUpdate.
 * startUpdate, when online, runs the weather download task and starts UpdaterService. That
 * service's status broadcasts toggle the update button and progress bar and refresh the rates. A
 * "link" extra in the launch intent or a later intent opens either an in-app article or an
 * external URL.
 */
package com.obvivik.newsrucoil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AppUtils;
import app.ads.BannerAd;
import app.ads.CategoryListAdapter;
import app.ads.FileCache;
import app.ads.HttpUtils;
import app.ads.OnItemClickListener;

import com.obvivik.newsrucoil.push_notifications.AppFirebaseMessagingService;

import il.co.newsru.classic.R;

import java.util.Date;
import java.util.Random;

import tools.AppInfoAction;

public class MainActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Downloads current weather for the default city on a background thread and fills the weather
     * views on the UI thread. The "" + prefix turns a null download into the text "null", which
     * has no colon, so the views are left unchanged.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String cityid = Settings.getDefaultCity();
            // The urls argument is ignored; the city id comes from Settings and the version code
            // from the activity.
            return "" + HttpUtils.downloadText("http://app-backend.example/remlog.logs-host.example/get_curweather.php?ver=" + MainActivity.this.versionCode + "&cityid=" + cityid);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            result = "" + result;
            // Expected format: city:state:icon:temp:humidity:pressure
            if (result.contains(":")) {
                // split drops trailing empty strings, so an empty last field or a colon inside the
                // city name changes the count and the whole update is skipped. For example,
                // "Haifa:Clear:01d:24:60:1012" gives six parts.
                String[] res = result.split(":");
                if (res.length == 6) {
                    String city = res[0];
                    String state = res[1];
                    String icon = res[2];
                    String temp = res[3];
                    String hum = res[4];
                    String press = res[5];
                    // Kept so the city-list and forecast screens receive the last shown city.
                    MainActivity.this.cityName = city;
                    TextView tv_cur_city = MainActivity.this.findViewById(R.id.cur_city);
                    SpannableString content = new SpannableString(city);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    tv_cur_city.setText(content);
                    ((TextView) MainActivity.this.findViewById(R.id.cur_descr)).setText(state);
                    ((TextView) MainActivity.this.findViewById(R.id.cur_temp)).setText(temp + "°");
                    ((TextView) MainActivity.this.findViewById(R.id.cur_hum)).setText(hum + "%");
                    ((TextView) MainActivity.this.findViewById(R.id.cur_press)).setText(press);
                    // The icon resource is found by name at runtime, so icon "01d" resolves to raw
                    // resource weather_icon_01d.
                    Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), MainActivity.this.getResources().getIdentifier("weather_icon_" + icon, "raw", MainActivity.this.getPackageName()));
                    ImageView weather_icon = MainActivity.this.findViewById(R.id.cur_icon);
                    weather_icon.setImageBitmap(bitmap);
                }
            }
        }
    }

    String logTag = "MainActivity";
    CategoryListAdapter adapter;
    /**
     * Stays null until a weather load succeeds; the click handlers then pass the text "null".
     */
    String cityName;
    BroadcastReceiver statusReceiver;
    /**
     * Set in onCreate and used by clearOldRecords.
     */
    private NewsStore newsStore = null;
    ProgressBar progressBar;
    ImageButton menuButton;
    ImageButton updateButton;
    /**
     * Sent with backend requests and shown in the about dialog.
     */
    int versionCode;
    String versionName;
    LoaderManager loaderManager;
    CursorLoader loader;

    /**
     * Handles the app's "com.wapil.broadcast" intents. A missing status extra defaults to 0, which
     * matches no branch. Each status is tested on its own, so only the matching one acts.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            Log.d(MainActivity.this.logTag, "onReceive: status = " + status);
            // 300: rates changed, 100: update started, 200: update finished
            if (status == 300) {
                MainActivity.this.showRates();
            }
            if (status == 100) {
                // INVISIBLE keeps the button's layout space.
                MainActivity.this.updateButton.setVisibility(View.INVISIBLE);
                MainActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
            if (status == 200) {
                MainActivity.this.progressBar.setVisibility(View.GONE);
                MainActivity.this.updateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The swipe spinner is cleared as soon as the update starts; progress is shown by the progress
     * bar through status broadcasts instead. New category data arrives through the loader, not
     * through notifyDataSetChanged.
     */
    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        private final SwipeRefreshLayout refreshLayout;

        RefreshListener(SwipeRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
        }

        @Override
        public void onRefresh() {
            MainActivity.this.startUpdate();
            MainActivity.this.adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs fetchBanner off the main thread, where Android forbids network calls.
     */
    class BannerThread extends Thread {
        @Override
        public void run() {
            MainActivity.this.fetchBanner();
        }
    }

    class CategoryClickListener implements OnItemClickListener {
        public void onItemClick(View view, int position, long id) {
            MainActivity.this.onCategoryClick(view, position, id);
        }
    }

    public static void requestStoragePermission(Activity activity) {
        // The request is made only when write access is not yet granted. The request code is 0.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    private static void onNotificationPermissionResult(Boolean isGranted) {
    }

    private void fetchBanner() {
        // A value from 0 to 9998 is added to the request as r.
        int r = new Random().nextInt(9999);
        String bannerJson = HttpUtils.downloadText("http://newsrucoil.app-backend.example/newsru.co.il/getbanner.php?v=" + this.versionCode + "&r=" + r);
        // The response is currently not used
        bannerJson.trim();
        bannerJson.equalsIgnoreCase("");
    }

    /**
     * Registration must happen before the activity reaches STARTED, which a field initializer
     * guarantees.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> onNotificationPermissionResult(isGranted));

    private void requestNotificationPermission() {
        // The toast appears only when the system reports that the user declined before; the
        // request is launched either way.
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            Toast.makeText(this, "Notification permission is needed for app functionality", Toast.LENGTH_LONG).show();
        }
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A deep link is handled before the rest of setup; setup still continues, so the main
        // screen sits beneath the opened screen.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("link")) {
            handleDeepLink(getIntent());
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermission();
            }
        }

        // Night mode is applied before any content is set, so the layout inflates with the chosen
        // theme.
        PrefActivity.applyNightMode(Settings.getDayNight(this));
        this.newsStore = NewsStore.getInstance(this);

        Log.d(this.logTag, "Start Activity");
        if (App.statsLogger != null) {
            App.statsLogger.log("start_activity", "MainActivity");
        }
        App.logFirebaseEvent("enter_to", "activity=main");
        // This must run before setContentView, because Android rejects window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With false, defaults are written only when they have never been applied.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        this.versionCode = AppUtils.getVersionCode(getApplicationContext());
        this.versionName = AppUtils.getVersionName();
        setContentView(R.layout.cat_list);
        new BannerAd(this, findViewById(R.id.adsMainContainer), "", getWindowManager());
        // Warn when the build still uses the test ad unit
        if (getString(R.string.banner_main).equals("ca-app-pub-3940256099942544/6300978111")) {
            Toast.makeText(this, "Warning testad in strings", Toast.LENGTH_LONG).show();
        }
        String banner_log = "type=request&activity=" + getLocalClassName() + "&adid=" + getString(R.string.banner_main);
        if (App.statsLogger != null) {
            App.statsLogger.log("banner", banner_log);
        }
        MainActivity.requestStoragePermission(this);
        // Expired articles and cached files are removed before the loader first reads the
        // categories.
        clearOldRecords(Settings.getKeepDays(this));
        NewsStore.refreshQuery(this);
        if (Settings.getAutoRotate(this) != 1) {
            // The screen is locked to portrait unless auto-rotate is set to 1.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.progressBar = findViewById(R.id.progress);
        this.progressBar.setVisibility(View.GONE);
        this.updateButton = findViewById(R.id.btnUpdate);
        this.statusReceiver = new StatusReceiver();
        IntentFilter statusIntentFilter = new IntentFilter("com.wapil.broadcast");
        // From API 33 the export flag is accepted; RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.statusReceiver, statusIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.statusReceiver, statusIntentFilter);
        }
        this.loaderManager = getSupportLoaderManager();
        // Columns map by position to views: CatName to catname, CatCnt to catcnt, CatNew to
        // catnew. The cursor starts null and is supplied in onLoadFinished.
        String[] columns = new String[]{"CatName", "CatCnt", "CatNew"};
        int[] toViews = new int[]{R.id.catname, R.id.catcnt, R.id.catnew};
        this.adapter = new CategoryListAdapter(this, R.layout.cat_list_row, null, columns, toViews, 0, new CategoryClickListener());
        ((ListView) findViewById(R.id.listCats)).setAdapter(this.adapter);
        // The city menu opens the city list, while tapping the city name opens the forecast.
        findViewById(R.id.cur_city_menu).setOnClickListener((View v) -> onCurrentCityClick(v));
        findViewById(R.id.cur_city).setOnClickListener((View v) -> onForecastClick(v));
        // Shows stored rates at once, before any update finishes.
        showRates();
        // Loader id 1 is also restarted in onStart; onCreateLoader ignores the id.
        this.loaderManager.initLoader(1, null, this);
        this.updateButton = findViewById(R.id.btnUpdate);
        this.updateButton.setOnClickListener((View v) -> onUpdateClick(v));
        this.menuButton = findViewById(R.id.btnMenu);
        this.menuButton.setOnClickListener((View v) -> showPopupMenu(v));
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.pullToRefreshMain);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(swipeRefreshLayout));
        // Runs on every creation, including recreation after rotation when rotation is allowed.
        startUpdate();
        new BannerThread().start();
        WebView webView = findViewById(R.id.webSiteMain);
        App.loadTextVersion(webView, "http://txt.newsru.co.il");
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("link")) {
            handleDeepLink(intent);
        }
    }

    /**
     * A null or empty link is ignored. Article URLs of the site open in FullArticleActivity, and
     * other links go to AppUtils.openUrl.
     */
    private void handleDeepLink(Intent intent) {
        String link = intent.getStringExtra("link");
        if (link != null && !link.isEmpty()) {
            if (AppFirebaseMessagingService.isSiteArticleUrl(link)) {
                openArticle(link);
            } else {
                AppUtils.openUrl(this, link);
            }
        }
    }

    private void openArticle(String link) {
        Intent intent = new Intent(getApplicationContext(), FullArticleActivity.class);
        intent.putExtra("link", link);
        startActivity(intent);
    }

    private void onCurrentCityClick(View v) {
        Intent intent = new Intent(getApplicationContext(), WeatherCitylistActivity.class);
        intent.putExtra("CityName", "" + this.cityName);
        startActivity(intent);
    }

    private void onForecastClick(View v) {
        Intent intent = new Intent(getApplicationContext(), ForecastActivity.class);
        intent.putExtra("CityName", "" + this.cityName);
        startActivity(intent);
    }

    private void onUpdateClick(View v) {
        startUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    private void showPopupMenu(View view) {
        // The popup is anchored to the menu button whatever view was clicked.
        PopupMenu popup = new PopupMenu(this, this.menuButton);
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
        popup.setOnMenuItemClickListener((MenuItem item) -> onPopupMenuItem(item));
        popup.show();
    }

    /**
     * Returns true even for items handleMenuItem does not handle.
     */
    private boolean onPopupMenuItem(MenuItem item) {
        handleMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleMenuItem(item);
    }

    /**
     * Shared by the options menu and the popup. It returns true for the three known items and
     * false otherwise, letting the framework continue with unknown items.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                App.statsLogger.log("start_activity", "about");

                // Managed dialog id 1 is built by onCreateDialog; the activity creates it once and
                // reuses it afterwards.
                showDialog(1);
                return true;

            case R.id.menu_delete:
                App.statsLogger.log("start_activity", "deleteAll");
                // Logged as deleteAll before the NewsStore call.
                NewsStore.deleteArticle(this, 0);
                return true;

            case R.id.menu_prefs:
                App.statsLogger.log("start_activity", "setup");

                startActivity(new Intent(this, PrefActivity.class));
                return true;

            default:
                break;
        }

        return false;
    }

    /**
     * Bound to a long press on the version text in the about dialog.
     */
    private boolean onVersionLongClick(View v) {
        AppInfoAction.run();
        Toast.makeText(this, R.string.onAppInfoClick, Toast.LENGTH_LONG).show();

        return true;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is built here; other ids go to the framework.
        if (id != 1) {
            return super.onCreateDialog(id);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.help, (ViewGroup) findViewById(R.id.about_dlg));
        TextView tvVersion = layout.findViewById(R.id.tvAppVersion);
        // %d needs versionCode to be an int; for example, name 2.1 and code 45 show "Version 2.1
        // Build 45".
        tvVersion.setText(String.format("Version %s Build %d", this.versionName, this.versionCode));
        tvVersion.setOnLongClickListener((View v) -> onVersionLongClick(v));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout).setCancelable(true).setTitle("О приложении").setPositiveButton("ОК", (DialogInterface dialog, int which) -> dismissDialog(dialog, which));
        Dialog dialog = builder.create();

        Button buttonPrivatePolicy = layout.findViewById(R.id.buttonPrivatePolicy);
        buttonPrivatePolicy.setOnClickListener((View v) -> openPrivacyPolicy(v));
        return dialog;
    }

    private void openPrivacyPolicy(View v) {
        // Open Privacy Policy html page in browser
        String url = "http://app-backend.example/NewsRuCoIl_privacy_policy.html";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; the exception is ignored so
     * destruction still completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(this.statusReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(this.logTag, "Setting screen name: " + "MainActivity");
        this.updateButton = findViewById(R.id.btnUpdate);
        this.updateButton.setOnClickListener((View v) -> onResumeUpdateClick(v));
        this.progressBar.setVisibility(View.GONE);
        this.updateButton.setVisibility(View.VISIBLE);
    }

    private void onResumeUpdateClick(View v) {
        startUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.loaderManager.restartLoader(1, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The count is used only for logging.
        int numRecords = cursor.getCount();
        Log.d(this.logTag, "onLoadFinished " + numRecords + " records");
        if (this.adapter != null) {
            this.adapter.swapCursor(cursor);
        } else {
            Log.v(this.logTag, "OnLoadFinished: mCatListAdapter is null");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        } else {
            Log.v(this.logTag, "OnLoadFinished: mCatListAdapter is null");
        }
    }

    /**
     * The category id is passed as a string. A view tag of another type makes the cast throw, and
     * only the articles extra is skipped; a null tag is passed as a null extra. The list screen
     * opens in all three cases.
     */
    private void onCategoryClick(View view, int position, long id) {
        Log.d(this.logTag, "CLICK: position" + position + " id " + id);

        Intent intent = new Intent(getApplicationContext(), ArticleListActivity.class);
        intent.putExtra("CatID", "" + id);

        try {
            String articles = (String) view.getTag(R.id.articles);
            intent.putExtra("articles", articles);
        } catch (Exception e) {
        }

        startActivity(intent);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = Settings.catListUri;
        this.loader = new CursorLoader(this, uri, null, null, null, null);
        return this.loader;
    }

    /**
     * Online, it starts the weather task and UpdaterService and hides the update button until
     * status broadcasts restore it. Offline, it shows a toast and nothing is started.
     */
    public void startUpdate() {
        if (AppUtils.isNetworkConnected(this)) {
            new WeatherLoadTask().execute("");
            this.updateButton.setVisibility(View.INVISIBLE);
            Intent serviceIntent = new Intent(this, UpdaterService.class);
            try {
                // startService can throw, for example when background service starts are refused;
                // the error is only printed.
                startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, "Подключитесь к интернету для update", Toast.LENGTH_LONG).show();
    }

    /**
     * getRates must return at least two entries: index 0 is shown as dollars and index 1 as euros.
     */
    public void showRates() {
        String[] rates = NewsStore.getRates(this);
        String usd = rates[0];
        String eur = rates[1];
        ((TextView) findViewById(R.id.dollar)).setText("$ " + usd);
        ((TextView) findViewById(R.id.euro)).setText("€ " + eur);
    }

    /**
     * Removes stored articles by keepDays and trims the file cache to the same age window.
     */
    public void clearOldRecords(int keepDays) {
        this.newsStore.removeArticle(keepDays);
        FileCache cache = new FileCache(this);
        // The long literal keeps the product from overflowing int. For example, 25 days gives
        // 2,160,000,000 ms, which exceeds the int maximum of 2,147,483,647. With keepDays 7 the
        // cutoff is now minus 604,800,000 ms.
        long renewTime = new Date(System.currentTimeMillis() - keepDays * 86400000L).getTime();
        cache.trimOlderThan(renewTime);
    }
}
