package epic.mychart.mychartapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data model class for the Load Visit Payment Data Data PaymentPostingDataModel Details API.
 * This is the data model attached to the data model of the Load Visit Payment Data Data PaymentPostingDataModel API.
 */
@SuppressWarnings({"CanBeFinal", "HardCodedStringLiteral"})
public class PaymentPostingDataModelDetails implements Serializable
{
    // Numbers are boxed so a missing field stays null; the String getters return "" for missing
    // text.
    @SerializedName("BillingSystem")
    private Integer billingSystem;

    @SerializedName("BillingSystemDisplayString")
    private String billingSystemDisplayString;

    @SerializedName("ContactSerialNumber")
    private String contactSerialNumber;

    @SerializedName("GuarantorAccountId")
    private String guarantorAccountId;

    @SerializedName("HospitalAccountId")
    private String hospitalAccountId;

    @SerializedName("InvoiceId")
    private String invoiceId;

    @SerializedName("PaymentAmount")
    private Integer paymentAmount;

    @SerializedName("Type")
    private Integer type;

    /** Get key-value pairs. */
    public Map<String, String> getKeyValuePairs()
    {
        //Create Key Value Pairs
        Map<String, String> keyValuePairs = new HashMap<>();

        // Keys carry the brackets already form-encoded as %5B and %5D, because the serializer
        // appends keys without encoding. The index is always 0, whatever this detail's position in
        // the array.
        keyValuePairs.put("Details%5B0%5D.ContactSerialNumber", getContactSerialNumber());
        keyValuePairs.put("Details%5B0%5D.BillingSystem", intToString(getBillingSystem()));
        keyValuePairs.put("Details%5B0%5D.BillingSystemDisplayString", getBillingSystemDisplayString());
        // MyChartApi copies this value into PrimaryGuarantorAccountId.
        keyValuePairs.put("Details%5B0%5D.GuarantorAccountId", getGuarantorAccountId());
        keyValuePairs.put("Details%5B0%5D.HospitalAccountId", getHospitalAccountId());
        keyValuePairs.put("Details%5B0%5D.InvoiceId", getInvoiceId());
        // MyChartApi replaces this value with "0" before sending.
        keyValuePairs.put("Details%5B0%5D.PaymentAmount", intToString(getPaymentAmount()));
        keyValuePairs.put("Details%5B0%5D.Type", intToString(getType()));

        return keyValuePairs;
    }

    private String intToString(Integer i)
    {
        return i != null ? i.toString() : "";
    }

    /** Get billing system */
    public Integer getBillingSystem()
    {
        return billingSystem;
    }

    /** Get billing system display string */
    public String getBillingSystemDisplayString()
    {
        return billingSystemDisplayString != null ? billingSystemDisplayString : "";
    }

    /** Get contact serial number */
    public String getContactSerialNumber()
    {
        return contactSerialNumber != null ? contactSerialNumber : "";
    }

    /** Get guarantor account ID */
    public String getGuarantorAccountId()
    {
        return guarantorAccountId != null ? guarantorAccountId : "";
    }

    /** Get hospital account ID */
    public String getHospitalAccountId()
    {
        return hospitalAccountId != null ? hospitalAccountId : "";
    }

    /** Get invoice ID */
    public String getInvoiceId()
    {
        return invoiceId != null ? invoiceId : "";
    }

    /** Get payment amount */
    public Integer getPaymentAmount()
    {
        return paymentAmount;
    }

    /** Get type */
    public Integer getType()
    {
        return type;
    }
}
