package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data model class for the Load Visit Payment Data Data API. This is the data model attached to the data model
 * of the Load Visit Payment Data API.
 */
@SuppressWarnings("HardCodedStringLiteral") //Most of the API is hard-coded strings
public class LoadVisitPaymentDataData  implements Serializable
{
    /**
     * Either nested model is null when the JSON lacks it, since these getters apply no defaults.
     */
    @SerializedName("PaymentPostingDataModel")
    private PaymentPostingDataModel paymentPostingDataModel;

    @SerializedName("WorkflowModel")
    private WorkflowModel workflowModel;

    /** Get payment posting data model */
    public PaymentPostingDataModel getPaymentPostingDataModel()
    {
        return paymentPostingDataModel;
    }

    /** Get workflow model */
    public WorkflowModel getWorkflowModel()
    {
        return workflowModel;
    }
}
