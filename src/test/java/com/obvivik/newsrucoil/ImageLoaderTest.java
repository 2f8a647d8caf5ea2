/*
 * Checks ImageLoader against the test backend. A loaded image must land in the memory cache, the
 * disk cache and its view; a missing one must count a failure and show the placeholder; and
 * repeated loads must leave few file descriptors open. Each test shuts the loader's executor down
 * and waits for it, which is how it knows every queued load has finished.
 */
package com.obvivik.newsrucoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import il.co.newsru.classic.R;

@RunWith(AppTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void displayImageCachesAndShowsItOrThePlaceholder() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader loader = new ImageLoader(activity);
        ImageView shown = new ImageView(activity), failed = new ImageView(activity);
        String url = "http://backend.example/images/blue.png", missing = "http://backend.example/images/none.png";
        loader.displayImage(url, shown, true);
        loader.displayImage(missing, failed, true);
        // Shutdown lets the queued loads finish, and waiting on it makes their results visible
        // here.
        loader.executor.shutdown();
        loader.executor.awaitTermination(30, TimeUnit.SECONDS);
        // Idling the main looper runs the work the loads left on it before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bitmap = loader.memoryCache.get(url);
        assertEquals(160, bitmap.getWidth());
        assertTrue(loader.diskCache.fileFor(url).length() > 0);
        assertSame(bitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertNull(loader.memoryCache.get(missing));
        // none.png is not served, so that load is the only failure.
        assertEquals(1, loader.failCount.get());
        assertEquals(R.drawable.newsrucoil_def, shadowOf(failed.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loadsCloseTheirFilesAndConnections() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLoader loader = new ImageLoader(activity);
        // On Linux the entries of /proc/self/fd are this process's open file descriptors.
        int before = new File("/proc/self/fd").list().length;
        // The query suffix makes 40 distinct addresses, so every call loads again instead of
        // hitting a cache.
        for (int i = 0; i < 40; i++) loader.displayImage("http://backend.example/images/blue.png?" + i, new ImageView(activity), false);
        loader.executor.shutdown();
        loader.executor.awaitTermination(30, TimeUnit.SECONDS);
        assertEquals(0, loader.failCount.get());
        int opened = new File("/proc/self/fd").list().length - before;
        // Each load opens a connection and three file streams; fewer than one a load may stay open.
        assertTrue("still open: " + opened, opened < 40);
    }
}
