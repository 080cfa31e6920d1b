/*
 * Performs one Orion HTTP call on a background thread and hands the outcome to a completion
 * handler on the UI thread. doInBackground builds the URL with getUrlPath and, when there are
 * params, addQueryToURL. It then sets the method, the headers, an optional HMAC signature, ticket
 * authentication, cookies and the subject id, and writes any POST body. processConnection then
 * reads the response and sorts it into the OrionAPIResult that is being filled. Any exception on
 * that path is recorded as a ClientError instead of propagating, so onPostExecute always receives
 * a result object. The base URL, API key, secret and ticket id are read from static fields on
 * OrionApi.
 */
package org.taltara.myhealth.orionapi.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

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
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.Utils;

/**
 * This class is responsible for the HTTP connections to Orion.  The request params are
 * appended to the URL as a query string.  If it is an HTTP POST the request payload is sent
 * in the request body.
 *
 */
class OrionConnectionAsyncTask extends AsyncTask<Object, Integer, OrionAPIResult> {

    /**
     * Log tag used when printing response bodies in setStringData.
     */
    public static String TAG = "OrionApiAsync";

    /**
     * The request that this execution will execute
     */
    private OrionRequest mRequest = null;
    /**
     * The handler object that will handle all callback functionality. This class generates
     * success or error object(s).
     */
    private OrionCompletionHandler oHandler = null;

    /**
     * Constructor for the {@link OrionConnectionAsyncTask}
     *
     * @param request  The Orion API request
     * @param handler The completion handler
     */
    OrionConnectionAsyncTask(final OrionRequest request, OrionCompletionHandler handler) {
        super();
        // The request must be non-null, because doInBackground reads its endpoint and params
        // without checking. The handler may be null, in which case the result is silently dropped.
        mRequest = request;
        oHandler = handler;
    }

    /**
     * Override the onPostExecute() method to pass the data to the OrionApi Call Completed handler
     *
     * @param orionAPIResult The result from the API
     */
    @Override
    protected void onPostExecute(final OrionAPIResult orionAPIResult) {
        // Runs on the UI thread after doInBackground returns. Successes and failures alike arrive
        // here as one result object, and the handler tells them apart through the result's
        // connection error.
        super.onPostExecute(orionAPIResult);

        // Pass the result to the completion handler
        if (this.oHandler != null) {
            this.oHandler.onOrionCallCompleted(orionAPIResult);
        }
    }

