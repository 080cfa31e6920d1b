package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Get External Payment URL API.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class GetExtPmtUrlModel implements Serializable
{
    /**
     * Missing strings stay null and a missing Success stays false.
     */
    @SerializedName("SessionId")
    private String sessionId;

    @SerializedName("Url")
    private String url;

    @SerializedName("Success")
    private boolean success;

    /** Get Session Id */
    public String getSessionId()
    {
        // This is the sessionId that getExternalPaymentResult and clearPaymentSession take.
        return sessionId;
    }

    /** Get URL */
    public String getUrl()
    {
        return url;
    }

    /** Whether request succeeded or did not */
    public boolean isSuccess()
    {
        return success;
    }
}
