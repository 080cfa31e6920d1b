/*
 * Holds one administered COVID vaccine dose, filled by Gson from server JSON with each field bound
 * to the key in its SerializedName annotation. Every member is a read-only accessor, and only the
 * administration date is converted: it is parsed from its stored server-format string on each
 * call. CovidStatus scans these objects for reconciliation, health-wallet and recent-change
 * checks.
 */
package epic.mychart.infectioncontrol.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import epic.mychart.utilities.WPDate;

import java.io.Serializable;
import java.util.Date;

public class CovidAdministeredVaccine implements Serializable
{
    /**
     * Kept as the raw server string and parsed only when getAdministrationDate is called.
     */
    @SerializedName("AdministrationDate")
    private String _administrationDateIso;
    @SerializedName("CanBeReconciled")
    private boolean _canBeReconciled;
    @SerializedName("DoseNumber")
    private int _doseNumber;
    @SerializedName("GivenBy")
    private String _givenBy;
    @SerializedName("IsHealthWalletSupported")
    private boolean _isHealthWalletSupported;
    @SerializedName("IsReconciled")
    private boolean _isReconciled;
    @SerializedName("Location")
    private String _location;
    @SerializedName("LotNumber")
    private String _lotNumber;
    @SerializedName("Manufacturer")
    private String _manufacturer;
    @SerializedName("Name")
    private String _name;
    @SerializedName("URI")
    private String _uri;
    @SerializedName("HasPendingReconciliation")
    private boolean _hasPendingReconciliation;
    @SerializedName("HasJustBeenAdded")
    private boolean _hasJustBeenAdded;
    @SerializedName("HasJustBeenDiscarded")
    private boolean _hasJustBeenDiscarded;

    /**
     * Returns null for a null or empty string and skips the parse; otherwise the result is
     * whatever WPDate produces for the SERVER_DATE format.
     */
    public Date getAdministrationDate()
    {
        if(!TextUtils.isEmpty(_administrationDateIso))
        {
            return WPDate.StringToDate(_administrationDateIso, WPDate.DateFormatType.SERVER_DATE);
        }
        return null;
    }

    public boolean canBeReconciled()
    {
        return _canBeReconciled;
    }

    public int getDoseNumber()
    {
        return _doseNumber;
    }

    public String getGivenByProvider()
    {
        return _givenBy;
    }

    /**
     * CovidStatus.numHealthWalletEligibleVaccinations counts a dose only when both this flag and
     * getIsReconciled are true.
     */
    public boolean getIsHealthWalletSupported()
    {
        return _isHealthWalletSupported;
    }

    public boolean getIsReconciled()
    {
        return _isReconciled;
    }

    public String getLocationName()
    {
        return _location;
    }

    public String getLotNumber()
    {
        return _lotNumber;
    }

    public String getManufacturer()
    {
        return _manufacturer;
    }

    public String getName()
    {
        return _name;
    }

    public String getUri()
    {
        return _uri;
    }

    public boolean hasPendingReconciliation()
    {
        return _hasPendingReconciliation;
    }

    /**
     * CovidStatus.hasRecentlyModifiedVaccine reads this together with hasJustBeenDiscarded.
     */
    public boolean hasJustBeenAdded()
    {
        return _hasJustBeenAdded;
    }

    public boolean hasJustBeenDiscarded()
    {
        return _hasJustBeenDiscarded;
    }
}
