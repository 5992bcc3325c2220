package com.zalnelin.ismartandroid2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of decoded pictures. A path is a file path when it starts with "/", else a
 * drawable resource id in decimal. Each picture is kept per requested size: the large one is
 * sampled to the screen width (size 0, 0), the small one to a quarter of it.
 */
public class ImageCache {
	private static final int SMALL = -1;
	private static ImageCache instance;
	private final Context mContext;
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private ImageCache(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public static synchronized ImageCache getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImageCache(ctx);
		}
		return instance;
	}

	private static String key(String path, int w, int h) {
		return path + "_" + w + "_" + h;
	}

	/**
	 * Decodes with the largest power-of-two sample that keeps at least w by h pixels.
	 */
	private Bitmap decode(String path, int w, int h) {
		if (w <= 0) {
			w = mContext.getResources().getDisplayMetrics().widthPixels / (w == SMALL ? 4 : 1);
			h = 0;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(path, opts);
		opts.inSampleSize = 1;
		while (opts.outWidth / (opts.inSampleSize * 2) >= Math.max(w, 1)
				&& opts.outHeight / (opts.inSampleSize * 2) >= h) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return decode(path, opts);
	}

	private Bitmap decode(String path, BitmapFactory.Options opts) {
		if (path.startsWith("/")) {
			return BitmapFactory.decodeFile(path, opts);
		}
		return BitmapFactory.decodeResource(mContext.getResources(), Integer.parseInt(path), opts);
	}

	public synchronized Bitmap getSampleBitmapByPath(String path, int w, int h) {
		Bitmap bitmap = cache.get(key(path, w, h));
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = decode(path, w, h);
			if (bitmap != null) {
				cache.put(key(path, w, h), bitmap);
			}
		}
		return bitmap;
	}

	public Bitmap getLargeBitmapByPath(String path) {
		return getSampleBitmapByPath(path, 0, 0);
	}

	public Bitmap getSmallBitmapByPath(String path) {
		return getSampleBitmapByPath(path, SMALL, SMALL);
	}

	public synchronized boolean isBitmapInCache(String path, int w, int h) {
		Bitmap bitmap = cache.get(key(path, w, h));
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * Drops the picture and frees its pixels: a view must not show it any more.
	 */
	public synchronized void recycleBitmap(String path, int w, int h) {
		Bitmap bitmap = cache.remove(key(path, w, h));
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Drops the small picture without freeing it, since a view may still show it.
	 */
	public synchronized void deleteSmallBitmapCache(String path) {
		cache.remove(key(path, SMALL, SMALL));
	}

	/**
	 * Decodes the file again, for a picture that changed on disk.
	 */
	public synchronized void addBitmapToCache(String path, int w, int h) {
		cache.remove(key(path, w, h));
		getSampleBitmapByPath(path, w, h);
	}
}
