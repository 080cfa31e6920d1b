package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Clear Payment Session API.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class ClearPaymentSessionModel implements Serializable
{
    /**
     * Gson fills these fields by JSON name; a field missing from the response stays false.
     */
    @SerializedName("KeepPolling")
    private boolean keepPolling;

    @SerializedName("Success")
    private boolean success;

    /** True if an external payment session should continue polling. */
    public boolean isKeepPolling()
    {
        return keepPolling;
    }

    /** Whether request succeeded or did not */
    public boolean isSuccess()
    {
        return success;
    }
}
