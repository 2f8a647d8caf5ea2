/*
 * Shows one news article in a WebView with its title, image, date and share and delete controls,
 * in one of two modes chosen from the fragment arguments. With an "ArticleID" argument it reads
 * the row from NewsStore at once, binds the views, renders the stored body as local HTML and marks
 * the article read. With a "link" argument it hides both headers, loads the page itself, and polls
 * the content provider on a background thread until a row with that URL appears, then binds it on
 * the UI thread the same way. The host receives callbacks through Listener when it implements it,
 * and onDestroy stops the polling and its executor.
 */
package com.obvivik.newsrucoil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import il.co.newsru.classic.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class ArticleFragment extends Fragment {
    // Контейнер должен реализовать этот интерфейс
    public interface Listener {
        /**
         * Called only after a stored article body has been loaded as local HTML, never when a
         * plain link is loaded.
         */
        void onArticleShown(String url);
        void onImageClicked(String url);
        void onDeleteRequested(String articleId, String url);
    }

    /**
     * A single thread, so at most one polling loop runs for this fragment; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts true and is cleared when the article is found, when a check fails, or on destroy; it
     * is never set back, so a fragment instance polls at most once.
     */
    private final AtomicBoolean polling = new AtomicBoolean(true);

    /**
     * Set only when the attached Context implements Listener, and null again after onDetach, so
     * every call site checks for null.
     */
    private Listener listener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before shutdownNow so the loop exits even when the interrupt only
        // wakes a sleep: the sleep's catch restores the interrupt and the loop then finds the flag
        // false.
        polling.set(false);
        executor.shutdownNow();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the inflated layout stays empty and nothing is loaded.
        if (args == null) return;

        final Context ctx = view.getContext();

        // --- загрузка по ссылке ---
        if (args.containsKey("link")) {
            String link = args.getString("link", null);
            // A present but null or empty link ends setup and leaves the blank layout; it does not
            // fall through to the database path.
            if (link == null || link.isEmpty()) {
                return;
            }

            // Скрываем хедеры
            view.findViewById(R.id.article_fragment_top_header).setVisibility(View.GONE);
            view.findViewById(R.id.article_fragment_bottom_header).setVisibility(View.GONE);

            // Загружаем страницу
            loadArticleWeb(link);

            // Поллинг БД по url
            startPolling(link);
            // Returning here keeps link mode from also trying the "ArticleID" path.
            return;
        }

        // --- статья из БД ---
        final String articleId = args.getString("ArticleID");
        // A missing id is logged and the view stays empty.
        if (articleId == null || articleId.isEmpty()) {
            Log.e("ArticleFragment", "Wrong article id, " + articleId);
            return;
        }

        App.logFirebaseEvent("enter_to", "fragment=article");
        App.statsLogger.log("start_activity", "FullArt_" + articleId);

        // The try-with-resources closes the cursor on every path, including the early return; the
        // outer catch logs any failure, such as a missing column, instead of crashing.
        try (Cursor c = NewsStore.getArticleCursor(ctx, articleId)) {
            // Exactly one row is required; zero rows or duplicates only show a toast.
            if (c.getCount() != 1 || !c.moveToFirst()) {
                Log.d("TAG", "Empty art, id = " + articleId);
                Toast.makeText(ctx, "error in article", Toast.LENGTH_LONG).show();
                return;
            }

            String url = c.getString(c.getColumnIndexOrThrow("Url"));
            String origid = c.getString(c.getColumnIndexOrThrow("OrigID"));
            // The " *tab* " markers are stripped; this stripped body is also what sharing later
            // turns into plain text.
            String full = c.getString(c.getColumnIndexOrThrow("Full")).replace(" *tab* ", "");
            // Swaps one host name in the body for another, appends a link back to the source URL,
            // then wraps everything in the themed page.
            String artBodyHtml = buildArticleHtml(ctx, full.replace("afisha.backend.example/", "bravo.news-site.example/")
                    + "<br><br><a href=" + url + ">перейти на сайт</a>");

            String image = c.getString(c.getColumnIndexOrThrow("Image"));
            String title = c.getString(c.getColumnIndexOrThrow("Title"));
            String pubDate = c.getString(c.getColumnIndexOrThrow("PubDate"));
            String imageAuthor = c.getString(c.getColumnIndexOrThrow("ImageAuthor"));
            String artcatid = c.getString(c.getColumnIndexOrThrow("CatID"));

            bindArticleViews(articleId, artcatid, url, origid, full, image, title, pubDate, imageAuthor);
            loadArticleWeb(url, artBodyHtml);

            // Пометить прочитанной
            try {
                // The id must parse as a long: "12345" marks row 12345 read, while "abc" is only
                // logged and the article still shows.
                NewsStore.markAsRead(ctx, Long.parseLong(articleId));
            } catch (NumberFormatException e) {
                Log.e("ArticleFragment", "Failed to parse long from article id = " + articleId + ":\n" + e.getMessage());
            }
        } catch (Exception e) {
            Log.e("ArticleFragment", "Failed to open article, id = " + articleId + ":\n" + e.getMessage());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.article_fragment, container, false);
    }

    // ======== вспомогательные методы ========

    private void bindArticleViews(String articleId,
                                  String artCatId,
                                  String originUrl,
                                  String origId,
                                  String fullBodyInline,
                                  String imageUrl,
                                  String title,
                                  String pubDate,
                                  String imageAuthor) {
        // Also called from the UI thread after polling finds the article; if the view has been
        // destroyed by then nothing is bound.
        View root = getView();
        if(root == null) return;

        Context ctx = root.getContext();

        ((TextView) root.findViewById(R.id.id)).setText(articleId + " " + origId);
        ((TextView) root.findViewById(R.id.txtImageAuthor)).setText(imageAuthor);
        ((TextView) root.findViewById(R.id.txtArtTitle)).setText(title);

        // Delete
        root.findViewById(R.id.bottom_delete).setOnClickListener(v ->
                notifyDeleteRequested(articleId, artCatId, v)
        );

        // Image
        ImageView iv = root.findViewById(R.id.list_image);
        // A new ImageLoader is made on every bind.
        ImageLoader imageLoader = new ImageLoader(ctx);
        imageLoader.displayImage(imageUrl, iv, true);
        iv.postInvalidate();
        // The click hands the image URL, not the article id, to the listener.
        iv.setOnClickListener(v -> notifyImageClicked(imageUrl, v));

        // Date
        ((TextView) root.findViewById(R.id.pubdate)).setText(pubDate);

        // Share
        root.findViewById(R.id.button_share)
                .setOnClickListener(v -> shareArticle(articleId, fullBodyInline, originUrl, title, v));

        iv.invalidate();
    }

    private void notifyDeleteRequested(String articleId, String catId, View anchor) {
        if (listener != null) listener.onDeleteRequested(articleId, catId);
    }

    private void notifyImageClicked(String imageUrl, View anchor) {
        if (listener != null) listener.onImageClicked(imageUrl);
    }

    private void shareArticle(String articleId, String fullBody, String originUrl, String title, View anchor) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        App.statsLogger.log("start_activity", "share_" + articleId);

        String shareBody = String.format("%s\n\nисточник: %s\n\nотправлено из %s",
                htmlToText(fullBody),
                originUrl.startsWith("//") ? "https:" + originUrl : originUrl,
                "https://play.google.com/store/apps/details?id=com.obvivik.newsrucoil");

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TITLE, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The chooser is titled with the app name and lets the user pick the receiving app.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
    }

    /**
     * With exactly one data string that string is rendered as local HTML and url only goes to the
     * listener; with none, url itself is loaded after a host rewrite.
     */
    private void loadArticleWeb(String url, String... data) {
        View root = getView();
        if(root == null) return;
        Context ctx = root.getContext();
        WebView webview = getView().findViewById(R.id.webview_full);

        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        // Third-party cookies are accepted for this WebView so content embedded from other sites
        // on the page can keep its cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);

        // Setting a client keeps link navigation inside this WebView; after every page finishes it
        // evaluates a snippet that appends a script element to the head, with Date.now() as a
        // query so each load fetches it fresh.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);

                String jsCode = "javascript:(function() {"
                        + "    var script = document.createElement('script');"
                        + "    script.type = 'text/javascript';"
                        + "    script.src = 'https://static.news-site.example/js/mobile-ads-injection.js?cb='+Date.now();"
                        + "    document.head.appendChild(script);"
                        + "})()";

                webview.evaluateJavascript(jsCode, null);
            }
        });
        // Font size comes from Settings and is applied before loading, so the first render already
        // uses it.
        ws.setDefaultFontSize(Settings.getFontSize(ctx));
        if(data.length == 1) {
            // A fixed site base URL lets relative links and images in the stored HTML resolve
            // against the site.
            webview.loadDataWithBaseURL("https://txt.news-site.example", data[0], "text/html", "UTF-8", null);
            if (listener != null) listener.onArticleShown(url);
        } else {
            // One host name is swapped for another before loading.
            webview.loadUrl(url.replace("www.news-site.example","txt.news-site.example"));
        }
    }

    /**
     * Each color is masked with 0xffffff to drop the alpha byte, so %x prints six hex digits:
     * 0xFF336699 becomes 0x336699 and prints as "336699"; without the mask it would print
     * "ff336699", which is not a valid six-digit CSS color.
     */
    private String buildArticleHtml(Context ctx, String content) {
        return String.format(
                "<html><head><meta http-equiv='content-type' content='text/html; charset=utf-8' />"
                        + "<base href=http://news-site.example/ target=_blank />"
                        + "<style>a:link { color: #%x; }</style></head>"
                        + "<body style=\"background-color: #%x;color: #%x;\"><p>%s</body></html>",
                (ContextCompat.getColor(ctx, R.color.artLink) & 0xffffff),
                (ContextCompat.getColor(ctx, R.color.artBackground) & 0xffffff),
                (ContextCompat.getColor(ctx, R.color.artText) & 0xffffff),
                content
        );
    }

    private String htmlToText(final String html) {
        // Html.fromHtml drops the tags, so "<p>Hi <b>there</b></p>" comes out roughly as "Hi
        // there" followed by line breaks.
        return Html.fromHtml(html).toString();
    }

    /**
     * Runs on the executor thread: the first check is after 5 s, then every 15 s, so checks happen
     * at about 5, 20, 35 seconds and so on until the flag is cleared.
     */
    private void pollForArticle(String url) {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        while (polling.get()) {
            checkArticleInDb(url);
            // Rechecking here skips the 15 s sleep once the article has been found.
            if (!polling.get()) break;
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void startPolling(String url) {
        executor.submit(() -> pollForArticle(url));
    }

    /**
     * Owns the cursor until it is found: it is closed here when the row is missing or on failure,
     * otherwise ownership passes to the UI-thread runnable.
     */
    private void checkArticleInDb(String url) {
        Cursor c = null;
        try {
            c = queryArticle(url);
            Activity act = getActivity();
            // A detached fragment, a null cursor or an empty result counts as not found yet, so
            // polling continues.
            if (act == null || c == null || !c.moveToFirst()) {
                // Статья ещё не найдена — курсор больше не нужен
                if (c != null) c.close();
                return;
            }
            // Stopping before posting ensures the loop ends and the row is bound only once.
            polling.set(false);
            Cursor found = c;
            // The view must be touched on the UI thread; bindArticleCursor closes the cursor when
            // done.
            act.runOnUiThread(() -> bindArticleCursor(found, url));
        } catch (Exception e) {
            Log.e("ArticleFragment", "Failed to check db for article: " + url + ":\n" + e.getMessage());
            // Any failure ends polling for good; the article is then never bound automatically.
            polling.set(false);
            if(c != null && !c.isClosed()) c.close();
        }
    }

    private void bindArticleCursor(Cursor c, String url) {
        try {
            showArticle(c);
        } catch (Exception e) {
            Log.e("ArticleFragment",
                    "Failed to update ui after querying for article: " + url + ":\n" + e.getMessage());
        } finally {
            // The cursor is closed here in every case, since checkArticleInDb handed it over open.
            if (c != null && !c.isClosed()) c.close();
        }
    }

    private Cursor queryArticle(String url) {
        Cursor c;
        // The URL is passed as a bound argument and must match the Url column exactly.
        String selection = "Url=?";
        String[] selectionArgs = new String[]{url};
        Context ctx = getContext();
        // A null Context yields a null cursor, which checkArticleInDb treats as not found.
        if (ctx != null) {
            c = ctx.getContentResolver().query(Settings.artListUrlUri, null, selection, selectionArgs, null);
        } else {
            c = null;
        }
        return c;
    }

    /**
     * Expects a cursor already moved to its first row; the id is read from the "_id" column here
     * rather than from the arguments.
     */
    private void showArticle(Cursor c) {
        View root = getView();
        if(root == null) return;
        Context ctx = root.getContext();

        String articleId = c.getString(c.getColumnIndexOrThrow("_id"));
        String originUrl = c.getString(c.getColumnIndexOrThrow("Url"));
        String origId = c.getString(c.getColumnIndexOrThrow("OrigID"));

        String full = c.getString(c.getColumnIndexOrThrow("Full"))
                .replace(" *tab* ", "");
        String fullHtml = buildArticleHtml(ctx, full.replace("afisha.backend.example/", "bravo.news-site.example/")
                + "<br><br><a href=" + originUrl + ">перейти на сайт</a>");

        String imageUrl = c.getString(c.getColumnIndexOrThrow("Image"));
        String title = c.getString(c.getColumnIndexOrThrow("Title"));
        String pubDate = c.getString(c.getColumnIndexOrThrow("PubDate"));
        String imageAuthor = c.getString(c.getColumnIndexOrThrow("ImageAuthor"));
        String catid = c.getString(c.getColumnIndexOrThrow("CatID"));

        // Link mode hid both headers; they are shown again now that article data exists.
        root.findViewById(R.id.article_fragment_top_header).setVisibility(View.VISIBLE);
        root.findViewById(R.id.article_fragment_bottom_header).setVisibility(View.VISIBLE);

        bindArticleViews(articleId, catid, originUrl, origId, full, imageUrl, title, pubDate, imageAuthor);
        // Replaces the page loaded by link with the stored HTML and, through the one-data branch,
        // fires onArticleShown.
        loadArticleWeb(originUrl, fullHtml);
    }
}
