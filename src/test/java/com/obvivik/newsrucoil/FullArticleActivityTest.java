/*
 * Exercises the full article screen: opening from the list, page content and theme colours in the
 * WebView's HTML, swiping between articles, sharing, deleting, the enlarged image with its zoom
 * taps, opening by link, and bad input. Articles come from the store filled through the backend,
 * so most tests call fillDatabase first. The helpers build the activity from an intent, find the
 * pager's current page and read a category's unread count.
 */
package com.obvivik.newsrucoil;

import static com.obvivik.newsrucoil.ArticleListActivityTest.ctx;
import static com.obvivik.newsrucoil.ArticleListActivityTest.fillDatabase;
import static com.obvivik.newsrucoil.ArticleListActivityTest.isRead;
import static com.obvivik.newsrucoil.ArticleListActivityTest.text;
import static com.obvivik.newsrucoil.ArticleListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import il.co.newsru.classic.R;

@RunWith(AppTestRunner.class)
public class FullArticleActivityTest {
    static FullArticleActivity open(Intent intent) {
        FullArticleActivity activity = Robolectric.buildActivity(FullArticleActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, so it has finished before the test
        // looks at the pages.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static FullArticleActivity open(int articleId, Integer... ids) {
        // ArticleID picks the article shown and ItemIDs lists the pager's articles in order;
        // open(1017, 1025, 1021, 1017) shows 1017 as the last of three pages.
        return open(new Intent(ctx, FullArticleActivity.class).putExtra("ArticleID", "" + articleId)
                .putExtra("ViewCatID", "0").putExtra("ItemIDs", new ArrayList<>(Arrays.asList(ids))));
    }

    /** The view of the pager's current page. */
    static View page(FullArticleActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // ViewPager2's fragment adapter tags each page fragment "f" plus its item id, so the
        // current page is found through the item id at the current position.
        long id = pager.getAdapter().getItemId(pager.getCurrentItem());
        return activity.getSupportFragmentManager().findFragmentByTag("f" + id).requireView();
    }

    static int unread(int catId) {
        // The category's row from catListUri carries its unread count in CatNew.
        try (Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(Settings.catListUri, catId), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndexOrThrow("CatNew"));
        }
    }

