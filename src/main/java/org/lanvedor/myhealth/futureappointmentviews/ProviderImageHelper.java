/*
 * Keeps provider images in a process-wide memory cache, keyed by provider id, that evicts the
 * least recently used bitmaps. The cache is sized at one twentieth of the heap limit. The first
 * getInstance call creates the static cache, so the instance methods depend on that call having
 * come first.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

public class ProviderImageHelper {

    private static ProviderImageHelper imageHelper = null;

    public static ProviderImageHelper getInstance() {
        if (imageHelper == null) {
            imageHelper = new ProviderImageHelper();

            // Get max avail mem, unit in Kb
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Cache size of 1/20 of the avl memory in Kb
            final int cacheSize = maxMemory / 20;

            // Sizes are counted in KB. With a 256 MB heap limit, maxMemory is 262144 KB and the
            // cache holds up to 13107 KB of bitmaps.
            mImageCache = new LruCache<String, Bitmap>(cacheSize) {

                // Reports each bitmap in KB to match the budget; a bitmap under 1024 bytes counts
                // as 0.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The size of the cache is measured in Kb
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        return imageHelper;
    }

    private static LruCache<String, Bitmap> mImageCache;

    public void addImageForProviderId(String providerId, Bitmap image) {
        // An existing entry for the id is kept, and a second image for the same id is dropped. The
        // lookup also marks the entry as recently used.
        if (getBitmapFromMemCache(providerId) == null)
            mImageCache.put(providerId, image);
    }

    public Bitmap getImageByProviderId(String providerId) {
        return getBitmapFromMemCache(providerId);
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mImageCache.get(key);
    }
}