    /**
     * Runs the request on a background thread and returns the result, or a client error if the
     * connection failed.
     */
    @Override
    protected OrionAPIResult doInBackground(final Object... params) {
        // Starts empty and is filled in place, either by processConnection or by setClientError.
        // It is returned in every case, never null.
        OrionAPIResult aResult = new OrionAPIResult();
        HttpURLConnection urlConnection = null;

        // Everything from building the URL to reading the response sits inside this try. A
        // failure, such as a malformed URL, a missing endpoint field or a failed read, then
        // becomes a ClientError on the result rather than an uncaught exception on the worker
        // thread. The epoch is taken once here, so the signed string and the X-API-Timestamp
        // header carry the same value.
        try {
            /* Init timestamp object for signature */
            String epoch = this.epoch(); // epoch timestamp
            URL localURL = getUrlPath(mRequest);

            // Stays empty when there are no params, and the signing branches below use that
            // emptiness to decide whether to append a dot and the query. It is built separately
            // from the query on localURL, so the signature is computed from this string.
            String queryString = "";
            if (mRequest.params !=null && !mRequest.params.isEmpty()) {
                queryString = getQueryString(mRequest.params);
                localURL = addQueryToURL(localURL, mRequest.params);
                SHCLog.d("QUERY_STRING",queryString);
                SHCLog.d("URL_WITH_QUERY",localURL.toString());
            }

            // openConnection does not contact the server yet. Request properties can only be set
            // before getOutputStream or getResponseCode starts the exchange, which is why every
            // header below comes before the body write and processConnection.
            urlConnection = (HttpURLConnection) localURL.openConnection();

            // The inner try/finally makes disconnect run even when a header or body step throws.
            // The exception then still reaches the outer catch and becomes a ClientError.
            try {
                // 60000 ms is 60 seconds, and it bounds only establishing the connection. No read
                // timeout is set here.
                urlConnection.setConnectTimeout(60000);
                if (this.mRequest.endpoint.methodType.equals("POST")) {
                    // Only a POST has a body to stream; a GET in streaming mode is refused by
                    // HttpURLConnection implementations that expect output in that mode.
                    urlConnection.setChunkedStreamingMode(0);
                }
                urlConnection.setRequestMethod(this.mRequest.endpoint.methodType);
                urlConnection.setRequestProperty("Accept", "application/json");

                // BINARY endpoints take their Content-Type from the payload's mediaType. This
                // requires mRequest.payload to be an OrionGetMessageAttachmentPayload. Any other
                // payload type throws ClassCastException, which ends up as a ClientError.
                if (this.mRequest.endpoint.responseDataType == OrionResponseDataType.BINARY) {
                    urlConnection.setRequestProperty("Content-Type", ((OrionGetMessageAttachmentPayload)mRequest.payload).mediaType);
                } else {
                    urlConnection.setRequestProperty("Content-Type", OrionRequest.contentType);
                }


                if(this.mRequest.endpoint.methodType.equals("POST")) {
                    /* We need output on POST since we send body data. */
                    urlConnection.setDoOutput(true);
                }

                // The string to sign is the epoch, a dot and the path. A GET with params adds a
                // dot and the query string, and any other method with a payload adds a dot and
                // payload.input. noPrefix endpoints sign the bare path; all others put
                // /orion/public/api/v1 in front of it. Example: epoch T, path /x and params {a:
                // "1"} on a prefixed GET sign "T./orion/public/api/v1/x.a=1".
                if(this.mRequest.endpoint.apiKeyRequired){
                    String stringToSign = "";
                    if(this.mRequest.endpoint.noPrefix){
                        if(this.mRequest.endpoint.methodType.equals("GET")){

                            if (!queryString.isEmpty()) {
                                //it is a get request and has queryparams
                                stringToSign = epoch + "." + this.mRequest.endpoint.path + "." + queryString;
                                SHCLog.d("STRING_TO_SIGN",stringToSign);
                            } else {
                                stringToSign = epoch + "." + this.mRequest.endpoint.path;
                            }
                        } else {
                            // This branch covers POST and any other non-GET method. The payload
                            // text signed here is the same string written as the body further
                            // down.
                            if(this.mRequest.payload != null){
                                stringToSign = epoch + "." + this.mRequest.endpoint.path + "." + this.mRequest.payload.input;
                            } else{
                                stringToSign = epoch + "." + this.mRequest.endpoint.path;
                            }
                        }
                    }else {
                        if(this.mRequest.endpoint.methodType.equals("GET")){

                            if (!queryString.isEmpty()) {
                                //it is a get request and has queryparams
                                stringToSign = epoch + "." + "/orion/public/api/v1" + this.mRequest.endpoint.path + "." + queryString;
                                SHCLog.d("STRING_TO_SIGN",stringToSign);
                            } else {
                                stringToSign = epoch + "." + "/orion/public/api/v1" + this.mRequest.endpoint.path;
                            }
                        } else {
                            if(this.mRequest.payload != null){
                                stringToSign = epoch + "." + "/orion/public/api/v1" + this.mRequest.endpoint.path + "." + this.mRequest.payload.input;
                            } else{
                                stringToSign = epoch + "." + "/orion/public/api/v1" + this.mRequest.endpoint.path;
                            }
                        }
                    }

                    // The signature is an HMAC-SHA256 of stringToSign, keyed with
                    // OrionApi.orionAPISecret. The timestamp header must carry exactly the epoch
                    // that went into stringToSign.
                    urlConnection.setRequestProperty("X-API-Signature", generateHmacSHA256Signature(OrionApi.orionAPISecret, stringToSign));
                    urlConnection.setRequestProperty("X-API-Timestamp", epoch);
                    urlConnection.setRequestProperty("X-API-Key", OrionApi.orionAPIKey);
                }

                // Both required and optional user options send a ticket. An endpoint's
                // alternateUserTicket takes precedence over the global OrionApi.ticketId.
                if(this.mRequest.endpoint.userRequired == OrionAPIUserOption.required || this.mRequest.endpoint.userRequired == OrionAPIUserOption.optional){

                    if(this.mRequest.endpoint.alternateUserTicket != null){
                        urlConnection.setRequestProperty("Authentication","orionticket " + this.mRequest.endpoint.alternateUserTicket);
                    }else {
                        urlConnection.setRequestProperty("Authentication","orionticket " + " " + OrionApi.ticketId);
                    }
                }

                // Ajax endpoints authenticate with cookies. SSOToken comes from the global ticket
                // and is preceded by ProxyCookie when a relationshipId is set. Example:
                // relationship r1 and ticket t give "ProxyCookie=r1;SSOToken=t", while no
                // relationship gives just "SSOToken=t".
                if(this.mRequest.endpoint.isAjax){
                    String ssoCookie = "SSOToken=" + OrionApi.ticketId;
                    String proxyCookie = "";
                    if(this.mRequest.relationshipId != null && !this.mRequest.relationshipId.isEmpty()) {
                        proxyCookie = "ProxyCookie=" + this.mRequest.relationshipId;
                    }
                    if (!TextUtils.isEmpty(proxyCookie))
                        proxyCookie = proxyCookie + ";" + ssoCookie;
                    else
                        proxyCookie = ssoCookie;
                    urlConnection.setRequestProperty("Cookie", proxyCookie);
                }

                // For non-Ajax calls the relationshipId travels in the X-Subject-Id header. Ajax
                // calls already carry it in ProxyCookie, so the two conditions together send it
                // exactly one way.
                if(this.mRequest.relationshipId != null && !this.mRequest.relationshipId.isEmpty() && !this.mRequest.endpoint.isAjax){
                    urlConnection.setRequestProperty("X-Subject-Id", this.mRequest.relationshipId);
                }

                // getOutputStream starts the request. A POST without a payload still opens the
                // stream and sends an empty body.
                if(this.mRequest.endpoint.methodType.equals("POST")) {
                    final OutputStream dataOutputStream = urlConnection.getOutputStream();
                    if(this.mRequest.payload != null){
                        dataOutputStream.write(this.mRequest.payload.input.getBytes());
                    }
                    dataOutputStream.flush();
                }

                // Runs only after the body is flushed, because reading the response code completes
                // the request.
                processConnection(urlConnection, aResult);
            } finally {
                urlConnection.disconnect();
            }

        } catch (final Exception e) {
            setClientError(aResult, e);
        }
        return aResult;
    }

