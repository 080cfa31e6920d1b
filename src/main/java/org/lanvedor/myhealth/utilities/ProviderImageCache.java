/*
 * Keeps provider images as Bitmaps in one process-wide LruCache keyed by string. The cache is
 * created on the first getInstance() call, so that call must come before any add, update or get.
 */
package org.lanvedor.myhealth.utilities;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

// Apply caching for the provider image locally.

public class ProviderImageCache {
    private static ProviderImageCache imageHelper;


    public static ProviderImageCache getInstance() {
        if (imageHelper == null) {
            imageHelper = new ProviderImageCache();

            // The budget is in kilobytes and is one eighth of the heap limit: a 256 MB limit is
            // 262144 KB, which gives 32768 KB. sizeOf counts each bitmap in whole kilobytes, so a
            // bitmap under 1024 bytes counts as zero.
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

            mImageCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };

        }

        return imageHelper;
    }

    private static LruCache<String, Bitmap> mImageCache;

    public void addImageForKey(String key, Bitmap value) {
        // When the key is already present, the existing entry is kept rather than replaced, and
        // the lookup marks it as recently used.
        if (getBitmapFromMemCache(key) == null) {
            mImageCache.put(key, value);
        }
    }

    public void updateImageForKey(String key, Bitmap value) {
        if (getBitmapFromMemCache(key) != null) {
            mImageCache.remove(key);
        }
        mImageCache.put(key, value);
    }

    public Bitmap getImage(String key) {
        return getBitmapFromMemCache(key);
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mImageCache.get(key);
    }

}
