/*
 * Runs one Meridian HTTP request off the main thread and returns an OrionAPIResult to a completion
 * handler. The background step builds the URL, appends any query parameters, and opens the
 * connection. It picks the Authorization header by comparing the endpoint path with the AWS
 * locations endpoint, writes a body only for POST, then reads the response. Exceptions become a
 * ClientError, status codes outside 200 to 300 become an HttpError, and a non-empty body becomes a
 * MeridianResponse; AsyncTask then delivers the result through onPostExecute.
 */
package org.lanvedor.myhealth.api;

import android.net.Uri;
import android.os.AsyncTask;

import com.valrorio.meridian.Meridian;

import epic.mychart.customobjects.WPSSLSocketFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.AWSRequestBuilder;
import org.taltara.myhealth.orionapi.api.ClientError;
import org.taltara.myhealth.orionapi.api.HttpError;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

/**
 * An AsyncTask instance can be executed once, so MeridianApi creates a new task for every call.
 */
class MeridianConnectionAsyncTask extends AsyncTask<Object, Integer, OrionAPIResult> {

    public static String TAG = "MeridianApiAsync";
    private MeridianRequest mRequest;
    private OrionCompletionHandler oHandler;

    MeridianConnectionAsyncTask(MeridianRequest request, OrionCompletionHandler handler) {
        mRequest = request;
        oHandler = handler;
    }

    @Override
    protected void onPostExecute(OrionAPIResult orionAPIResult) {
        super.onPostExecute(orionAPIResult);
        // Runs on the main thread after doInBackground, so the handler sees every outcome here,
        // including errors recorded in the result.
        oHandler.onOrionCallCompleted(orionAPIResult);
    }

    @Override
    protected OrionAPIResult doInBackground(Object... params1) {
        OrionAPIResult result = new OrionAPIResult();

        try{
            URL url = getUrlPath(mRequest);
            // A null or empty params map leaves the endpoint URL unchanged. The query string built
            // here is only logged; the URL actually opened comes from addQueryToURL.
            if(mRequest.params != null && !mRequest.params.isEmpty()) {
                String query = getQueryString(mRequest.params);
                URL queryUrl = addQueryToURL(url, mRequest.params);
                MyHealthDebugLog.getInstance().debugWayfinding("Meridian QUERY_STRING: " + query);
                MyHealthDebugLog.getInstance().debugWayfinding("Meridian URL_WITH_QUERY: " + queryUrl.toString());
                url = queryUrl;
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                if (conn instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(WPSSLSocketFactory.getSingleton());
                }
                // A chunk length of 0 selects the default chunk size. Only a POST has a body to
                // stream; a GET in streaming mode is refused by HttpURLConnection implementations
                // that expect output in that mode.
                if ((mRequest.endpoint.methodType).equals(RequestMethod.Post)) {
                    conn.setChunkedStreamingMode(0);
                }
                conn.setRequestMethod(mRequest.endpoint.methodType);
                conn.setRequestProperty("Content-Type", MeridianRequest.contentType);
                // The cast relies on requests for the AWS locations path being AWSRequest
                // instances, as MeridianApi builds them; a plain MeridianRequest for that path
                // would throw here and end as a ClientError.
                if(mRequest.endpoint.path.equals(MeridianEndpoint.getMeridianAWSLocationsEndpoint().path)) {
                    AWSRequest awsRequest = (AWSRequest) mRequest;
                    AWSRequestBuilder.setAuthorization(conn, awsRequest.getValue1(), awsRequest.getValue2());
                }else{
                    // Every other endpoint authenticates with the editor token from the shared
                    // Meridian instance.
                    conn.setRequestProperty("Authorization", "token " + Meridian.getShared().getEditorToken());
                }
                if( (mRequest.endpoint.methodType).equals(RequestMethod.Post)) {
                    conn.setDoOutput(true);
                }
                if ((mRequest.endpoint.methodType).equals(RequestMethod.Post)) {
                    OutputStream os = conn.getOutputStream();
                    // With no payload the POST is sent with an empty body.
                    if(mRequest.payload != null) {
                        os.write(mRequest.payload.input.getBytes());
                    }
                    os.flush();
                }
                processConnection(conn, result);
            } catch (Exception e) {
                // Closes the connection before rethrowing to the outer catch, which records the
                // exception as a ClientError.
                conn.disconnect();
                throw e;
            }
        } catch (Exception e) {
            setClientError(result, e);
        }
        return result;
    }

    /**
     * Wrapping the exception instead of throwing it lets the handler receive the failure inside
     * the result.
     */
    private void setClientError(OrionAPIResult result, Exception exception){
        result.setConnectionError(new ClientError(exception));
        exception.printStackTrace();
    }

    private URL getUrlPath(MeridianRequest mRequest) throws MalformedURLException {
        return new URL(mRequest.endpoint.path);
    }

    /**
     * Example: a map of uid "a b" then page "2" yields "uid=a+b&page=2"; setLength drops the
     * trailing ampersand the loop leaves. A null or empty map yields an empty string.
     */
    private String getQueryString(LinkedHashMap<String, String> mParams) {
        String queryString = "";
        if(mParams != null && !mParams.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.append(entry.getKey()
                        + "="
                        + encodeValue(entry.getValue())
                        + "&");
            }
            // trim the end of the string
            int length = builder.length();
            builder.setLength(length - 1);
            queryString = builder.toString();
        }

        return queryString;
    }

    /**
     * UTF-8 support is required of every Java platform, so the empty-string fallback is not
     * reached in practice.
     */
    private String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Entries are added in map order; if the rebuilt string is not a valid URL, the original URL
     * is returned without any query.
     */
    private URL addQueryToURL(URL urlPath, HashMap<String, String> payload) {
        Uri.Builder builder = Uri.parse(urlPath.toString()).buildUpon();

        for(Map.Entry<String, String> p : payload.entrySet()) {
            builder.appendQueryParameter(p.getKey(), encodeValue(p.getValue()));
        }

        URL queryUrl = urlPath;
        try {
            queryUrl = new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            //Simply return the same path as we started with
        }
        return queryUrl;
    }

    private void processConnection(HttpURLConnection conn, OrionAPIResult result) throws Exception {
        int responseCode = conn.getResponseCode();
        // Codes 200 through 300 count as success, so a 201 has its body read, while a 404 is
        // stored as HttpError(404) and no body is read.
        if (responseCode >= 200 && responseCode <= 300) {
            // Response was "OK" or it was a "Created"
            InputStream iStream = conn.getInputStream();
            byte[] responseData = fetchData(iStream);
            if( (mRequest.endpoint) != null) {
                setStringData(responseData, result);
            }
        } else {
            result.setConnectionError(new HttpError(responseCode));
        }

    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1, then returns all
     * bytes received.
     */
    private byte[] fetchData(InputStream irStream) throws IOException {
        BufferedInputStream in = new BufferedInputStream(irStream);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];

        int n;

        while ((n = irStream.read(buf, 0, buf.length)) != -1) {
            bos.write(buf, 0, n);
        }

        bos.flush();
        byte[] out = bos.toByteArray();
        in.close();
        return out;
    }

    /**
     * A null or empty body leaves responseObject unset, so a 204 reaches the handler with neither
     * data nor error. The bytes are decoded with the platform default charset.
     */
    private void setStringData(byte[] data, OrionAPIResult result) {
        if (data != null && data.length != 0) {
            String jsonString = new String(data);
            result.responseObject = new MeridianResponse(jsonString);
        }
    }
}