    /**
     * Attaches the exception, wrapped in a ClientError, as the result's connection error and
     * prints its stack trace. responseObject is not touched.
     */
    private void setClientError(OrionAPIResult aResult, Exception e) {
        aResult.setConnectionError(new ClientError(e));
        e.printStackTrace();
    }

    /**
     * Chooses the base URL for the request. For BINARY endpoints the path is itself a full
     * absolute URL. An alternateEnvironmentHost gets the /orion/public/api/v1 prefix inserted
     * before the path. Ajax endpoints strip that prefix from OrionApi.OrionURL to reach the site
     * root, so base H/orion/public/api/v1 and path /p give H/p. Every other endpoint appends its
     * path to OrionURL unchanged.
     */
    private URL getUrlPath(OrionRequest mRequest) throws MalformedURLException {
        URL localURL;

        if (mRequest.endpoint.responseDataType == OrionResponseDataType.BINARY) {
            localURL = new URL(mRequest.endpoint.path);
        } else if(mRequest.endpoint.alternateEnvironmentHost != null){
            localURL = new URL(mRequest.endpoint.alternateEnvironmentHost + "/orion/public/api/v1" + mRequest.endpoint.path);
        } else{
            if(mRequest.endpoint.isAjax){
                String orionUrl = OrionApi.OrionURL;
                orionUrl = orionUrl.replace("/orion/public/api/v1","");
                localURL = new URL(orionUrl + mRequest.endpoint.path);
            }
            else {
                localURL = new URL(OrionApi.OrionURL + mRequest.endpoint.path);
            }
        }

        return localURL;
    }

    /**
     * This method concatenates the params (if present in the request class object)
     * to create the query string.
     * @return The query string to use for the GET request.
     */
    private String getQueryString(LinkedHashMap<String,String> params){
        // Joins key=value pairs with & in the map's insertion order and then drops the trailing &.
        // Values are URL-encoded but keys are not, so {a: "x y", b: "1"} gives "a=x+y&b=1". A null
        // or empty map returns "", so setLength never runs on an empty builder.
        String queryString = "";
        if (params != null && !params.isEmpty()) {
            StringBuilder result = new StringBuilder();

            // iteration over keys with for each loop
            for (Map.Entry<String, String> entry : params.entrySet()) {
                result.append(entry.getKey() + "=" + encodeValue(entry.getValue()) + "&");
            }
            result.setLength(result.length() - 1);
            queryString = result.toString();
        }
        return queryString;
    }

