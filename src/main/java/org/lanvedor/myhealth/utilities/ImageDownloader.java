/*
 * Fetches an image over HTTP on a pool of three background threads, decodes it into a Bitmap,
 * stores it in ProviderImageCache under the caller's key, and then posts onImageDownloadCompleted
 * to the main looper. The pool is static, so all instances share the same three threads and
 * further downloads wait in its queue. A bad status, an I/O error or data that can't be decoded is
 * only logged, and the listener then hears nothing.
 */
package org.lanvedor.myhealth.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a (provider) image on a background thread into ProviderImageCache under the given key,
 * then tells the listener on the main thread. The listener is told only when an image was stored.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    public interface ImageDownloadedListener {
        void onImageDownloadCompleted();
    }

    private final Context mContext;
    private final ImageDownloadedListener mListener;

    public ImageDownloader(Context context, ImageDownloadedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void downloadImage(final String imageUrl, final String key) {
        // An empty URL or a null key starts nothing; an empty key is still accepted.
        if (TextUtils.isEmpty(imageUrl) || key == null) {
            return;
        }
        sExecutor.execute(() -> {
            Bitmap bitmap = fetch(imageUrl);
            if (bitmap == null) {
                return;
            }
            // The image is in the cache before the listener is told, so the listener can read it
            // from the cache on the main thread.
            ProviderImageCache.getInstance().addImageForKey(key, bitmap);
            if (mListener != null) {
                new Handler(Looper.getMainLooper()).post(mListener::onImageDownloadCompleted);
            }
        });
    }

    private static Bitmap fetch(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connecting and reading each time out after 60 seconds, so a stalled server holds one
            // of the three pool threads for at most about that long per phase.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // Every status other than 200 gives null; the status is logged with the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Image " + imageUrl + ": HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it can't decode, which downloadImage treats
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "Image " + imageUrl + " not downloaded", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
