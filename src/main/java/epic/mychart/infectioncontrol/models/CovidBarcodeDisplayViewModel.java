/*
 * Requests barcode data for a patient's COVID status from the InfectionControl/GetCovidBarcode
 * service and publishes the parsed reply through LiveData. setCovidStatus must come first, because
 * loading reads that status to choose which vaccine and test-result organizations to send. The
 * first call to getCovidBarcodeResponse creates the LiveData and starts the request, and
 * loadGetCovidBarcodeResponse can later refresh it. A parse error or a failed call posts null.
 */
package epic.mychart.infectioncontrol.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.infectioncontrol.utilities.InfectionControlUtilities;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CovidBarcodeDisplayViewModel extends ViewModel
{
    private CovidStatus mCovidStatus;
    private MutableLiveData<GetCovidBarcodeResponse> mGetCovidBarcodeResponseLiveData;

    /**
     * Creating the LiveData and loading happen together, so the request runs only on the first
     * call.
     */
    public LiveData<GetCovidBarcodeResponse> getCovidBarcodeResponse()
    {
        if (mGetCovidBarcodeResponseLiveData == null)
        {
            mGetCovidBarcodeResponseLiveData = new MutableLiveData<>();
            loadGetCovidBarcodeResponse();
        }
        return mGetCovidBarcodeResponseLiveData;
    }

    /**
     * Each organization is sent only when its health card can be shown and an organization is
     * found; otherwise the flag stays false and the ID null. For example, with no supporting
     * results the test organization falls back to the status's OrganizationInfo, but if
     * canShowTestHealthCards is false the request still carries IsTestResultExternal false and no
     * ID.
     */
    public void loadGetCovidBarcodeResponse()
    {
        // The vaccine organization is used only when at least one vaccine is recorded; both lists
        // are read here and must be non-null.
        OrganizationInfo vaccineOrgInfo = mCovidStatus.getAdministeredVaccines().isEmpty() ? null : mCovidStatus.getVaccineStatusOrganizationInfo();
        boolean isVaccineExternal = false;
        String vaccOrgID = null;
        boolean canShowVaccHealthCard = InfectionControlUtilities.canShowVaccHealthCards(mCovidStatus);
        if (canShowVaccHealthCard && vaccineOrgInfo != null)
        {
            isVaccineExternal = vaccineOrgInfo.isExternal();
            vaccOrgID = vaccineOrgInfo.getOrganizationID();
        }

        boolean isTestResultExternal = false;
        String testResultOrgID = null;
        OrganizationInfo testResultOrgInfo = null;
        // Only the first supporting result is consulted, and its own organization takes priority
        // over the status-level one.
        CovidTestResult supportingResult = mCovidStatus.getSupportingTestResults().isEmpty() ? null : mCovidStatus.getSupportingTestResults().get(0);

        if (supportingResult != null && supportingResult.getOrgInfo() != null)
        {
            testResultOrgInfo = supportingResult.getOrgInfo();
        }
        else
        {
            testResultOrgInfo = mCovidStatus.getOrganizationInfo();
        }

        boolean canShowTestHealthCard = InfectionControlUtilities.canShowTestHealthCards(mCovidStatus);
        if (canShowTestHealthCard && testResultOrgInfo != null)
        {
            isTestResultExternal = testResultOrgInfo.isExternal();
            testResultOrgID = testResultOrgInfo.getOrganizationID();
        }

        //Create Task
        WPAsyncListener<String> taskListener = new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                //Parse result
                Gson gson = new GsonBuilder().create();
                GetCovidBarcodeResponse getCovidBarcodeResponse = null;
                try
                {
                    getCovidBarcodeResponse = gson.fromJson(result, GetCovidBarcodeResponse.class);
                    mGetCovidBarcodeResponseLiveData.setValue(getCovidBarcodeResponse);
                }
                catch (JsonSyntaxException jse)
                {
                    jse.printStackTrace();
                    mGetCovidBarcodeResponseLiveData.setValue(null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                mGetCovidBarcodeResponseLiveData.setValue(null);
            }
        };

        WPAsyncTask<String> task = new WPAsyncTask<>(taskListener);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2021_Service);
        // The last argument is true when the session's patient index is above -1.
        task.postJson("InfectionControl/GetCovidBarcode", jsonForGetCovidBarcode(isVaccineExternal, vaccOrgID, isTestResultExternal, testResultOrgID), Session.getPatientIndex() > -1);
    }

    /**
     * ShouldGenerateBarcodes is always true. org.json's put removes a key whose value is null, so
     * missing organization IDs are left out rather than sent as null.
     */
    private String jsonForGetCovidBarcode(boolean isVaccineExternal, String vaccineOrgID, boolean isTestResultExternal, String testResultOrgID)
    {
        JSONObject getCovidBarcodeInput = new JSONObject();
        try
        {
            getCovidBarcodeInput.put("ShouldGenerateBarcodes", true);
            getCovidBarcodeInput.put("IsVaccineExternal", isVaccineExternal);
            getCovidBarcodeInput.put("VaccineOrganizationID", vaccineOrgID);
            getCovidBarcodeInput.put("IsTestResultExternal", isTestResultExternal);
            getCovidBarcodeInput.put("TestResultsOrganizationID", testResultOrgID);
        }
        catch (JSONException jse)
        {
            jse.printStackTrace();
        }

        return getCovidBarcodeInput.toString();
    }

    /**
     * Must run before getCovidBarcodeResponse, whose first call starts a load that reads this
     * status.
     */
    public void setCovidStatus(CovidStatus status)
    {
        mCovidStatus = status;
    }
}
