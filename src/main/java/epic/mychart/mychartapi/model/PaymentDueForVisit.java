package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Load Visit Payment Data Data Workflow Model Payment Due For Visit API.
 * This is the data model attached to the Workflow Model.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class PaymentDueForVisit implements Serializable
{
    /**
     * Stored as int, so a field missing from the response reads as 0.
     */
    @SerializedName("TotalAmountDue")
    private int totalAmountDue;

    @SerializedName("CurrentAmountDue")
    private int currentAmountDue;

    /** Get current amount due */
    public int getCurrentAmountDue()
    {
        return currentAmountDue;
    }

    /** Get total amount due */
    public int getTotalAmountDue()
    {
        return totalAmountDue;
    }
}
