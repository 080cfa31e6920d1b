package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data model class for the Load Visit Payment Data Data PaymentPostingDataModel API.
 * This is the data model attached to the data model of the Load Visit Payment Data Data API.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class PaymentPostingDataModel implements Serializable
{
    /**
     * Numbers and flags are boxed, so a field missing from the JSON stays null and is sent as an
     * empty value rather than 0 or false.
     */
    @SerializedName("Application")
    private Integer application;

    @SerializedName("Details")
    private PaymentPostingDataModelDetails[] details;

    @SerializedName("GetExternalResultInfoObject")
    private Boolean getExternalResultInfoObject;

    @SerializedName("IsECheckIn")
    private Boolean isECheckIn;

    @SerializedName("MerchantContext")
    private Integer merchantContext;

    @SerializedName("MerchantDepartmentId")
    private String merchantDepartmentId;

    @SerializedName("MerchantServiceAreaId")
    private String merchantServiceAreaId;

    @SerializedName("PaymentWorkflow")
    private Integer paymentWorkflow;

    @SerializedName("TotalPaymentAmount")
    private Integer totalPaymentAmount;

    @SerializedName("TransactionSource")
    private Integer transactionSource;

    @SerializedName("TransactionType")
    private Integer transactionType;


    /** Get key-value pairs. */
    public Map<String, String> getKeyValuePairs()
    {
        //Create Key Value Pairs
        Map<String, String> keyValuePairs = new HashMap<>();

        // No value in this map is ever null: the helpers turn null into "", and the String getters
        // do the same.
        keyValuePairs.put("Application", intToString(getApplication()));
        keyValuePairs.put("MerchantContext", intToString(getMerchantContext()));
        keyValuePairs.put("MerchantDepartmentId", getMerchantDepartmentId());
        keyValuePairs.put("PaymentWorkflow", intToString(getPaymentWorkflow()));
        keyValuePairs.put("MerchantServiceAreaId", getMerchantServiceAreaId());
        keyValuePairs.put("TotalPaymentAmount", intToString(getTotalPaymentAmount()));
        keyValuePairs.put("TransactionSource", intToString(getTransactionSource()));
        keyValuePairs.put("TransactionType", intToString(getTransactionType()));
        keyValuePairs.put("GetExternalResultInfoObject", boolToString(isGetExternalResultInfoObject()));
        keyValuePairs.put("IsECheckIn", boolToString(isECheckIn()));

        //Only add the first detail, if it exists
        if(getDetails().length > 0)
        {
            // Only index 0 is used because the detail keys are hard-coded with index 0, so a
            // second detail would overwrite the first. An empty or missing array adds no detail
            // keys.
            keyValuePairs.putAll(getDetails()[0].getKeyValuePairs());
        }

        return keyValuePairs;
    }

    private String intToString(Integer i)
    {
        // e.g. null gives "" and 42 gives "42".
        return i != null ? i.toString() : "";
    }

    private String boolToString(Boolean b)
    {
        return b != null ? b.toString() : "";
    }

    /** Get application */
    public Integer getApplication()
    {
        return application;
    }

    /** Get details */
    public PaymentPostingDataModelDetails[] getDetails()
    {
        // Never null. A missing array becomes an empty one, which the length check in
        // getKeyValuePairs relies on.
        return details != null ? details : new PaymentPostingDataModelDetails[0];
    }

    /** Get merchant context */
    public Integer getMerchantContext()
    {
        return merchantContext;
    }

    /** Get merchant department ID */
    public String getMerchantDepartmentId()
    {
        return merchantDepartmentId != null ? merchantDepartmentId : "";
    }

    /** Get merchant service area ID */
    public String getMerchantServiceAreaId()
    {
        return merchantServiceAreaId != null ? merchantServiceAreaId : "";
    }

    /** Get payment workflow */
    public Integer getPaymentWorkflow()
    {
        return paymentWorkflow;
    }

    /** Get total payment amount */
    public Integer getTotalPaymentAmount()
    {
        return totalPaymentAmount;
    }

    /** Get transaction source */
    public Integer getTransactionSource()
    {
        return transactionSource;
    }

    /** Get transaction type */
    public Integer getTransactionType()
    {
        return transactionType;
    }

    /** Whether is eCheck-in */
    public Boolean isECheckIn()
    {
        return isECheckIn;
    }

    /** Get GetExternalResultInfoObject flag */
    public Boolean isGetExternalResultInfoObject()
    {
        return getExternalResultInfoObject;
    }
}
