/*
 * Runs one HTTP request on a background thread and delivers the response body to a
 * CompletionListener on the main thread. connect hands the work to httpConnect, which returns the
 * body text or null, and a null result is reported as failure.
 */
package org.lanvedor.myhealth.utilities;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import epic.mychart.customobjects.WPSSLSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.taltara.myhealth.orionapi.SHCLog;

public class SHCHttpUtil {
    private static final String TAG = "SHCHttpUtil";

    private SHCHttpUtil() {

    }

    public static void connect(String url, String method, String data,
                               Map<String, String> headers, CompletionListener listener) {

        // Each call creates its own single-thread executor, so one request never waits for
        // another.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String result = httpConnect(url, method, data, headers);

            // With no listener, the request still runs and its result is dropped. Otherwise the
            // result is posted to the main looper, calling onFailure() for null and
            // onSuccess(String) for a body.
            if (listener != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    if (result == null) {
                        listener.onFailure();
                    } else {
                        listener.onSuccess(result);
                    }
                });
            }
        });

    }

    private static String httpConnect(String url, String method, String data, Map<String, String> headers) {
        StringBuilder textBuilder = new StringBuilder();
        SHCLog.i(TAG, "connecting " + url);
        try {
            URL web = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) web.openConnection();

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = ((HttpsURLConnection) connection);
                // HTTPS connections use the socket factory from WPSSLSocketFactory instead of the
                // default one.
                httpsConnection.setSSLSocketFactory(WPSSLSocketFactory.getSingleton());
            }

            connection.setRequestMethod(method);
            // Allows 60000 ms, which is 60 seconds, to establish the connection.
            connection.setConnectTimeout(60000);

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Headers with null or empty values are skipped.
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            if ("POST".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();

                OutputStreamWriter outWriter = new OutputStreamWriter(out, "UTF-8");
                // A body is written only for POST, and it is written as UTF-8. A null data string
                // makes write throw, and the catch block turns that into a null result.
                outWriter.write(data);

                outWriter.flush();
                outWriter.close();
                out.close();
            }

            // Only status 200 counts as success. Any other code, including other 2xx codes, is
            // logged and gives null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so "a\nb" is returned as "ab".
                    textBuilder.append(line);
                }
                in.close();

                return textBuilder.toString();
            } else {
                SHCLog.e(TAG, "httpConnect() failed, code: " + connection.getResponseCode()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();

            SHCLog.e(TAG, "httpConnect() exception!");
        }

        return null;
    }

    /**
     * Every method has an empty default, so implementers override only what they need. connect
     * calls only onFailure() and onSuccess(String), and passing a String selects onSuccess(String)
     * over onSuccess(Object).
     */
    public interface CompletionListener {
        default void onSuccess(String response) {

        }

        default void onFailure(String response) {

        }

        default void onFailure() {

        }

        default void onSuccess(Object o) {

        }
    }
}
