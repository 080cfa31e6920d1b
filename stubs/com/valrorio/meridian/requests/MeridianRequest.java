/*
 * Stands in for the indoor-maps SDK's MeridianRequest (com.valrorio.meridian.requests): a request
 * to the maps server, sent on a background thread with the configured editor token; its listeners
 * are told on the main thread. The vendor's server is replaced by replacement.MeridianService,
 * reached through the SDK's own host name.
 */
package com.valrorio.meridian.requests;

import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.Meridian;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MeridianRequest<T> {

    /** The SDK's server; the JVM hosts file maps it to the server replacements. */
    public static final String SERVER = "https://edit.meridianapps.com";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "meridian-request");
        thread.setDaemon(true);
        return thread;
    });

    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Told once per page of results, then once when the last page has come. */
    public interface PageListener<T> extends Listener<T> {
        void onComplete();
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener<T> listener;
    private final ErrorListener errorListener;
    private volatile boolean canceled;
    private volatile boolean running;

    protected MeridianRequest(Listener<T> listener, ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** Path and query of the first page, after SERVER. */
    protected abstract String firstPath();

    /** The value of one page of the server's answer. */
    protected abstract T parse(JSONObject page) throws Exception;

    /** Body of a POST request, or null for a GET. */
    protected String body() {
        return null;
    }

    public void sendRequest() {
        canceled = false;
        running = true;
        EXECUTOR.execute(this::run);
    }

    public void cancel() {
        canceled = true;
        running = false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isRunning() {
        return running;
    }

    private void run() {
        try {
            String path = firstPath();
            while (path != null && !canceled) {
                JSONObject page = fetch(path, body());
                final T value = parse(page);
                deliver(() -> {
                    if (listener != null) {
                        listener.onResponse(value);
                    }
                });
                String next = page.optString("next", "");
                path = next.isEmpty() || "null".equals(next) ? null : pathOf(next);
            }
            deliver(() -> {
                running = false;
                if (listener instanceof PageListener) {
                    ((PageListener<T>) listener).onComplete();
                }
            });
        } catch (final Exception e) {
            deliver(() -> {
                running = false;
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            });
        }
    }

    private void deliver(Runnable runnable) {
        mainHandler.post(() -> {
            if (!canceled) {
                runnable.run();
            }
        });
    }

    private static String pathOf(String next) {
        return next.startsWith(SERVER) ? next.substring(SERVER.length()) : next;
    }

    /** One JSON answer of the maps server; an HTTP error status is thrown as an IOException. */
    public static JSONObject fetch(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
        try {
            Meridian meridian = Meridian.getShared();
            if (meridian != null) {
                conn.setRequestProperty("Authorization", "token " + meridian.getEditorToken());
            }
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("The maps server answered " + status + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (org.json.JSONException e) {
                throw new IOException("The maps server sent no JSON for " + path, e);
            }
        } finally {
            conn.disconnect();
        }
    }

    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
