package epic.mychart.telemedicine.mibevo;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Class representing a JWT token for authentication to the Closed Caption WebSocket
 *  Parses the expiration time stamp from JWT token claims
 */
public class ClosedCaptionToken {
    private static final String TAG = "ClosedCaptionToken";
    private final String mToken;
    private final long mExpirationTime;

    /**
     *  Constructor
     */
    public ClosedCaptionToken(String token) {
        mToken = token;
        // Parsed once here. A token that cannot be parsed gets 0, so isExpired() is then always
        // true.
        mExpirationTime = parseExpirationTime(token);
    }

    /**
     *  Checks if the token is expired
     *
     *  @return true if token is expired
     */
    public boolean isExpired() {
        boolean isExpired = true;
        try{
            Instant now = Instant.now();
            // Compares epoch seconds against the "exp" claim. With exp = 1000, the token is still
            // valid at 999 and expired from 1000 on.
            isExpired = now.getEpochSecond() < mExpirationTime ? false : true;
        }
        catch(NumberFormatException err) {}
        return isExpired;
    }

    /**
     *  Parse the "exp" value from the JWT token claims
     *
     *  @param token
     *  @return "exp" value
     */
    private Long parseExpirationTime(String token) {
        // The dot is escaped because split takes a regex, where "." matches any character.
        String [] split = token.split("\\.");
        // A token has 3 parts: header, claims and signature
        // Only claims is relevant for parsing
        if(split.length > 1) {
            try {
                // Decode base64 to JSON
                byte[] data = Base64.decode(split[1], Base64.DEFAULT);
                String result = new String(data, StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(result);
                // Parse the expiration time
                if(!json.isNull("exp")) {
                    // "exp" is read as seconds, matching the getEpochSecond() comparison in
                    // isExpired().
                    return json.optLong("exp");
                }
            }
            catch (IllegalArgumentException err) {
                Log.e(TAG, "IllegalArgumentException");
            }
            catch (JSONException e) {
                Log.e(TAG, "JSONException");
            }
        }

        // Expired by default
        return 0L;
    }

    public String getToken() {
        return mToken;
    }
}
