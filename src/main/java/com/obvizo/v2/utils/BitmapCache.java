package com.obvizo.v2.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps, keyed by name and decoded size, sized as a share of the heap.
 */
public class BitmapCache {
    private static final String TAG = BitmapCache.class.getSimpleName();

    private final LruCache<String, Bitmap> mMemoryCache;

    public static class ImageCacheParams {
        // Size in KB; 5MB until a share of the heap is set
        private int memCacheSize = 5 * 1024;

        /**
         * @param percent share of Runtime.maxMemory() given to the cache, 0.2f for 20%
         */
        public void setMemCacheSizePercent(float percent)
        {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public BitmapCache(ImageCacheParams params)
    {
        GBLog.d(TAG, "Memory cache of " + params.memCacheSize + " KB");
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // In KB, at least 1 so that every entry counts
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    private static String key(String name, int width, int height)
    {
        return name + "_" + width + "x" + height;
    }

    public Bitmap getBitmapFromMemCache(String name, int width, int height)
    {
        return mMemoryCache.get(key(name, width, height));
    }

    /**
     * A null bitmap is not stored.
     */
    public void addBitmapToCache(String name, Bitmap bitmap, int width, int height)
    {
        if (bitmap != null) {
            mMemoryCache.put(key(name, width, height), bitmap);
        }
    }

    public void clearCache()
    {
        mMemoryCache.evictAll();
    }
}
