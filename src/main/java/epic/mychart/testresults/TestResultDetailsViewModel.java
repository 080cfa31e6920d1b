/*
 * Fetches one test result's details for a screen and publishes them through LiveData, together
 * with the historical values of its components and, when permitted, the status of its image
 * orders. The caller sets the id, encryption flag, organization and override URI first. The first
 * call to getTestResultDetails then creates the LiveData and starts loading. When the feature flag
 * is on, the detail request is posted as XML, the parsed detail triggers a JSON request for
 * component history, and every branch of that path ends in the image-status step, which publishes
 * the detail last. Otherwise a single object request publishes the detail directly.
 */
package epic.mychart.testresults;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.sharedmodel.WebServiceResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCVersionUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;
import org.taltara.myhealth.orionapi.model.testresult.OrionImageOrdersStatus;

public class TestResultDetailsViewModel extends ViewModel {

    /**
     * Created lazily by getImageOrderStatusResponse, and set only when the image-status request
     * returns without a connection error.
     */
    private MutableLiveData<OrionImageOrdersStatus> mImageOrderStatus;
    /**
     * A null field means loading was never requested; once the LiveData exists, a published null
     * value means the detail could not be loaded.
     */
    private MutableLiveData<TestResultDetail> mTestResultDetail;
    /**
     * Created alongside the detail LiveData on the first getTestResultDetails call, so
     * getComponentsHistoricalData returns null before then.
     */
    private MutableLiveData<TestResultHistoricalDataResponse> mTestComponentsHistoricalData;

    /**
     * Request parameters are read when loading starts, so set them through the setters before the
     * first getTestResultDetails call; later changes apply only to an explicit
     * loadTestResultDetails call.
     */
    private String mId;
    private String mOverrideUri;
    private boolean mIsEncrypted;
    private String mOrgId;
    /**
     * When set, it fills the organization part of the request and also replaces the organization
     * on the published detail.
     */
    private OrganizationInfo mOrganizationFrom;

    public LiveData<TestResultDetail> getTestResultDetails() {
        // Loading starts only on the first call; later calls return the same LiveData without
        // refetching.
        if (mTestResultDetail == null) {
            mTestResultDetail = new MutableLiveData<>();
            if (mTestComponentsHistoricalData == null)
            {
                mTestComponentsHistoricalData = new MutableLiveData<>();
            }
            // Both LiveData objects must exist before loading starts, because the callbacks set
            // values on them.
            loadTestResultDetails();
        }
        return mTestResultDetail;
    }

    public LiveData<OrionImageOrdersStatus> getImageOrderStatusResponse() {
        if (mImageOrderStatus == null) {
            mImageOrderStatus = new MutableLiveData<>();
        }
        return mImageOrderStatus;
    }

