/*
 * Pages through full articles with a ViewPager2, one ArticleFragment per article id, and answers
 * the fragments through the Listener callbacks for deletion, display and picture taps. When
 * started with a link extra, it shows a single page with id 0. Otherwise it takes the opened id,
 * the category and the ordered id list from the intent, checks that the article exists, marks it
 * read and shows its category. itemIds is shared by the pager adapter, the page callback and
 * deletion, so a removal changes the list first and then notifies the adapter. Tapping a picture
 * swaps the article for an enlarged image, which back or a tap closes again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import il.co.newsru.classic.R;

import java.util.ArrayList;
import java.util.Collections;

import app.ads.BannerAd;
import app.ads.InterstitialAd;

public class FullArticleActivity extends AppCompatActivity implements ArticleFragment.Listener {
    public ImageLoader imageLoader;
    String articleId;
    String catId;
    /**
     * Address of the enlarged picture, or null when none is shown; it is saved across recreation.
     */
    String bigPictureUrl;
    LinearLayout articleContainer;
    ImageView enlargedImage;
    /**
     * Ordered article ids, one page per entry; a page's position is its index in this list.
     */
    private ArrayList<Integer> itemIds;
    InterstitialAd interstitialAd;
    BannerAd adsBanner;
    /**
     * Time of the last text-site load in milliseconds; it starts at 0, so the first onArticleShown
     * always loads.
     */
    long lastLoadTime;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.article);
        // bigPictureUrl is still null here, so the screen is locked to portrait when the
        // auto-rotate setting is 0 or 2.
        updateOrientation(bigPictureUrl);
        imageLoader = new ImageLoader(getApplicationContext());
        articleContainer = findViewById(R.id.article);

        interstitialAd = new InterstitialAd(this);

        final View btnLogo = findViewById(R.id.logo);
        btnLogo.setOnClickListener(this::onLogoClick);

        final ViewPager2 pager = findViewById(R.id.pager);
        Intent intent = getIntent();
        String lastKnownLink = "";
        // A link start skips the database: the article and category ids become "0", the single
        // page has id 0, and the link is handed to that page's fragment.
        if (intent != null && intent.hasExtra("link")) {
            lastKnownLink = intent.getStringExtra("link");
            findViewById(R.id.list_enlarged_image).setVisibility(View.GONE);
            articleId="0";catId="0";
            itemIds = new ArrayList<Integer>(Collections.singletonList(0));
        } else {
            App.logFirebaseEvent("enter_to", "activity=fullart");
            String adsBannerAdr = "type=request&activity="+getLocalClassName()+"&adid="+getString(R.string.banner_fullart);
            if (App.statsLogger != null) App.statsLogger.log("banner",adsBannerAdr);

            articleId = intent.getStringExtra("ArticleID");
            catId = intent.getStringExtra("ViewCatID");
            itemIds = intent.getIntegerArrayListExtra("ItemIDs");
            long intArticleID = 0;
            try {
                intArticleID = Long.parseLong(articleId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            App.statsLogger.log("start_activity", "FullArt_" + articleId);
            Cursor articleCursor = NewsStore.getArticleCursor(context, articleId);
            articleCursor.moveToFirst();

            String articleURL = "";

            // Anything other than exactly one row for the id ends the screen with a message before
            // the pager is built.
            if (articleCursor.getCount() == 1) {
                articleURL = articleCursor.getString(articleCursor.getColumnIndexOrThrow("Url"));
                adsBanner = new BannerAd(this, findViewById(R.id.adsFullContainer), articleURL, getWindowManager());
            } else {
                Log.d("FullArticleActivity", "Empty art");
                Toast.makeText(this, "error in article", Toast.LENGTH_LONG).show();
                articleCursor.close();
                finish();
                return;
            }
            NewsStore.markAsRead(this, intArticleID);
            // Reopens the enlarged picture that was showing before the activity was recreated.
            if (savedInstanceState != null) {
                onImageClicked(savedInstanceState.getString("BigPictureUrl"));
            }

            showCategoryTitle(articleId);
            articleCursor.close();
        }

        final String useLink = lastKnownLink;

        pager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public boolean containsItem(long itemId) {
                return itemIds.contains((int)itemId);
            }

            @Override
            public Fragment createFragment(int position) {
                interstitialAd.onPageCreated(FullArticleActivity.this);
                // The articleId field is overwritten with the id of every page created, not only
                // the one first opened.
                articleId = itemIds.get(position).toString();
                Fragment fragment = new ArticleFragment();
                Bundle args = new Bundle();
                args.putString("ArticleID",articleId);
                args.putString("ViewCatID",catId);
                if (useLink!=null && !useLink.isEmpty()) args.putString("link",useLink);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return FullArticleActivity.this.itemIds.size();
            }

            @Override
            public long getItemId(int position) {
                return FullArticleActivity.this.itemIds.get(position);
            }
        });

        // Opens on the requested article's page without a scroll animation; in link mode, id 0
        // sits at position 0.
        pager.setCurrentItem(itemIds.indexOf(Integer.valueOf(articleId)), false);

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The title follows the selected page; a position missing from itemIds leaves the
                // title unchanged.
                try {
                    String sid = itemIds.get(position).toString();
                    Log.d("FullArticleActivity", String.format("onPageSelected: pos=%d sid=%s", position, sid));
                    showCategoryTitle(sid);
                } catch (IndexOutOfBoundsException oob) {
                }
                super.onPageSelected(position);
            }
        });
    }

    private void onLogoClick(View v) {
        finish();
    }

    void updateOrientation(String bigPictureUrl) {
        switch (Settings.getAutoRotate(this)) {
            case 0: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
            case 2: setRequestedOrientation(
                    (bigPictureUrl != null ?
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                            /* else */ ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                    break;
        }
    }

    void showCategoryTitle(String articleId) {
        // The cursor is closed by try-with-resources; any failure to read CatName leaves the title
        // as it was.
        try (Cursor articleCursor = NewsStore.getArticleCursor(context, articleId)) {
            String catName = articleCursor.getString(articleCursor.getColumnIndexOrThrow("CatName"));
            final TextView catTitle = findViewById(R.id.CatTitle);
            catTitle.setText(catName);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDeleteRequested(String articleId, String catId) {
        long intArticleID = Long.parseLong(articleId, 10);
        NewsStore.deleteFullArticle(context, intArticleID, catId);
        // Only an id found in itemIds changes the pager; deleting the last remaining id closes the
        // screen.
        int articlePos=itemIds.indexOf(Integer.valueOf(articleId));
        if (articlePos>=0) {
            itemIds.remove(articlePos);
            if (itemIds.size()==0) {
                finish();
                return;
            }
            final ViewPager2 pager = findViewById(R.id.pager);
            pager.getAdapter().notifyItemRemoved(articlePos);
            // After a removal, the next article slides into the same position; when the deleted
            // page was last, the previous page is shown instead. With ids [5, 8, 9], deleting 9 at
            // position 2 leaves [5, 8] and moves to position 1, showing 8.
            if (articlePos < itemIds.size()) {
                this.showCategoryTitle(itemIds.get(articlePos).toString());
            } else {
                articlePos = articlePos - 1;
                pager.setCurrentItem(articlePos, false);
                this.showCategoryTitle(itemIds.get(articlePos).toString());
            }
        }
    }

    @Override
    public void onArticleShown(String lastLink) {
        long actionTime = System.currentTimeMillis();
        // load the text version at most once every two seconds
        if (actionTime - lastLoadTime > 2000) {
            WebView webSiteFull = findViewById(R.id.webSiteFull);
            // This host swap happens before loadTextVersion applies its own rewrites.
            String wLink = lastLink.replace("www.portal.example","txt.portal.example");
            App.loadTextVersion(webSiteFull, wLink);
            lastLoadTime = actionTime;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BigPictureUrl", bigPictureUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an enlarged picture and leaves the screen only when none is shown.
        if (bigPictureUrl != null) {
            onImageClicked(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onImageClicked(String url) {
        bigPictureUrl = url;
        if (url != null) {
            // The image view is looked up and given its close-on-tap listener once, on the first
            // picture opened.
            if (enlargedImage == null) {
                enlargedImage = findViewById(R.id.list_enlarged_image);
                enlargedImage.setOnClickListener(this::onEnlargedImageClick);
            }
            imageLoader.displayImage(url, enlargedImage, false);
        }

        if (enlargedImage != null) {
            enlargedImage.setVisibility((url == null) ? View.GONE : View.VISIBLE);
        }
        // The article and the enlarged picture are shown one at a time. If the setting is 2,
        // updateOrientation then allows rotation while a picture is open and returns to portrait
        // when it closes.
        articleContainer.setVisibility((url != null) ? View.GONE : View.VISIBLE);
        updateOrientation(url);
    }

    private void onEnlargedImageClick(View v) {
        onImageClicked(null);
    }
}
