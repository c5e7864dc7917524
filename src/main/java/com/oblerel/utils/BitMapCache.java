/*
 * Process-wide in-memory bitmap cache keyed by string, bounded by byte size and evicting least
 * recently used images.
 */
package com.oblerel.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class BitMapCache {
	private static final int MEM_CACHE_SIZE = 1024 * 512;

	private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			MEM_CACHE_SIZE) {

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts the pixel buffer in bytes. A 100x100 ARGB_8888 bitmap has 400 row bytes, so
			// it costs 40,000 of the 524,288-byte budget.
			return bitmap.getRowBytes() * bitmap.getHeight();			
		}
	};

	private BitMapCache() {

	}

	public static void storeImage(String key, Bitmap bitmap) {
		bitmapCache.put(key, bitmap);

	}

	public static Bitmap getImage(String key) {
		
		if(bitmapCache.get(key) != null) {
			Log.d("BitMapCache", "Bitmap cache hit");
		}
		return bitmapCache.get(key);
	}

	public static void dropAll() {
		bitmapCache.evictAll();
	}

}