    /**
     * Public so the screen can reload; it writes to LiveData objects that only
     * getTestResultDetails creates, so that method must have run first.
     */
    public void loadTestResultDetails() {
        // This branch picks the request path. With the flag on, the detail is posted as XML and
        // then enriched; otherwise it is fetched as an object and published with no history or
        // image step.
        if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            WPAsyncTask<WebServiceResponse> task = new WPAsyncTask<>(new WPAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse response) {
                    // An empty or whitespace body publishes a null detail and leaves the history
                    // LiveData unchanged.
                    if (WPString.isNullOrWhiteSpace(response.getData())) {
                        mTestResultDetail.setValue(null);
                    } else {
                        final TestResultDetail tRD = WPXML.parseObject(response.getData(), "TestDetail", TestResultDetail.class);
                        // Every branch below sets the history value before the image-status step
                        // runs, so observers see history no later than the detail.
                        if (tRD.hasComponents()) {
                            WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>() {
                                @Override
                                public void onTaskCompleted(String components) {
                                    // A blank body, like a failed call, still goes on to the
                                    // image-status step, so the detail is published even without
                                    // history.
                                    if (!WPString.isNullOrWhiteSpace(components)) {
                                        TestResultHistoricalDataResponse details = new GsonBuilder()
                                                .serializeNulls()
                                                .create()
                                                .fromJson(components, TestResultHistoricalDataResponse.class);

                                        mTestComponentsHistoricalData.setValue(details);

                                        getAmbraImagesData(tRD);
                                    } else {
                                        mTestComponentsHistoricalData.setValue(null);
                                        getAmbraImagesData(tRD);
                                    }
                                }
                                @Override
                                public void onTaskFailed(WPCallInformation callInformation) throws Throwable {
                                    mTestComponentsHistoricalData.setValue(null);
                                    getAmbraImagesData(tRD);
                                }
                            });
                            task.setNamespace(WPAsyncTask.Namespace.MyChart_2022_Service);
                            task.setShowDialog(false);
                            // The history request is keyed by the encrypted order id of the parsed
                            // detail.
                            task.postJson("getMultipleHistoricalResultComponents", jsonForHistoricalTestResultComponents(tRD.getEncryptedOrderId()), true);
                        } else {
                            // Without components no history request is made; null history is
                            // published and the detail goes straight on.
                            mTestComponentsHistoricalData.setValue(null);
                            getAmbraImagesData(tRD);
                        }
                    }
                }
                // A failed detail request publishes null for both the detail and the history, and
                // never reaches the image-status step.
                @Override
                public void onTaskFailed(WPCallInformation callInformation) throws Throwable {
                    mTestResultDetail.setValue(null);
                    mTestComponentsHistoricalData.setValue(null);
                }
            });
            try {
                task.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
                task.setShowDialog(false);
                task.setTaskType(WebServiceResponse.class);
                // The XML body carries the id and organization fields, while the patient index and
                // override URI are passed alongside it.
                task.post("testDetail", xmlForTestDetails(mId, mOrganizationFrom, mOrgId, mIsEncrypted), Session.getPatientIndex(), mOverrideUri);
            } catch (IOException ex) {
                mTestResultDetail.setValue(null);
            }
        } else {
            WPAsyncTask<TestResultDetail> task = new WPAsyncTask<>(new WPAsyncListener<TestResultDetail>() {
                @Override
                public void onTaskCompleted(TestResultDetail tRD) {
                    mTestResultDetail.setValue(tRD);
                }

                @Override
                public void onTaskFailed(WPCallInformation callInformation) throws Throwable {
                    mTestResultDetail.setValue(null);
                }
            });
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
            task.setShowDialog(false);
            // The id is the only request argument here; the organization, encryption flag and org
            // id are not sent on this path.
            task.getObject("testDetail", new String[]{mId}, TestResultDetail.class, "TestDetail", Session.getPatientIndex(), mOverrideUri);
        }
    }

    /**
     * Loads the image order status for the test result when allowed, then publishes the test result.
     * @param testResult The test result.
     */
    private void getAmbraImagesData(TestResultDetail testResult) {
        // A null profile counts as not permitted, so the detail is published without an
        // image-status request.
        OrionSecurityProfile organizedRelationshipSecurityResponse = SHCApplication.getCurrentSecurityProfile();

        // If the current users security profile is available and allows the image link security point and the mobile config for ambra viewer is enabled, fetch the image order status, otherwise continue.
        if (organizedRelationshipSecurityResponse != null && organizedRelationshipSecurityResponse.hasSecurityPoints("AMBIMAGELINK") && SHCVersionUtil.getInstance().getMobileConfig().getAllowAmbraViewer()) {
            String relId = SHCMiscUtilities.getCurrentUserRelationshipId();
            String orderId = testResult.getEncryptedOrderId();
            // The detail is published inside this callback, so it waits for the request; it is
            // published even when there is a connection error.
            OrionApi.getImageOrderStatus(relId, orderId, result-> {
                if (result.getConnectionError() == null) {
                    OrionImageOrdersStatus imageOrderStatus = result.responseObject.getResponse(new OrionImageOrdersStatus());
                    mImageOrderStatus.setValue(imageOrderStatus);
                }

                // The organization is attached before the object is published, replacing whatever
                // the response carried.
                if (mOrganizationFrom != null) {
                    testResult.setOrganization(mOrganizationFrom);
                }
                mTestResultDetail.setValue(testResult);
            });
        } else {
            // Applies the same organization override as the callback path, so both paths publish
            // the detail in the same form.
            if (mOrganizationFrom != null) {
                testResult.setOrganization(mOrganizationFrom);
            }
            mTestResultDetail.setValue(testResult);
        }
    }

    /**
     * Builds the XML body for the detail request; the organization fields come from the first
     * available source among the branches below.
     */
    private String xmlForTestDetails(String id, OrganizationInfo organizationInfo, String orgId, boolean isEncrypted) throws IOException {
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);
        serializer.startDocument();

        serializer.startTag("GetTestDetailsRequest");

        serializer.writeTag("TestDetailID", id);

        // A full organization object wins: its id and external flag are sent, and cached data is
        // requested only when its link type is Dxr.
        if (organizationInfo != null) {
            serializer.writeTag("OrganizationID", organizationInfo.getOrganizationID());
            serializer.writeTag("IsExternal", String.valueOf(organizationInfo.isExternal()));
            serializer.writeTag("loadCachedH2GData", Boolean.toString(organizationInfo.getOrganizationLinkType() == OrganizationInfo.OrganizationLinkType.Dxr));
        } else if (!WPString.isNullOrWhiteSpace(orgId)) {
            serializer.writeTag("OrganizationID", orgId);
            serializer.writeTag("IsExternal", "true");
            serializer.writeTag("loadCachedH2GData", "false");
        } else  {
            serializer.writeTag("OrganizationID", "");
            serializer.writeTag("IsExternal", "false");
            serializer.writeTag("loadCachedH2GData", "false");
        }

        serializer.writeTag("IsTestDetailIDEncrypted", Boolean.toString(isEncrypted));

        serializer.endTag("GetTestDetailsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Builds the JSON body for the history request. It has empty start and end dates, a maximum
     * count of Integer.MAX_VALUE, oldest results first, and an empty component selection that Gson
     * writes as [].
     */
    private String jsonForHistoricalTestResultComponents(String orderId)
    {
        Gson mJSON = new GsonBuilder().create();
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("EndDateISO", "");
            mJSONObject.put("IsInitialLoad", true);
            mJSONObject.put("MaxResults", Integer.MAX_VALUE);
            mJSONObject.put("OrderID", orderId);
            mJSONObject.put("SelectedComponentIDs", new JSONArray(mJSON.toJson(new ArrayList<String>())));
            mJSONObject.put("ShowOldestToNewest", true);
            mJSONObject.put("StartDateISO", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJSONObject.toString();
    }

    /**
     * Null until getTestResultDetails has run once.
     */
    public LiveData<TestResultHistoricalDataResponse> getComponentsHistoricalData() {
        return mTestComponentsHistoricalData;
    }

    public OrganizationInfo getOrganizationFrom() {
        return mOrganizationFrom;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIsEncrypted(boolean isEncrypted) {
        mIsEncrypted = isEncrypted;
    }

    public void setOrganizationFrom(OrganizationInfo organizationFrom) {
        mOrganizationFrom = organizationFrom;
    }

    public void setOverrideUri(String overrideUri) {
        mOverrideUri = overrideUri;
    }

    public void setmOrgId(String orgId) {
        mOrgId = orgId;
    }
}
