/*
 * Holds a patient's COVID status screen state and fetches it from web services, keeping it across
 * configuration changes as a ViewModel does. Each load method posts a JSON body through
 * WPAsyncTask or DocumentService, parses the reply with Gson, caches the result in a field and
 * publishes it to a matching LiveData, publishing null or false on failure. The cached status
 * drives the other requests: PDF info and reconciliation read its organization info, and the PDF
 * attachment needs both the status and the PDF info. Reconciliation or new registry data clear the
 * cached PDF info and attachment. Registry queries poll every two seconds while the server reports
 * InProgress, up to a fixed limit.
 */
package epic.mychart.infectioncontrol.models;

import android.os.Handler;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.documentcenter.DocumentService;
import epic.mychart.messages.Attachment;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CovidStatusViewModel extends ViewModel
{
    /**
     * Cap on delayed registry re-queries; with 10, handleQueryInfoResponse schedules retries while
     * the counter is 0 through 9 and gives up on the next InProgress reply once it reaches 10.
     */
    private static final int MAX_WEBSERVICE_REQUESTS = 10;

    /**
     * Last parsed results, kept so later requests can read them; reconciliation and new registry
     * data reset the two PDF fields to null.
     */
    private CovidPdfInfo mCovidPdfInfo;
    private Attachment mPdfAttachment;
    private CovidStatus mCovidStatus;

    /**
     * Created lazily by the getters below; the network callbacks call setValue on these fields
     * directly, so the matching getter must have run before a response comes back.
     */
    private MutableLiveData<CovidStatus> mCovidStatusLiveData;
    private MutableLiveData<CovidPdfInfo> mCovidPdfInfoLiveData;
    private MutableLiveData<Attachment> mCovidPdfAttachmentLiveData;
    private MutableLiveData<Boolean> mReconcileVaccinationLiveData;
    /**
     * First value is true only when the registry reports CompleteNewData; second is true only when
     * the query request itself failed.
     */
    private MutableLiveData<Pair<Boolean, Boolean>> mQueryRegistryStateLiveData;

    /**
     * Counts delayed re-queries, incremented inside the posted runnable just before queryRegistry
     * runs again.
     */
    private int mNumQueryRequestsSent;
    /**
     * These flags are only read and written through the accessors at the end; no request in this
     * class changes them, so callers set and clear them and the values live as long as the
     * ViewModel.
     */
    private boolean mGetPdfAttachmentInProgress;
    private boolean mQueryRegistryInProgress;
    private boolean mReconcileInProgress;

    public LiveData<CovidStatus> getStatusLiveData()
    {
        //only get data if we have not already
        if (mCovidStatusLiveData == null)
        {
            mCovidStatusLiveData = new MutableLiveData<>();
            // Starts the fetch right after the LiveData exists, since the callbacks publish into
            // it.
            loadCovidStatus();
        }

        return mCovidStatusLiveData;
    }

    /**
     * Unlike getStatusLiveData, this getter and the three after it only create the holder; the
     * caller must start the matching load itself.
     */
    public LiveData<CovidPdfInfo> getPdfInfoLiveData()
    {
        if (mCovidPdfInfoLiveData == null)
        {
            mCovidPdfInfoLiveData = new MutableLiveData<>();
        }

        return mCovidPdfInfoLiveData;
    }

    public LiveData<Attachment> getPdfAttachmentLiveData()
    {
        if (mCovidPdfAttachmentLiveData == null)
        {
            mCovidPdfAttachmentLiveData = new MutableLiveData<>();
        }

        return mCovidPdfAttachmentLiveData;
    }

    public LiveData<Boolean> getReconcileVaccinationLiveData()
    {
        if (mReconcileVaccinationLiveData == null)
        {
            mReconcileVaccinationLiveData = new MutableLiveData<>();
        }

        return mReconcileVaccinationLiveData;
    }

    public LiveData<Pair<Boolean, Boolean>> getQueryStateLiveData()
    {
        if (mQueryRegistryStateLiveData == null)
        {
            mQueryRegistryStateLiveData = new MutableLiveData<>();
        }

        return mQueryRegistryStateLiveData;
    }

    /**
     * Can be called again to refresh; each call fires a new request and the latest completed
     * response overwrites mCovidStatus.
     */
    public void loadCovidStatus()
    {
        WPAsyncTask<String> request = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                Gson gson = new GsonBuilder().create();
                try
                {
                    // A null or empty response body makes Gson return null, which is stored and
                    // published just like a parse failure.
                    mCovidStatus = gson.fromJson(result, CovidStatus.class);
                    mCovidStatusLiveData.setValue(mCovidStatus);
                }
                catch (JsonSyntaxException ex)
                {
                    ex.printStackTrace();
                    mCovidStatusLiveData.setValue(null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                mCovidStatusLiveData.setValue(null);
            }
        });

        // This request uses a different Namespace constant from the other three requests in this
        // class.
        request.setNamespace(WPAsyncTask.Namespace.MyChart_2020_Service);

        try
        {
            // The third argument is true whenever Session reports a patient index of 0 or more. An
            // IOException from postJson is only logged, so no value is published and the LiveData
            // stays unset.
            request.postJson("InfectionControl/GetCovidStatus", jsonForCovidStatus(), Session.getPatientIndex() > -1);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a fixed body, {"LoadExternal":true,"Platform":"Android"}.
     */
    private String jsonForCovidStatus() throws IOException
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("LoadExternal", true);
            postObject.put("Platform", "Android");

        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return postObject.toString();
    }

    /**
     * Requires mCovidStatus to be loaded first, because it reads the vaccine organization info
     * from it. With no organization info it returns without publishing, so observers of the PDF
     * info see no change.
     */
    public void loadCovidPdfInfo()
    {
        final OrganizationInfo orgInfo = mCovidStatus.getVaccineStatusOrganizationInfo();
        if (orgInfo == null)
        {
            return;
        }

        WPAsyncTask<String> request = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                Gson gson = new GsonBuilder().create();
                try
                {
                    GetCovidPDFResponse response = gson.fromJson(result, GetCovidPDFResponse.class);
                    // A body that parses to null, or a response without VaccinePdfInfo, publishes
                    // null the same way as a failure.
                    mCovidPdfInfo = response != null ? response.getCovidPdfInfo() : null;
                    mCovidPdfInfoLiveData.setValue(mCovidPdfInfo);
                }
                catch (JsonSyntaxException ex)
                {
                    ex.printStackTrace();
                    mCovidPdfInfoLiveData.setValue(null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                mCovidPdfInfoLiveData.setValue(null);
            }
        });

        request.setNamespace(WPAsyncTask.Namespace.MyChart_2021_Service);
        // For an internal organization with ID "X" the body is
        // {"isExternal":false,"OrganizationID":"X"}.
        request.postJson("InfectionControl/GetCovidPDF", jsonForCovidPDF(orgInfo.isExternal(), orgInfo.getOrganizationID()), Session.getPatientIndex() > -1);
    }

    /**
     * Needs both a loaded status and loaded PDF info; if either is null, for example after
     * reconciliation or new registry data cleared the PDF info, it returns without publishing.
     */
    public void loadPdfAttachment()
    {
        if (mCovidStatus == null || mCovidPdfInfo == null)
        {
            return;
        }

        // An organization ID is passed only for an external organization; internal or missing
        // organization info leaves it null.
        String organizationId = null;

        if (mCovidStatus.getVaccineStatusOrganizationInfo() != null && mCovidStatus.getVaccineStatusOrganizationInfo().isExternal())
        {
            organizationId = mCovidStatus.getVaccineStatusOrganizationInfo().getOrganizationID();
        }

        // Spaces in the document ID become plus signs before the request, so an ID of "ab cd" is
        // sent as "ab+cd".
        DocumentService.loadDocument(mCovidPdfInfo.getDocumentID().replaceAll(" ", "+"), organizationId, new DocumentService.IOnGetDocumentListener()
        {
            @Override
            public void onDocumentLoaded(Attachment result)
            {
                mPdfAttachment = result;
                mCovidPdfAttachmentLiveData.setValue(mPdfAttachment);
            }

            @Override
            public void onDocumentNotLoaded(WPCallInformation info)
            {
                // Failure publishes null but leaves any earlier mPdfAttachment in place, so
                // getPdfAttachment can still return the old one.
                mCovidPdfAttachmentLiveData.setValue(null);
            }
        });
    }

    private String jsonForCovidPDF(boolean isExternal, String organizationID)
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("isExternal", isExternal);
            postObject.put("OrganizationID", organizationID);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return postObject.toString();
    }

    /**
     * Like loadCovidPdfInfo, it needs the status loaded and returns silently without organization
     * info. Success is reported through the status LiveData with the server's new status; the
     * reconcile LiveData only ever receives false, on a failed request, a null body or unparseable
     * JSON.
     */
    public void reconcileCovidVaccination(ReconciledVaccine reconciledVaccine)
    {
        final OrganizationInfo orgInfo = mCovidStatus.getVaccineStatusOrganizationInfo();
        if (orgInfo == null)
        {
            return;
        }

        WPAsyncTask<String> request = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                Gson gson = new GsonBuilder().create();
                try
                {
                    ReconcileCovidVaccinationResponse response = gson.fromJson(result, ReconcileCovidVaccinationResponse.class);
                    if (response == null)
                    {
                        mReconcileVaccinationLiveData.setValue(false);
                        return;
                    }
                    // The cached PDF info and attachment belong to the old status, so they are
                    // cleared and must be loaded again; if the response lacks NewCovidStatus, null
                    // is stored and published.
                    mCovidStatus = response.getNewCovidStatus();
                    mCovidPdfInfo = null;
                    mPdfAttachment = null;
                    mCovidStatusLiveData.setValue(mCovidStatus);
                }
                catch (JsonSyntaxException ex)
                {
                    ex.printStackTrace();
                    mReconcileVaccinationLiveData.setValue(false);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                mReconcileVaccinationLiveData.setValue(false);
            }
        });

        request.setNamespace(WPAsyncTask.Namespace.MyChart_2021_Service);
        // The current administered vaccines are read from the status before any reply replaces it
        // and go along with the change.
        request.postJson("InfectionControl/ReconcileCovidVaccination", jsonForReconciliation(orgInfo.isExternal(), orgInfo.getOrganizationID(), reconciledVaccine, mCovidStatus.getAdministeredVaccines()), Session.getPatientIndex() > -1);
    }

    /**
     * If parsing either Gson output fails, the JSONException is only logged and the body keeps
     * just the fields put before it.
     */
    private String jsonForReconciliation(boolean isExternal, String organizationID, ReconciledVaccine reconciledVaccine, List<CovidAdministeredVaccine> oldAdminVaccines)
    {
        Gson gson = new Gson();

        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("isExternal", isExternal);
            postObject.put("OrganizationID", organizationID);
            // Always true here; the completion handler reads the refreshed status from
            // getNewCovidStatus.
            postObject.put("ReloadCovidStatus", true);
            // Gson writes the object with its SerializedName keys, e.g. {"URI":"...","Action":n},
            // and the text is parsed back into org.json objects so it nests in the body instead of
            // being sent as a string.
            postObject.put("ReconciledVaccine", new JSONObject(gson.toJson(reconciledVaccine)));
            postObject.put("OldAdministeredVaccines", new JSONArray(gson.toJson(oldAdminVaccines)));

        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return postObject.toString();
    }

    /**
     * Each call is one poll; handleQueryInfoResponse calls it again after a delay while the
     * registry is still in progress. A transport failure publishes (false, true), while a null or
     * unparseable body publishes (false, false).
     */
    public void queryRegistry()
    {
        WPAsyncTask<String> request = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                Gson gson = new GsonBuilder().create();
                try
                {
                    QueryImmunizationRegistryResponse response = gson.fromJson(result, QueryImmunizationRegistryResponse.class);
                    if (response != null)
                    {
                        handleQueryInfoResponse(response.getQueryInfo());
                    }
                    else
                    {
                        mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(false, false));
                    }
                }
                catch (JsonSyntaxException ex)
                {
                    ex.printStackTrace();
                    mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(false, false));
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(false, true));
            }
        });

        request.setNamespace(WPAsyncTask.Namespace.MyChart_2021_Service);
        request.postJson("InfectionControl/QueryImmunizationRegistry", jsonForQueryRegistry(), Session.getPatientIndex() > -1);
    }

    private String jsonForQueryRegistry()
    {
        JSONObject postObject = new JSONObject();
        try
        {
            postObject.put("DismissQueryBanner", false);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }

        return postObject.toString();
    }

    /**
     * Stores the new query info on the cached status first, so the give-up branch below edits that
     * same object; needs mCovidStatus already loaded.
     */
    private void handleQueryInfoResponse(QueryInfo queryInfo)
    {
        if (queryInfo == null || queryInfo.getRegistryQueryStatus() == null)
        {
            mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(false, false));
            return;
        }

        mCovidStatus.setQueryInfo(queryInfo);
        switch (queryInfo.getRegistryQueryStatus())
        {
            case InProgress:
                // The counter is compared before it is incremented, so with the limit 10 the first
                // InProgress reply schedules retry 1 and the reply after retry 10 takes the else
                // branch.
                if (mNumQueryRequestsSent < MAX_WEBSERVICE_REQUESTS)
                {
                    // The no-argument Handler posts to the calling thread's Looper; the increment
                    // runs only when the delayed task fires, not when it is scheduled.
                    new android.os.Handler().postDelayed(() -> {
                        mNumQueryRequestsSent++;
                        queryRegistry();
                    }, 2000); // Delay 2s
                }
                else
                {
                    // Giving up marks the registry as not queryable on the cached status and
                    // republishes it so observers redraw.
                    mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(false, false));
                    mCovidStatus.getQueryInfo().setCanQueryRegistry(false);
                    mCovidStatusLiveData.setValue(mCovidStatus);
                }
                break;
            case CompleteNewData:
                // New registry data makes the cached PDF info and attachment stale, so they are
                // dropped; the status LiveData is not republished here, and the true first value
                // is the only signal.
                mCovidPdfInfo = null;
                mPdfAttachment = null;
                mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(true, false));
                break;
            case CompleteNoData:
            // Completed without new data, not started and disabled all end polling the same way
            // and republish the status carrying the stored query info.
            case NotStarted:
            case Disabled:
                mQueryRegistryStateLiveData.setValue(new Pair<Boolean, Boolean>(false, false));
                mCovidStatusLiveData.setValue(mCovidStatus);
                break;
        }
    }

    /**
     * Returns the cached object, which is null before loading and after a reset.
     */
    public CovidPdfInfo getCovidPdfInfo()
    {
        return mCovidPdfInfo;
    }

    public Attachment getPdfAttachment()
    {
        return mPdfAttachment;
    }

    public boolean isGetPdfAttachmentInProgress()
    {
        return mGetPdfAttachmentInProgress;
    }

    public boolean isQueryRegistryInProgress()
    {
        return mQueryRegistryInProgress;
    }

    public boolean isReconcileInProgress()
    {
        return mReconcileInProgress;
    }

    public void setGetPdfAttachmentInProgress(boolean getPdfAttachmentInProgress)
    {
        mGetPdfAttachmentInProgress = getPdfAttachmentInProgress;
    }

    public void setQueryRegistryInProgress(boolean queryRegistryInProgress)
    {
        mQueryRegistryInProgress = queryRegistryInProgress;
    }

    public void setReconcileInProgress(boolean reconcileInProgress)
    {
        mReconcileInProgress = reconcileInProgress;
    }
}
