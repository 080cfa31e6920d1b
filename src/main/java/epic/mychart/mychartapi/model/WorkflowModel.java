package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Load Visit Payment Data Data Workflow Model API.
 * This is the data model attached to the data model of the Load Visit Payment Data Data API.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class WorkflowModel implements Serializable
{
    /**
     * Null when the response lacks PaymentDueForVisit, since the getter applies no default.
     */
    @SerializedName("PaymentDueForVisit")
    private PaymentDueForVisit paymentDueForVisit;

    /** Get payment due for visit */
    public PaymentDueForVisit getPaymentDueForVisit()
    {
        return paymentDueForVisit;
    }
}
