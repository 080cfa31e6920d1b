/*
 * Gson model of one COVID test result, filled from the JSON keys named in the SerializedName
 * annotations and read through getters; only the result date is converted, from a server date
 * string to a Date.
 */
package epic.mychart.infectioncontrol.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.WPDate;

import java.io.Serializable;
import java.util.Date;

public class CovidTestResult implements Serializable
{
    @SerializedName("Id")
    private String _id;

    @SerializedName("IsHealthWalletSupported")
    private boolean _isHealthWalletSupported;

    @SerializedName("Name")
    private String _name;

    @SerializedName("OrdDAT")
    private String _ordDAT;

    @SerializedName("OrderingProviderId")
    private String _orderingProviderId;

    @SerializedName("OrderingProviderName")
    private String _orderingProviderName;

    @SerializedName("OrganizationInfo")
    private OrganizationInfo _organizationInfo;

    /**
     * Kept as the raw string; getResultDate parses it on each call instead of at deserialization.
     */
    @SerializedName("ResultDate")
    private String _resultDateIso;

    @SerializedName("Status")
    private CovidTestingStatus _status;

    /**
     * Returns null for a null or empty string and otherwise whatever WPDate yields for the
     * SERVER_DATE format, so callers must handle null.
     */
    public Date getResultDate()
    {
        if (!TextUtils.isEmpty(_resultDateIso))
        {
            return WPDate.StringToDate(_resultDateIso, WPDate.DateFormatType.SERVER_DATE);
        }
        else
        {
            return null;
        }
    }

    public String getId()
    {
        return _id;
    }

    public boolean getIsHealthWalletSupported()
    {
        return _isHealthWalletSupported;
    }

    public String getName()
    {
        return _name;
    }

    public String getOrdDAT()
    {
        return _ordDAT;
    }

    public String getOrderingProviderName()
    {
        return _orderingProviderName;
    }

    public OrganizationInfo getOrgInfo()
    {
        return _organizationInfo;
    }

    public CovidTestingStatus getStatus()
    {
        return _status;
    }
}