    @Test
    public void tappedArticleOpensMarkedReadAndSwipesToTheNext() throws Exception {
        fillDatabase();
        ActivityController<ArticleListActivity> list = ArticleListActivityTest.openList("0");
        ((ListView) list.get().findViewById(R.id.lvData)).getChildAt(1).performClick();
        // The click starts the article screen from the list; the test replays that intent to build
        // the screen.
        FullArticleActivity activity = open(shadowOf(list.get()).getNextStartedActivity());
        View page = page(activity);
        assertEquals("Египет открыл пограничный переход в Рафахе", text(page, R.id.txtArtTitle));
        assertEquals("15.12.2026 14:40", text(page, R.id.pubdate));
        assertEquals("Фото: пресс-служба", text(page, R.id.txtImageAuthor));
        assertEquals("Ближний Восток", text(activity.findViewById(R.id.article), R.id.CatTitle));
        String html = shadowOf((WebView) page.findViewById(R.id.webview_full)).getLastLoadDataWithBaseURL().data;
        // Day theme: these link and text colours on a white background.
        assertTrue(html, html.contains("color: #1565c0;") && html.contains("background-color: #ffffff;color: #212121;"));
        assertTrue(html, html.contains("<p>Переход будет работать пять дней в неделю.</p>"));
        // The test expects the opened article to be marked read at once, while the category's
        // unread count stays at 4 and drops to 3 only after the list is paused and stopped.
        assertTrue(isRead(1024));
        assertEquals(4, unread(3));
        list.pause().stop();
        assertEquals(3, unread(3));

        ViewPager2 pager = activity.findViewById(R.id.pager);
        // Eight drags of a tenth of the width move the page 80 % to the left, with 20 ms of looper
        // time after each one; a second after endFakeDrag lets the pager settle on the next
        // article.
        pager.beginFakeDrag();
        for (int i = 0; i < 8; i++) {
            pager.fakeDragBy(-pager.getWidth() / 10f);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        pager.endFakeDrag();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("В Лондоне открылась выставка древних рукописей", text(page(activity), R.id.txtArtTitle));
        assertEquals("Мир", text(activity.findViewById(R.id.article), R.id.CatTitle));
    }

    /** The system's night mode, which the app follows by default; day colours are checked in the test above. */
    @Test
    @Config(qualifiers = "night")
    public void articleTakesTheNightColoursInNightMode() throws Exception {
        fillDatabase();
        // Opens a single page; the night qualifier is expected to turn the HTML to a dark
        // background with light text.
        String html = shadowOf((WebView) page(open(1024, 1024)).findViewById(R.id.webview_full)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("color: #90caf9;") && html.contains("background-color: #121212;color: #e0e0e0;"));
    }

    @Test
    public void shareSendsTitleAndBodyWithSourceLink() throws Exception {
        fillDatabase();
        FullArticleActivity activity = open(1007, 1007);
        page(activity).findViewById(R.id.button_share).performClick();
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Маккаби выиграл домашний матч Евролиги", send.getStringExtra(Intent.EXTRA_TITLE));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The body begins with the summary and includes the source line with the article's
        // address.
        assertTrue(body, body.startsWith("Команда победила с разницей в 12 очков."));
        assertTrue(body, body.contains("источник: https://www.news-site.example/sport/20261215/1007.html"));
    }

    @Test
    public void deleteRemovesArticleStepsBackFromTheLastAndClosesOnTheOnlyOne() throws Exception {
        fillDatabase();
        FullArticleActivity activity = open(1017, 1025, 1021, 1017);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // Deleting the last of three pages (1017 at index 2) leaves two pages and steps back to
        // index 1, which is article 1021.
        page(activity).findViewById(R.id.bottom_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Тель-Авив закрывает набережную на ремонт", text(page(activity), R.id.txtArtTitle));
        // The row must be gone from the store as well, not only from the pager.
        try (Cursor c = ctx.getContentResolver().query(Settings.allItemUri, null, "_id = 1017", null, null)) {
            assertEquals(0, c.getCount());
        }
        page(activity).findViewById(R.id.bottom_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting 1021 leaves only 1025; deleting that one too closes the activity.
        assertEquals("В Хайфе построят новый университетский кампус", text(page(activity), R.id.txtArtTitle));
        page(activity).findViewById(R.id.bottom_delete).performClick();
        assertTrue(activity.isFinishing());
    }

    static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            // A down and an up 50 ms apart at the same point make one tap. The 100 ms idle between
            // taps keeps two taps within a double tap, and the final second lets any delayed tap
            // handling run.
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The horizontal scale with which the view draws its picture. */
    static float drawnScale(ImageView view) {
        float[] values = new float[9];
        // The image matrix holds nine values, and MSCALE_X among them is the horizontal scale.
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void imageEnlargesZoomsOnDoubleTapAndClosesOnTapOrBack() throws Exception {
        fillDatabase();
        FullArticleActivity activity = open(1007, 1007);
        View article = activity.findViewById(R.id.article);
        ScaledImageView image = activity.findViewById(R.id.list_enlarged_image);
        // Tapping the thumbnail shows the enlarged view and hides the article; the bitmap arrives
        // in the background.
        page(activity).findViewById(R.id.list_image).performClick();
        waitFor(() -> image.getDrawable() != null);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, article.getVisibility());
        // The fitted scale is the one the view starts with, and the zoom levels are checked as
        // multiples of it.
        float fitted = drawnScale(image);
        assertTrue(fitted > 0f);
        // A double tap toggles the scale between 1 and 2, and the drawn scale follows: 2 × fitted,
        // then fitted again.
        tap(image, 2);
        assertEquals(2f, image.scale, 0f);
        assertEquals(2 * fitted, drawnScale(image), 1e-4f);
        tap(image, 2);
        assertEquals(1f, image.scale, 0f);
        assertEquals(fitted, drawnScale(image), 1e-4f);
        // Zoomed in once more, a new bitmap is expected to bring the drawing back to the fitted
        // scale.
        tap(image, 2);
        image.setImageBitmap(((BitmapDrawable) image.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(fitted, drawnScale(image), 1e-4f);
        // A single tap closes the enlarged image and shows the article again.
        tap(image, 1);
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, article.getVisibility());

        page(activity).findViewById(R.id.list_image).performClick();
        // Back closes the enlarged image the same way.
        activity.onBackPressed();
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, article.getVisibility());
    }

    @Test
    public void linkLoadsThePageAndShowsTheArticleOnceStored() throws Exception {
        String url = "https://www.news-site.example/israel/20261215/1025.html";
        // The intent carries only a link and no ArticleID, and the store is still empty.
        FullArticleActivity activity = open(new Intent(ctx, FullArticleActivity.class).putExtra("link", url));
        View page = page(activity);
        // Until the article is stored, both headers stay hidden and the WebView loads the page
        // from the text host at the same path.
        assertEquals(View.GONE, page.findViewById(R.id.article_fragment_top_header).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.article_fragment_bottom_header).getVisibility());
        assertEquals("https://txt.news-site.example/israel/20261215/1025.html",
                shadowOf((WebView) page.findViewById(R.id.webview_full)).getLastLoadedUrl());
        // Filling the store afterwards is expected to bring the stored article and its header into
        // the same page.
        fillDatabase();
        waitFor(() -> text(page, R.id.txtArtTitle).length() > 0);
        assertEquals("В Хайфе построят новый университетский кампус", text(page, R.id.txtArtTitle));
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_fragment_top_header).getVisibility());
    }

    @Test
    public void unknownArticleClosesWithErrorAndEmptyLinkIsIgnored() {
        // 9999 is not in the empty store, so the screen shows an error toast and finishes.
        FullArticleActivity activity = open(9999, 9999);
        assertEquals("error in article", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // An empty link loads nothing and leaves the screen open with its header shown.
        activity = open(new Intent(ctx, FullArticleActivity.class).putExtra("link", ""));
        View page = page(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.article_fragment_top_header).getVisibility());
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.webview_full)).getLastLoadedUrl());
        assertTrue(!activity.isFinishing());

        // A fragment made without arguments still attaches its view under R.id.article.
        ArticleFragment fragment = new ArticleFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.article, fragment).commitNow();
        assertEquals(activity.findViewById(R.id.article), fragment.requireView().getParent());
    }
}