    /**
     * UTF-8 support is required on every Java platform, so the empty-string fallback is not
     * expected to run. A null value makes URLEncoder throw NullPointerException, which
     * doInBackground turns into a ClientError.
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
     * Rebuilds the URL with Android's Uri builder, appending each param in the iteration order of
     * the map passed in. If the result cannot be parsed as a URL, the original URL is returned
     * without any query.
     */
    private URL addQueryToURL(URL url, HashMap<String, String> queryParams) {
        Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), encodeValue(entry.getValue()));
        }
        try {
            return new URL(builder.build().toString());
        } catch (MalformedURLException ex) {
            return url;
        }
    }

    /**
     *
     * @param conn The HttpURLConnection any http connection.
     * @param aResult The result object to which we need to attach the result object to.
     * @throws Exception When reading the response fails
     */
    private void processConnection(HttpURLConnection conn, OrionAPIResult aResult) throws Exception {
        // getResponseCode blocks until the status line arrives.
        int respCode = conn.getResponseCode();

        // Codes 200 through 300 inclusive count as success and their body is read. Any other code
        // becomes an HttpError carrying just the code, and the body is not read.
        if (respCode >= 200 && respCode <= 300) {
            byte[] data = fetchData(conn.getInputStream());
            if(this.mRequest.endpoint != null){

                if (this.mRequest.endpoint.responseDataType == OrionResponseDataType.BINARY) {
                    setBinaryData(data, aResult);
                }else {
                    setStringData(data, aResult);
                    // An HTTP success can still be an Orion failure. A parsed meta code other than
                    // 200 or 0 sets an OrionError while keeping the parsed responseObject. An
                    // empty body leaves responseObject null, so this check is skipped.
                    if (aResult.responseObject != null && aResult.responseObject.getOrionMetaCode() != 200 && aResult.responseObject.getOrionMetaCode() != 0) {
                        aResult.setConnectionError(new OrionError(aResult.responseObject.getOrionResponseJSONObject()));
                    }
                }


            }

        } else {
            aResult.setConnectionError(new HttpError(respCode));
        }

    }

    /**
     * Reads all data from the response stream
     *
     * @param inputStream A reference to the returned input stream
     *
     * @throws IOException Pass the exceptions back up the stack
     */
    private byte[] fetchData(final InputStream inputStream) throws IOException {
        // Copies the whole response into memory in 1024-byte reads until read returns -1. The
        // reads go to the raw stream; closing the buffered wrapper afterwards also closes that
        // underlying stream.
        BufferedInputStream responseInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();

        final byte[] buffer = new byte[1024];

        int len;

        while ((len = inputStream.read (buffer, 0, 1024)) != -1) {
            responseOutputStream.write(buffer, 0, len);
        }

        responseOutputStream.flush();
        final byte[] resultBytes = responseOutputStream.toByteArray();

        // Close the stream
        responseInputStream.close();
        return resultBytes;
    }

    /**
     * Stores the bytes unparsed in a fresh OrionResponse. An empty body still yields a
     * responseObject, holding a zero-length array.
     */
    private void setBinaryData(final byte[] data, final OrionAPIResult aResult) {
        aResult.responseObject = new OrionResponse();
        aResult.responseObject.orionBinaryData = data;
    }

    /**
     * @param bytes The byte data from the server
     * @param aResult The result object on which the responseObject to be set.
     */
    private void setStringData(final byte[] bytes, final OrionAPIResult aResult) {

        // An empty or null body leaves responseObject unset, so callers see null rather than a
        // parsed empty response.
        if(bytes == null || bytes.length == 0){
            return;
        }

        // Decodes with the platform default charset.
        final String result = new String(bytes);

        SHCLog.d(TAG, result);

        aResult.responseObject = new OrionResponse(result);
    }

    /**
     * Milliseconds since the Unix epoch, as a decimal string. The same string is both signed and
     * sent in X-API-Timestamp.
     */
    private static String epoch() {
        return java.lang.Long.valueOf(System.currentTimeMillis()).toString();
    }

    /**
     * The key is the secret's default-charset bytes and the data is encoded as UTF-8. The raw MAC
     * is passed with its length to Utils.encodeToString. Any failure, for example a null secret,
     * prints the stack trace and returns null instead of throwing.
     */
    private static String generateHmacSHA256Signature(String secretKey, String data) throws GeneralSecurityException {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
            return Utils.encodeToString(rawHmac, rawHmac.length);
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }
}
