/*
 * Loads bitmaps from URLs for list rows and caches them in memory for the life of the instance.
 * getImage answers from the cache at once, adds the view to a load already running, or starts one
 * worker thread for the URL. The result is posted to the main looper, which fills the cache and
 * every waiting view. A failed load caches nothing, so a later getImage tries again.
 */
package com.caldabex.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads list images off the UI thread, keeps each per URL, and sets it on every view still
 * waiting for that URL.
 */
public class CaldaBexImageManager {
	private static CaldaBexImageManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	// The views waiting for each URL that is being loaded.
	private final HashMap<String, ArrayList<ImageView>> waiting = new HashMap<String, ArrayList<ImageView>>();

	public static CaldaBexImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new CaldaBexImageManager();
		}
		return instance;
	}

	public static void destoryInstance() {
		instance = null;
	}

	public void getImage(final String url, ImageView view) {
		if (url == null) {
			return;
		}
		Bitmap image = images.get(url);
		if (image != null) {
			view.setImageBitmap(image);
			return;
		}
		ArrayList<ImageView> views = waiting.get(url);
		// A load for this URL is already under way, and this view will be set when it ends.
		if (views != null) {
			views.add(view);
			return;
		}
		views = new ArrayList<ImageView>();
		views.add(view);
		waiting.put(url, views);
		new Thread() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null) {
							images.put(url, loaded);
							// Views taken out with removeImageView before this runs are not set.
							for (ImageView view : waiting.get(url)) {
								view.setImageBitmap(loaded);
							}
						}
						// Removed even on failure, so the next request for the URL starts a fresh
						// load.
						waiting.remove(url);
					}
				});
			}
		}.start();
	}

	public void removeImageView(String url, ImageView view) {
		ArrayList<ImageView> views = waiting.get(url);
		if (views != null) {
			views.remove(view);
		}
	}

	private static Bitmap load(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// decodeStream returns null for data it can't decode, which, like an exception, leaves
			// nothing cached.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			CommonMethod.error("CaldaBexImageManager.load() - [Ex] - " + e);
			return null;
		}
	}
}
