/*
 * Sends one Orion API request off the UI thread and hands the outcome to a completion handler on
 * the UI thread. doInBackground builds the URL from the endpoint and adds any query parameters. It
 * then opens the connection and sets the content type, the signature headers and the ticket
 * headers that the endpoint's flags call for, and writes the body of a POST. processConnection
 * reads the response into the same OrionAPIResult. Any exception along the way becomes a
 * ClientError on that result, so the handler gets a result object instead of an exception.
 */
package org.lanvedor.myhealth.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import epic.mychart.customobjects.WPSSLSocketFactory;
import epic.mychart.utilities.WPUtil;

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
import javax.net.ssl.HttpsURLConnection;

class OrionConnectionAsyncTask extends AsyncTask<Object, Integer, OrionAPIResult> {
    public static String TAG = "OrionApiAsync";

    /**
     * Request and handler are fixed at construction, and an AsyncTask runs only once, so each
     * instance serves exactly one request.
     */
    private OrionRequest mRequest;
    private OrionCompletionHandler oHandler;

    OrionConnectionAsyncTask(OrionRequest request, OrionCompletionHandler handler){
        mRequest = request;
        oHandler = handler;
    }

    @Override
    protected void onPostExecute(OrionAPIResult orionAPIResult) {
        super.onPostExecute(orionAPIResult);
        // Runs on the UI thread after doInBackground returns; the handler gets the same result
        // object whether it holds a response or an error.
        oHandler.onOrionCallCompleted(orionAPIResult);
    }

    @Override
    protected OrionAPIResult doInBackground(Object... params) {
        String queryString;
        // Created before the try so that the outer catch can still record a ClientError on it and
        // return it.
        OrionAPIResult apiResult = new OrionAPIResult();

        try{
            // Taken once, because the same string must appear both inside the signed text and in
            // the X-API-Timestamp header.
            String epoch = epoch();
            URL url = getUrlPath(mRequest);
            // Stays empty when there are no params; the GET signing branch checks it for emptiness
            // to decide whether a '.' and the query are appended.
            queryString = "";
            if(mRequest.params != null && !mRequest.params.isEmpty()) {
                // The signed query string and the URL query are built separately from the same
                // LinkedHashMap, so both list the keys in insertion order.
                queryString = getQueryString(mRequest.params);
                url = addQueryToURL(url, mRequest.params);
                Log.d("QUERY_STRING", queryString);
                Log.d("URL_WITH_QUERY", url.toString());
            }

            // The connection is only configured from here on; nothing goes over the network until
            // getOutputStream or getResponseCode is called.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The inner catch disconnects before rethrowing, and the outer catch then turns the
            // failure into a ClientError.
            try{
                if(conn instanceof HttpsURLConnection){
                    HttpsURLConnection SSLConn = (HttpsURLConnection) conn;
                    // HTTPS connections use the socket factory from
                    // WPSSLSocketFactory.getSingleton(); plain HTTP connections skip this step.
                    SSLConn.setSSLSocketFactory(WPSSLSocketFactory.getSingleton());
                }

                // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so a
                // body is streamed instead of buffered to learn its length.
                conn.setChunkedStreamingMode(0);
                conn.setRequestMethod(mRequest.endpoint.methodType);
                // For BINARY endpoints the payload is cast to OrionGetMessageAttachmentPayload and
                // its mediaType becomes the content type; a payload of another type throws
                // ClassCastException, which ends as a ClientError.
                if (mRequest.endpoint.responseDataType == OrionResponseDataType.BINARY) {
                    conn.setRequestProperty("Content-Type", ((OrionGetMessageAttachmentPayload) mRequest.payload).mediaType);
                } else {
                    conn.setRequestProperty("Content-Type", OrionRequest.contentType);
                }

                // setDoOutput must be set before the connection opens, and only POST writes a
                // body.
                if(mRequest.endpoint.methodType.equals("POST")) {
                //Allow output stream
                    conn.setDoOutput(true);
                }

                if(mRequest.endpoint.apiKeyRequired){
                    // The signed text is the epoch, a '.', the fixed API prefix and the endpoint
                    // path, plus '.' and the query for a GET with params, or '.' and the payload
                    // input for other methods with a payload. For example, epoch 1000, GET
                    // /openOrders and params a=1 give "1000./orion/public/api/v1/openOrders.a=1".
                    String stringToSign;
                    if(mRequest.endpoint.methodType.equals("GET")) {
                        if(!queryString.isEmpty()) {
                            stringToSign = epoch + "./orion/public/api/v1" + mRequest.endpoint.path + "." + queryString;
                            Log.d("STRING_TO_SIGN", stringToSign);
                        } else {
                            stringToSign = epoch + "./orion/public/api/v1" + mRequest.endpoint.path;
                        }
                    } else {
                        if(mRequest.payload != null){
                            stringToSign = epoch + "./orion/public/api/v1" + mRequest.endpoint.path+ "." + mRequest.payload.input;
                        }
                        else {
                            stringToSign = epoch + "./orion/public/api/v1" + mRequest.endpoint.path;
                        }
                    }

                    // The signature is sent together with the epoch it contains, so both headers
                    // must come from the same epoch value; if signing fails,
                    // generateHmacSHA256Signature returns null.
                    conn.setRequestProperty("X-API-Signature", generateHmacSHA256Signature("YOUR_CLIENT_SECRET",stringToSign));
                    conn.setRequestProperty("X-API-Timestamp", epoch);
                    conn.setRequestProperty("X-API-Key", "YOUR_API_KEY");
                }

                if(mRequest.endpoint.userRequired) {
                    // A per-endpoint alternateUserTicket takes precedence over the session ticket
                    // in OrionApi.ticketId.
                    if(mRequest.endpoint.alternateUserTicket != null) {
                        conn.setRequestProperty("Authentication", "orionticket " + mRequest.endpoint.alternateUserTicket);
                    }
                    else {
                        conn.setRequestProperty("Authentication", "orionticket  " + OrionApi.ticketId);
                    }
                }

                // relationshipId must be non-null, because a null value throws here and ends as a
                // ClientError; an empty string means no X-Subject-Id header is sent.
                if (!mRequest.relationshipId.isEmpty()) {
                    conn.setRequestProperty("X-Subject-Id", mRequest.relationshipId);
                }

                //Execute or call if method is POST
                if(mRequest.endpoint.methodType.equals("POST")) {
                    // Opening the output stream connects the request; the payload input is encoded
                    // with the default charset, and a null payload sends an empty body.
                    OutputStream os = conn.getOutputStream();
                    if(mRequest.payload != null) {
                        os.write(mRequest.payload.input.getBytes());
                    }

                    os.flush();
                }


                // Blocks until the response is read; every outcome, success or server error, is
                // written into apiResult.
                processConnection(conn,apiResult);
                return apiResult;
            }
            catch (Exception e) {
                conn.disconnect();
                throw e;
            }


        }catch (Exception e){
            // Catches failures from building the URL, connecting, writing and reading, including
            // the rethrow from the inner catch.
            setClientError(apiResult,e);
            return apiResult;
        }
    }

