package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Load Visit Payment Data API.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class LoadVisitPaymentData implements Serializable
{
    @SerializedName("Success")
    private boolean success;

    /**
     * Stays null when the response has no Data, and getData returns it unchanged.
     */
    @SerializedName("Data")
    private LoadVisitPaymentDataData data;

    /** Whether request succeeded or did not */
    public boolean isSuccess()
    {
        return this.success;
    }

    /** Get Data */
    public LoadVisitPaymentDataData getData()
    {
        return data;
    }
}
