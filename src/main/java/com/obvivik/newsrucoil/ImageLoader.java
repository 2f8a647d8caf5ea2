/*
 * Loads images into ImageViews in the background, trying an in-memory bitmap cache, then a file on
 * disk, then HTTP into that file. displayImage records which URL each view should show and shows a
 * cached bitmap or the placeholder. It then submits a BitmapLoader to the thread pool, which
 * downloads and decodes the image and posts a BitmapDisplayer to the UI thread. The shared
 * viewUrls map lets each stage drop its result once the view has been given another URL.
 */
package com.obvivik.newsrucoil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import il.co.newsru.classic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AppUtils;
import app.ads.BitmapCache;
import app.ads.FileCache;

public class ImageLoader {

	BitmapCache memoryCache = new BitmapCache();
	FileCache diskCache;
	/**
	 * Weak keys let views be garbage-collected without being removed here. The map is synchronized
	 * because worker threads read it while the UI thread writes it.
	 */
	private Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executor;
	String tag = "ImageLoader";
	/**
	 * failCount numbers the failure log lines written by download.
	 */
	AtomicInteger requestCount = new AtomicInteger();
	AtomicInteger failCount = new AtomicInteger();

	public ImageLoader(Context context) {
		diskCache = new FileCache(context);
		// A cached pool starts a new thread whenever no idle one is free, so many simultaneous
		// requests run at once.
		executor = Executors.newCachedThreadPool();
	}

	// drawable for placeholder in imageviews
	final int placeholderRes = R.drawable.newsrucoil_def;

	/**
	 * The cache flag also turns on stale checks and is passed on as the sample argument. With
	 * cache false the view is neither tagged nor given a placeholder, and the bitmap is decoded at
	 * full size.
	 */
	public void displayImage(String url, ImageView imageView, boolean cache) {
		// do we need to start download request?
		boolean needDownload = true;

		// look into memory cache
		if (cache) {
			// Recorded before the lookup so that a later request for the same view replaces this
			// URL and makes any pending task for it stale.
			viewUrls.put(imageView, url);
			Bitmap bitmap = memoryCache.get(url);
			// if bitmap != null show it immediately
			if (bitmap != null) {
				// image is found in memory cache, so no need to download
				needDownload = false;
				imageView.setImageBitmap(bitmap);
			}
		}

		// if we need downloading, do it in queue
		if (needDownload) {
			queueLoad(url, imageView, cache);
			if (cache) {
				// The placeholder shows until BitmapDisplayer replaces it.
				imageView.setImageResource(placeholderRes);
			}
		}
	}

	private void queueLoad(String url, ImageView imageView, boolean cache) {
		ImageTask task = new ImageTask(url, imageView, cache);
		executor.submit(new BitmapLoader(task));
	}

	/**
	 * Loads a bitmap from the disk cache or downloads it into the disk cache.
	 */
	private Bitmap download(String url, boolean sample) {
		// The disk file is tried first. A missing file makes FileInputStream throw, which
		// decodeFile turns into null.
		File file = diskCache.fileFor(url);

		// from disk cache
		Bitmap bitmap = decodeFile(file, sample);
		if (bitmap != null) {
			return bitmap;
		}

		// from web
		try {
			URL imageUrl = new URL(url);
			requestCount.incrementAndGet();
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// The response body overwrites the cache file, and the connection is closed even if
			// copying fails.
			try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
				AppUtils.copyStream(is, os);
			} finally {
				conn.disconnect();
			}
			// Decoding from the saved file applies the same sampling as a disk hit.
			return decodeFile(file, sample);
		} catch (Exception ex) {
			// Any exception, such as a malformed URL or a failed connection, is logged with a
			// running count and yields null.
			Log.e(tag, "FAILED " + failCount.incrementAndGet());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Decode and sample down bitmap from file.
	 */
	private Bitmap decodeFile(File file, boolean sample) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only outWidth/outHeight without allocating pixels.
			options.inJustDecodeBounds = true;

			// получаем данные о размере картинки
			try (InputStream in = new FileInputStream(file)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			// Null options, used when not sampling, decode at full size.
			BitmapFactory.Options options2 = null;
			if (sample) {
				// Both sides are halved while both halves stay at least 70. For example, 600x400
				// becomes 300x200, then 150x100, then stops because 50 < 70, giving scale 4. If
				// the bounds could not be read, the sizes are -1 and scale stays 1.
				int scale = 1, width = options.outWidth, height = options.outHeight;
				while (true) {
					if (width / 2 < 70 || height / 2 < 70) {
						break;
					}
					width /= 2;
					height /= 2;
					scale *= 2;
				}
				options2 = new BitmapFactory.Options();
				options2.inSampleSize = scale;
			}
			try (InputStream in = new FileInputStream(file)) {
				return BitmapFactory.decodeStream(in, null, options2);
			}
		} catch (IOException ignored) {
		}
		return null;
	}

	private static class ImageTask {
		public String url;
		public ImageView view;
		public boolean useCache;

		public ImageTask(String url, ImageView view, boolean useCache) {
			this.url = url;
			this.view = view;
			this.useCache = useCache;
		}
	}

	/**
	 * A request is stale when the view now maps to another URL or to none. Requests without cache
	 * or without a view are never stale.
	 */
	boolean isRequestStale(ImageTask task) {
		if (!task.useCache) {
			return false;
		}
		if (task.view == null) {
			return false;
		}
		String tag = viewUrls.get(task.view);
		if (tag == null) {
			return true;
		} else {
			return !tag.equals(task.url);
		}
	}

	class BitmapLoader implements Runnable {
		ImageTask task;

		BitmapLoader(ImageTask task) {
			this.task = task;
		}

		@Override
		public void run() {
			// Skips the download if the view was reassigned while queued.
			if (isRequestStale(task)) {
				return;
			}

			Bitmap bmp = download(this.task.url, this.task.useCache);
			if (this.task.useCache) {
				memoryCache.put(this.task.url, bmp);
			}

			// Checked again because the view may have been reassigned during the download.
			if (isRequestStale(task)) {
				return;
			}

			// Posting uses the view's context, which must be an Activity for the cast.
			BitmapDisplayer picTask = new BitmapDisplayer(bmp, this.task);
			// Post to main thread
			((Activity) task.view.getContext()).runOnUiThread(picTask);
		}
	}

	/**
	 * for displaying on the main thread
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageTask task;

		public BitmapDisplayer(Bitmap b, ImageTask task) {
			this.bitmap = b;
			this.task = task;
		}

		@Override
		public void run() {
			// last check
			if (isRequestStale(task)) {
				return;
			}

			if (task.view != null) {
				if (bitmap != null) {
					task.view.setImageBitmap(bitmap);
				} else {
					// A failed load (null bitmap) falls back to the placeholder.
					task.view.setImageResource(placeholderRes);
				}
			}
		}
	}
}
