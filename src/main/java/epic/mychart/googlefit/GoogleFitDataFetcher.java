package epic.mychart.googlefit;

import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.utilities.WPString;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Static helpers for the Google Fit REST calls and the OAuth token calls.
 */
final class GoogleFitDataFetcher {
    private GoogleFitDataFetcher() {
        // Do nothing.
    }

    /**
     * An empty string means no request was made: the token was blank, the type unknown, or the
     * type has no URL. Callers treat it as no data.
     */
    static String fetchGoogleFitData(String accessToken, Date startTime, Date endTime, int typeValue, String pageToken) throws IOException, GoogleAuthException {
        if (WPString.isNullOrWhiteSpace(accessToken)) {
            return "";
        }
        FlowsheetDataType dataType = FlowsheetDataType.toDataType(typeValue);
        if (dataType == FlowsheetDataType.UNKNOWN) {
            return "";
        }
        String request = dataType.getGoogleFitRestRequestUrl(startTime, endTime, pageToken);
        if (WPString.isNullOrWhiteSpace(request)) {
            return "";
        }

        return getUrlString(accessToken, request);
    }

    /**
     * Read content of a URL and get string.
     *
     * @param accessToken The access token for the user.
     * @param requestUrl  The URL as string.
     * @return The content as string.
     * @throws IOException         Exception with the URL connection.
     * @throws GoogleAuthException Exception with the URL connection.
     */
    private static String getUrlString(String accessToken, String requestUrl) throws IOException, GoogleAuthException {
        // Decodes with the platform default charset.
        return new String(getUrlBytes(accessToken, requestUrl));
    }

    /**
     * Read content of a URL and get the raw bytes.
     *
     * @param accessToken The access token for the user. This is required for Google Fit.
     * @param requestUrl  The URL as string.
     * @return The content as bytes.
     * @throws IOException         Exception with the URL connection.
     * @throws GoogleAuthException Exception with the URL connection.
     */
    private static byte[] getUrlBytes(String accessToken, String requestUrl) throws IOException, GoogleAuthException {
        // Any status other than 200 is thrown as GoogleAuthException with the message, URL and
        // code, so a server error looks the same to callers as a rejected token. Connection
        // failures surface as IOException.
        URL url = new URL(requestUrl);
        HttpsURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            con = (HttpsURLConnection) url.openConnection();
            con.setRequestProperty("Authorization", "Bearer " + accessToken);
            con.setRequestProperty("Content-length", "0");
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                baos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int len;

                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                return baos.toByteArray();
            } else {
                throw new GoogleAuthException(con.getResponseMessage() + ": with " + requestUrl +
                        " and Response code " + con.getResponseCode());
            }
        } finally {
            // Runs on success and on failure alike; on success the byte array is already built
            // before the streams are closed.
            if (con != null) {
                con.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }

    /**
     * Fetch a new access token with the refresh token.
     *
     * @param clientId     The Google Fit client id.
     * @param clientSecret The Google Fit client secret.
     * @param refreshToken The Refresh token to request access token.
     * @return A GoogleFitTokens containing both the access token and when it expires.
     */
    static GoogleFitTokens fetchAccessToken(String clientId, String clientSecret, String refreshToken) {
        // Any failure, including an error status or an unparsable response, gives an empty access
        // token and an expiry of 0. The caller checks both before caching.
        String accessToken = "";
        String query = "client_id=" + clientId +
                "&client_secret=" + clientSecret +
                "&refresh_token=" + refreshToken +
                "&grant_type=refresh_token";
        long expireIn = 0;
        try {
            String response = getPostResponse(query);
            JSONObject json = new JSONObject(response);
            if (json.has("access_token")) {
                accessToken = json.getString("access_token");
                // expires_in is the lifetime of the access token in seconds.
                if (json.has("expires_in")) {
                    // expires_in is the token lifetime in seconds, for example 3599. getString
                    // gives its text, which is then parsed.
                    expireIn = Integer.parseInt(json.getString("expires_in"));
                }
            }
        } catch (Exception ignored) {
            // Return whatever was read so far.
        }

        return new GoogleFitTokens(accessToken, expireIn);
    }

    /**
     * Exchange the authorization code for the refresh token and the access token.
     *
     * @param clientId     The Google Fit client id.
     * @param clientSecret The Google Fit client secret.
     * @param authCode     The authorization code of the user.
     * @return A GoogleFitTokens containing refresh token, the access token and when it expires.
     */
    static GoogleFitTokens fetchGoogleFitTokens(String clientId, String clientSecret, String authCode) {
        // Fields missing from the response stay empty and the expiry stays 0. A failed call never
        // throws.
        String refreshToken = "";
        String accessToken = "";
        String query = "code=" + authCode +
                "&client_id=" + clientId +
                "&client_secret=" + clientSecret +
                "&grant_type=authorization_code" +
                "&redirect_uri=" + "";

        long expires = 0;
        try {
            String response = getPostResponse(query);
            JSONObject json = new JSONObject(response);
            if (json.has("refresh_token")) {
                refreshToken = json.getString("refresh_token");
            }
            if (json.has("access_token")) {
                accessToken = json.getString("access_token");
                if (json.has("expires_in")) {
                    expires = Integer.parseInt(json.getString("expires_in"));
                }
            }
        } catch (Exception ignored) {
            // Return whatever was read so far.
        }

        return new GoogleFitTokens(refreshToken, accessToken, expires);
    }

    /**
     * Posts the form body to the OAuth token endpoint and returns the response lines joined
     * without line breaks. Any failure is rethrown as GoogleAuthException, including an error
     * status that makes getInputStream throw.
     */
    private static String getPostResponse(String query) throws IOException, GoogleAuthException {
        URL url = new URL("https://www.googleapis.com/oauth2/v4/token");
        StringBuilder response = new StringBuilder();
        InputStreamReader is = null;
        HttpURLConnection connection = null;
        BufferedReader rd = null;
        BufferedOutputStream os = null;
        BufferedWriter writer = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // 0 selects the default chunk length, so the body is sent without a Content-Length
            // header.
            connection.setChunkedStreamingMode(0);
            connection.connect();

            os = new BufferedOutputStream(connection.getOutputStream());
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            // Closed, not only flushed: this ends the request body before the answer is read. A
            // streamed body left open is closed by getInputStream, and closing it again in the
            // finally block below then throws on the JVM's HttpURLConnection.
            writer.close();

            is = new InputStreamReader(connection.getInputStream());
            rd = new BufferedReader(is);

            String inputLine;
            while ((inputLine = rd.readLine()) != null) {
                response.append(inputLine);
            }

            return response.toString();
        } catch (Exception e) {
            // Reading the message and code here can itself throw IOException, which then takes the
            // place of the GoogleAuthException.
            throw new GoogleAuthException("Refresh Token " + ((connection == null) ? "Null connection" : connection.getResponseMessage()) + ": with " + url +
                    " and Response code " + ((connection == null) ? "Null connection" : connection.getResponseCode()));
        } finally {
            if (is != null) {
                is.close();
            }
            if (rd != null) {
                rd.close();
            }
            if (os != null) {
                os.close();
            }
            if (writer != null) {
                writer.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
