/*
 * Holds a patient's COVID picture as the server returns it: vaccines given, screenings, supporting
 * test results, organizations, PDF info and health-card availability. Gson fills it from the keys
 * named by SerializedName, and a few setters let callers replace the query info, dose count, PDF
 * info and vaccine status afterwards. Derived checks scan the vaccine and test-result lists.
 * Several getters put a default in place of a missing value: NoBanner, ScreenedError, an empty
 * name or a null date. CovidBarcodeDisplayViewModel reads the vaccine list, the supporting results
 * and both organization infos to build its barcode request.
 */
package epic.mychart.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CovidStatus implements Serializable
{
    /**
     * hasReconcilableVaccine, hasUnreconciledVaccine and hasRecentlyModifiedVaccine treat a null
     * or empty list as no match; numHealthWalletEligibleVaccinations needs it non-null.
     */
    @SerializedName("AdministeredVaccines")
    private List<CovidAdministeredVaccine> _administeredVaccines;
    @SerializedName("CanReconcileDirectly")
    private boolean _canReconcileDirectly;
    @SerializedName("CanDownloadPDF")
    private boolean _canDownloadPDF;
    @SerializedName("EmergencyPhoneNumber")
    private String _emergencyPhoneNumber;
    @SerializedName("HealthWalletLink")
    private CovidResourceLink _healthWalletLink;
    @SerializedName("HasPendingPatientUpdate")
    private boolean _hasPendingPatientUpdate;
    /**
     * Like PatientDOB, this is kept as a server-format string and parsed by its getter on each
     * call.
     */
    @SerializedName("NextVaccineDueDate")
    private String _nextVaccineDueDateServer;
    @SerializedName("NonScoredScreeningStatus")
    private CovidQuestionnaireScreenStatusNoScore _nonScoredScreeningStatus;
    @SerializedName("OrganizationInfo")
    private OrganizationInfo _organizationInfo;
    @SerializedName("PatientDOB")
    private String _patientDOBServer;
    @SerializedName("PatientDisplayName")
    private String _patientDisplayName;
    @SerializedName("HasMoreResults")
    private boolean _hasMoreResults;
    @SerializedName("PreviousScreeningSubmissions")
    private List<CovidPreviousScreening> _previousScreeningSubmissions;
    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;
    @SerializedName("ResourceLinks")
    private List<CovidResourceLink> _resourceLinks;
    @SerializedName("ScreeningAnswerDateISO")
    private String _screeningAnswerDateISO;
    @SerializedName("ScreeningAnswerHoursAgo")
    private int _screeningAnswerHoursAgo;
    @SerializedName("ScreeningEpicHttp")
    private String _screeningEpichttp;
    @SerializedName("ScreeningStatus")
    private CovidQuestionnaireScreenStatus _screeningStatus;
    @SerializedName("ScreeningStatusDescription")
    private String _screeningStatusDescription;
    @SerializedName("SupportingTestResults")
    private List<CovidTestResult> _supportingTestResults;
    @SerializedName("TestingStatus")
    private CovidTestingStatus _testingStatus;
    @SerializedName("VaccineDosesAdministered")
    private int _vaccineDosesAdministered;
    @SerializedName("VaccineDosesRequired")
    private int _vaccineDosesRequired;
    @SerializedName("VaccineQuestionnaireEpicHttp")
    private String _vaccineQuestionnaireEpichttp;
    @SerializedName("VaccineStatus")
    private CovidVaccineStatus _vaccineStatus;
    /**
     * Separate from OrganizationInfo: the barcode request uses this one for vaccines and falls
     * back to the other for test results.
     */
    @SerializedName("VaccineStatusOrganizationInfo")
    private OrganizationInfo _vaccineStatusOrganizationInfo;
    @SerializedName("VaccinePdfInfo")
    private CovidPdfInfo _vaccinePdfInfo;
    @SerializedName("ShowVaccineGreenLight")
    private boolean _showVaccineGreenLight;
    @SerializedName("VaccinationHealthCardAvailable")
    private boolean _vaccinationHealthCardAvailable;
    @SerializedName("VaccinationHealthCardBanner")
    private HealthCardUnavailableBannerType _vaccinationHealthCardBannerType;
    @SerializedName("TestResultHealthCardAvailable")
    private boolean _testResultHealthCardAvailable;
    @SerializedName("TestResultHealthCardBanner")
    private HealthCardUnavailableBannerType _testResultHealthCardBannerType;

    /**
     * Parses only when the string has non-whitespace text, so a blank value gives null rather than
     * a parse attempt.
     */
    public Date getPatientDOB()
    {
        if(!WPString.isNullOrWhiteSpace(_patientDOBServer))
            return WPDate.StringToDate(_patientDOBServer, WPDate.DateFormatType.SERVER_DATE);

        return null;
    }

    /**
     * A null status reads as ScreenedError, so callers can switch on the result without checking
     * for null.
     */
    public CovidQuestionnaireScreenStatusNoScore getNonScoredScreeningStatus()
    {
        if(_nonScoredScreeningStatus == null)
        {
            return CovidQuestionnaireScreenStatusNoScore.ScreenedError;
        }

        return _nonScoredScreeningStatus;
    }

    public Date getNextVaccineDueDate()
    {
        if(!WPString.isNullOrWhiteSpace(_nextVaccineDueDateServer))
            return WPDate.StringToDate(_nextVaccineDueDateServer, WPDate.DateFormatType.SERVER_DATE);

        return null;
    }

    /**
     * Returns an empty string when no OrganizationInfo was sent; otherwise it returns that
     * object's name.
     */
    public String getOrganizationName()
    {
        if(_organizationInfo == null)
        {
            return "";
        }
        return _organizationInfo.getOrganizationName();
    }

    /**
     * A screening counts as present exactly when ScreeningEpicHttp has non-whitespace text; the
     * status fields are not consulted.
     */
    public boolean hasScreening()
    {
        return !WPString.isNullOrWhiteSpace(getScreeningEpichttp());
    }

    /**
     * Depends only on whether the vaccine status object is non-null, whether Gson filled it or
     * setVaccineStatus set it.
     */
    public boolean hasVaccineStatus()
    {
        return _vaccineStatus != null;
    }

    /**
     * A null banner maps to NoBanner, so callers always get a value.
     */
    public HealthCardUnavailableBannerType getVaccHealthCardBannerType()
    {
        if (_vaccinationHealthCardBannerType == null)
        {
            return HealthCardUnavailableBannerType.NoBanner;
        }

        return _vaccinationHealthCardBannerType;
    }

    /**
     * Uses the same NoBanner default as the vaccination banner.
     */
    public HealthCardUnavailableBannerType getTestHealthCardBannerType()
    {
        if (_testResultHealthCardBannerType == null)
        {
            return HealthCardUnavailableBannerType.NoBanner;
        }

        return _testResultHealthCardBannerType;
    }

    /**
     * Returns true at the first supporting result whose status is Detected or NotDetected, and
     * false for a null or empty list. For example, two results whose second is NotDetected return
     * true on the second; a list with neither status returns false.
     */
    public boolean hasHistoricalTestResult()
    {
        if (_supportingTestResults == null || _supportingTestResults.isEmpty())
            return false;

        for (CovidTestResult supportingTestResult : _supportingTestResults)
        {
            if (supportingTestResult.getStatus() == CovidTestingStatus.Detected
                    || supportingTestResult.getStatus() == CovidTestingStatus.NotDetected)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts doses that are both health-wallet supported and reconciled. For example, three
     * vaccines with two supported, of which only one is reconciled, give 1.
     */
    public int numHealthWalletEligibleVaccinations()
    {
        int numEligible = 0;
        for (CovidAdministeredVaccine vaccine : _administeredVaccines)
        {
            if (vaccine.getIsHealthWalletSupported() && vaccine.getIsReconciled())
            {
                numEligible++;
            }
        }
        return numEligible;
    }

    public boolean canDownloadPDF()
    {
        return _canDownloadPDF;
    }

    public boolean canReconcileDirectly()
    {
        return _canReconcileDirectly;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<CovidAdministeredVaccine> getAdministeredVaccines()
    {
        return _administeredVaccines;
    }

    public String getEmergencyPhoneNumber()
    {
        return _emergencyPhoneNumber;
    }

    public CovidResourceLink getHealthWalletLink()
    {
        return _healthWalletLink;
    }

    /**
     * Also the fallback organization for test-result barcodes when the first supporting result
     * carries none.
     */
    public OrganizationInfo getOrganizationInfo()
    {
        return _organizationInfo;
    }

    public String getPatientDisplayName()
    {
        return _patientDisplayName;
    }

    public List<CovidPreviousScreening> getPreviousScreenings()
    {
        return _previousScreeningSubmissions;
    }

    public QueryInfo getQueryInfo()
    {
        return _queryInfo;
    }

    public List<CovidResourceLink> getResourceLinks()
    {
        return _resourceLinks;
    }

    public int getScreeningAnswerHoursAgo()
    {
        return _screeningAnswerHoursAgo;
    }

    public String getScreeningEpichttp()
    {
        return _screeningEpichttp;
    }

    public CovidQuestionnaireScreenStatus getScreeningStatus()
    {
        return _screeningStatus;
    }

    public String getScreeningStatusDescription()
    {
        return _screeningStatusDescription;
    }

    public List<CovidTestResult> getSupportingTestResults()
    {
        return _supportingTestResults;
    }

    public CovidTestingStatus getTestingStatus()
    {
        return _testingStatus;
    }

    public boolean hasMoreResults()
    {
        return _hasMoreResults;
    }

    public boolean hasPendingPatientUpdate()
    {
        return _hasPendingPatientUpdate;
    }

    public int getVaccineDosesAdministered()
    {
        return _vaccineDosesAdministered;
    }

    public int getVaccineDosesRequired()
    {
        return _vaccineDosesRequired;
    }

    public CovidPdfInfo getVaccinePdfInfo()
    {
        return _vaccinePdfInfo;
    }

    public String getVaccineQuestionnaireEpichttp()
    {
        return _vaccineQuestionnaireEpichttp;
    }

    public CovidVaccineStatus getVaccineStatus() { return _vaccineStatus; }

    public OrganizationInfo getVaccineStatusOrganizationInfo() { return _vaccineStatusOrganizationInfo; }

    public void setQueryInfo(QueryInfo queryInfo)
    {
        _queryInfo = queryInfo;
    }

    /**
     * Replaces the deserialized count; nothing here recomputes it from the vaccine list.
     */
    public void setVaccineDosesAdministered(int dosesAdministered)
    {
        _vaccineDosesAdministered = dosesAdministered;
    }

    public void setVaccinePdfInfo(CovidPdfInfo vaccinePdfInfo)
    {
        _vaccinePdfInfo = vaccinePdfInfo;
    }

    public void setVaccineStatus(CovidVaccineStatus vaccineStatus)
    {
        _vaccineStatus = vaccineStatus;
    }

    public boolean showVaccineGreenLight() { return _showVaccineGreenLight; }

    public boolean vaccHealthCardAvailable() { return _vaccinationHealthCardAvailable; }

    public boolean testHealthCardAvailable() { return _testResultHealthCardAvailable; }

    /**
     * Stops at the first vaccine whose canBeReconciled is true.
     */
    public boolean hasReconcilableVaccine()
    {
        if (_administeredVaccines == null || _administeredVaccines.isEmpty())
            return false;

        for (CovidAdministeredVaccine vaccine : _administeredVaccines)
        {
            if (vaccine.canBeReconciled())
                return true;
        }
        return false;
    }

    /**
     * One unreconciled dose among many is enough to return true.
     */
    public boolean hasUnreconciledVaccine()
    {
        if (_administeredVaccines == null || _administeredVaccines.isEmpty())
            return false;

        for (CovidAdministeredVaccine vaccine : _administeredVaccines)
        {
            if (!vaccine.getIsReconciled())
                return true;
        }
        return false;
    }

    /**
     * True when any dose was just added or just discarded, for example when only the last of three
     * was discarded.
     */
    public boolean hasRecentlyModifiedVaccine()
    {
        if (_administeredVaccines == null || _administeredVaccines.isEmpty())
            return false;

        for (CovidAdministeredVaccine vaccine : _administeredVaccines)
        {
            if (vaccine.hasJustBeenAdded() || vaccine.hasJustBeenDiscarded())
                return true;
        }
        return false;
    }
}
