/*
 * Shows the articles of one category as a list backed by a CursorLoader, with a banner ad,
 * pull-to-refresh and a hidden text-site WebView for the category address. The CatID extra picks
 * the category: its number selects the name and address from NewsStore, and its raw string is the
 * loader's selection. Tapping a row opens FullArticleActivity with the ids of every row, so the
 * article screen can page through them. When that screen returns, the list is either rebuilt by
 * relaunching this activity or simply reloaded.
 */
package com.obvivik.newsrucoil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import advert.AdConstants;

import il.co.newsru.classic.R;

import java.util.ArrayList;

import app.ads.ArticleListAdapter;
import app.ads.BannerAd;

public class ArticleListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    String logTag = "ArticleListActivity";
    ArticleListAdapter adapter;
    ListView listView;
    Context context;
    /**
     * Raw CatID extra, used both as the query selection and as the ViewCatID passed to the article
     * screen.
     */
    String catId;
    String catTitle;
    CursorLoader loader;
    Intent launchIntent;
    LoaderManager loaderManager;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.art_list);
        if (Settings.getAutoRotate(this)!=1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        launchIntent = getIntent();

        // A missing or non-numeric CatID leaves catNumber at 0. The raw string is still kept in catId.
        String catIdText = launchIntent.getStringExtra("CatID");
        int catNumber=0;
        try { catNumber = Integer.parseInt(catIdText); } catch (NumberFormatException e) { e.printStackTrace(); }
        // Stays -1 when the articles extra is absent or not a number.
        int cntArt=-1;

        try { cntArt = Integer.parseInt(launchIntent.getStringExtra("articles")); } catch (Exception ignored) {}

        this.catId=catIdText;

        if (App.statsLogger!=null) App.statsLogger.log("start_activity","ArtList_"+catIdText);

        final String catName, catUrl;
        catName = NewsStore.getCategoryName(this,catNumber);
        catUrl = NewsStore.getCategoryUrl(this,catNumber);
        catTitle = catName;

        App.logFirebaseEvent("enter_to", "activity=artlist");

        View adContainerView = findViewById(R.id.bottom_banner_wrap).findViewById(R.id.wrapped_banner);
        // A known count of five or fewer gets the short-list banner format. For example,
        // articles="3" takes the second branch, while "12" or no extra takes the default one.
        if (cntArt==-1 || cntArt > 5) {
            new BannerAd(this, adContainerView, catUrl, getWindowManager());
        } else {
            new BannerAd(this, adContainerView, catUrl, getWindowManager(), AdConstants.shortListFormat,null,1);
        }

        final TextView catTitleView = findViewById(R.id.CatTitle);
        catTitleView.setText(catName);

        loaderManager=getSupportLoaderManager();
        String[] uiBindFrom = { "_id", "Title", "PubDate", "Summary" };
        int[] uiBindTo = { R.id.id, R.id.title, R.id.pubdate, R.id.summary};
        // Columns _id, Title, PubDate and Summary are bound in order to the four row views; the
        // adapter has no cursor until the loader delivers one.
        adapter = new ArticleListAdapter(this,R.layout.art_list_row, null, uiBindFrom, uiBindTo,0, catUrl, (view, position, id) -> {
            Log.e(logTag, "CLICK: position" + position + " id " + id);

            Intent next = new Intent(getApplicationContext(), FullArticleActivity.class);
            next.putExtra("ArticleID",""+id);
            next.putExtra("ViewCatID",""+catId);

            // Ids are collected in display order and narrowed to int, matching the Integer list
            // that FullArticleActivity pages through.
            ArrayList<Integer> idlist = new ArrayList<>(listView.getCount());
            for (int i = 0; i < listView.getCount(); i++) {
                idlist.add((int) listView.getItemIdAtPosition(i));
            }
            next.putExtra("ItemIDs", new ArrayList<>(idlist));
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(next, 0);
        });

        listView = findViewById(R.id.lvData);
        listView.setAdapter(adapter);


        // Loader id 2 is the one restartLoader reuses in onActivityResult.
        loaderManager.initLoader(2,null,this);

        // When the mark-as-read setting is 0, each row scrolled off the top is marked read: with
        // firstVisibleItem 3, the row at position 2 is marked.
        if (Settings.getMarkAsRead(context)==0) listView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem>0) {
                    long scrolledPastId = view.getItemIdAtPosition(firstVisibleItem - 1);
                    NewsStore.markAsRead(context, scrolledPastId);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
        });

        final ImageButton btnLogo = findViewById(R.id.logo);
        btnLogo.setOnClickListener(v -> finish());


        listView.invalidate();
        listView.invalidateViews();

        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
        // The refresh indicator is cleared as soon as the updater service is started; it does not
        // wait for new data.
        pullToRefresh.setOnRefreshListener(() -> {
            startService(new Intent(context, UpdaterService.class));
            adapter.notifyDataSetChanged();
            pullToRefresh.setRefreshing(false);
        });

        WebView webLine = findViewById(R.id.webSiteList);
        App.loadTextVersion(webLine, catUrl);
    }

    @Override
    public void onStop() {
        super.onStop();
        NewsStore.refreshQuery(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==0) {
            // restart the list so articles read in the meantime disappear, otherwise just reload it
            if (Settings.getMarkAsRead(context)==0) {
                finish();
                startActivity(launchIntent);
            } else loaderManager.restartLoader(2,null,this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The query runs on Settings.artListUri with catId as the selection string and no
        // selection arguments or sort order.
        return loader = new CursorLoader(this, Settings.artListUri, null, catId, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursor, Cursor data) {

        int count = data.getCount();
        Log.d(logTag, "onLoadFinished " + count + " records");

        if (adapter != null) {
            // swapCursor gives the adapter the new rows to draw.
            adapter.swapCursor(data);
        } else {
            Log.v(logTag, "OnLoadFinished: mAdapter is null");
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursor) {
        if (adapter != null) {
            // Clearing the cursor drops the adapter's reference before the loader's data goes
            // away.
            adapter.swapCursor(null);
        } else {
            Log.v(logTag, "OnLoadFinished: mAdapter is null");
        }
    }

}