    //init apiResult as ClientError
    private void setClientError(OrionAPIResult apiResult,Exception e)
    {
        // Only the error is set here; the caller returns the same result object, so the handler
        // can tell failures apart by this error.
        apiResult.setConnectionError(new ClientError(e));
        e.printStackTrace();
    }

    //build the request URL for the endpoint
    private URL getUrlPath(OrionRequest r) throws MalformedURLException{

        URL url;
        // BINARY endpoints carry a complete URL in path and use it as it is. An
        // alternateEnvironmentHost gets the fixed API prefix before the path, so host X and
        // /openOrders give X/orion/public/api/v1/openOrders. Any other endpoint appends its path
        // to OrionApi.OrionURL.
        if (r.endpoint.responseDataType == OrionResponseDataType.BINARY) {
            url = new URL(r.endpoint.path);
        } else if (r.endpoint.alternateEnvironmentHost != null) {
            url = new URL(r.endpoint.alternateEnvironmentHost + "/orion/public/api/v1" + r.endpoint.path);
        } else {
            url = new URL(OrionApi.OrionURL + r.endpoint.path);
        }

        return url;
    }

    //convert the key-value pairs in the map "params" into a string "query_string"
    //where the key-value pairs are entered like: "key=value&key2=value2&...etc"
    //getter for query string
    private String getQueryString(LinkedHashMap<String, String> params){
        String query_string = "";
        // Values are URL-encoded as UTF-8 but keys are not, and setLength drops the trailing '&'.
        // For example, {a:"x y", b:"1"} gives "a=x+y&b=1"; an empty or null map gives "".
        if(params != null && !params.isEmpty()) {
            StringBuilder query_builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query_builder.append(entry.getKey() + "=" + encodeValue(entry.getValue()) + "&");
            }
            query_builder.setLength(query_builder.length() - 1);
            query_string = query_builder.toString();
        }
        return query_string;
    }

    private String encodeValue(String value) {
        try {
            // The Java platform guarantees UTF-8 support, so the empty-string fallback is not
            // expected to run.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    private URL addQueryToURL(URL url, HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse(url.toString()).buildUpon();
        for(Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), encodeValue(entry.getValue()));
        }
        try {
            // If the rebuilt string is not a valid URL, the original URL is returned without the
            // query.
            return new URL(builder.build().toString());
        }
        catch(MalformedURLException ex) {
            return url;
        }
    }

    //process connection and set apiResult
    private void processConnection(HttpURLConnection conn,OrionAPIResult apiResult) throws Exception{

        // getResponseCode sends the request if it has not been sent yet and waits for the status
        // line.
        int responseCode = conn.getResponseCode();
        // Codes from 200 to 300 inclusive have their body read. Any other code becomes an
        // HttpError that holds the code, and no body is read.
        if(responseCode >= 200 && responseCode <= 300) {
            byte[] data = fetchData(conn.getInputStream());

            if(mRequest.endpoint != null){
                if (mRequest.endpoint.responseDataType == OrionResponseDataType.BINARY) {
                    setBinaryData(data,apiResult);
                } else {
                    setStringData(data,apiResult);

                    // A JSON body can report its own failure through getOrionMetaCode(). A code
                    // other than 200 or 0 adds an OrionError built from the whole response JSON,
                    // and responseObject stays set. For example, HTTP 200 with meta code 401
                    // yields an OrionError, while meta code 0 counts as success.
                    if (apiResult.responseObject != null) {
                        // Checks response user data for error codes
                        int code = apiResult.responseObject.getOrionMetaCode();
                        if (code != HttpURLConnection.HTTP_OK && code != 0) {
                            apiResult.setConnectionError(new OrionError(apiResult.responseObject.getOrionResponseJSONObject()));
                        }
                    }
                }
            }
        }
        else{
            apiResult.setConnectionError(new HttpError(responseCode));
        }
    }

    //Converts response to a byte array to pass to setBinaryData/setStringData
    private byte[] fetchData(InputStream is) throws IOException {
        final BufferedInputStream bis = new BufferedInputStream(is);
        final ByteArrayOutputStream fis = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int read;

        // Copies the stream into memory up to 1024 bytes per read until read returns -1, so the
        // whole body is held in one array.
        while ((read = is.read(buffer, 0, buffer.length)) != -1) {
            fis.write(buffer, 0, read);
        }
        fis.flush();
        final byte[] bytes = fis.toByteArray();
        // Closing the buffered wrapper also closes the connection's input stream beneath it.
        bis.close();
        return bytes;
    }

    //init responseObject in apiResult using byte array data
    private void setBinaryData(byte[] data, OrionAPIResult apiResult) {
        // Binary responses skip string decoding and the meta-code check; the bytes are stored even
        // when the body is empty.
        apiResult.responseObject = new OrionResponse();
        apiResult.responseObject.orionBinaryData = data;
    }

    //init responseData and responseObject in apiResult using byte array data
    private void setStringData(byte[] data, OrionAPIResult apiResult) {
        // A null or empty body leaves responseObject null, which makes processConnection skip the
        // meta-code check.
        if(data != null && data.length != 0) {

            // Decoded with the default charset before it is parsed into an OrionResponse.
            String responseData = new String(data);

            Log.d(TAG,""+responseData);

            //Convert to object:
            apiResult.responseObject = new OrionResponse(responseData);
        }
    }

    //getter for epoch time
    private static String epoch() {
        //Current Epoch time stored in a string
        return Long.valueOf(System.currentTimeMillis()).toString();
    }

    //get the signature for the request: "stringToSign" signed by HmacSHA256 using "clientSecret" as key
    private static String generateHmacSHA256Signature(String clientSecret, String stringToSign) throws GeneralSecurityException {
        byte[] hmacData = null;

        try {
            // The key bytes use the default charset while the signed text is UTF-8. The 32-byte
            // HMAC-SHA256 result is turned into a string by WPUtil.encodeToString. Any failure is
            // caught and yields null instead of the declared GeneralSecurityException.
            final SecretKeySpec secretKey = new SecretKeySpec(clientSecret.getBytes(), "HmacSHA256");
            //Declaring the algorithm to use for encryption.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKey);

            hmacData = mac.doFinal(stringToSign.getBytes("UTF-8"));

            return WPUtil.encodeToString(hmacData, hmacData.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
