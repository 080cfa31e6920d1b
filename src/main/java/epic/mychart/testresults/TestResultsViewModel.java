/*
 * Loads the patient's test result headers page by page and publishes the finished list once
 * through LiveData. getTestResultsLiveData creates the LiveData and starts a request, and each
 * completed page is appended to mCompiledList. The matching process method then either sends the
 * next request or posts the compiled list with a null error. H2G_ENABLED picks the request format:
 * the 2017 service posts an XML body built from per-organization trackers, while the other path
 * requests a list using mNextTest as the cursor. A failure posts a pair of a null list and the
 * failure information.
 */
package epic.mychart.testresults;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.sharedmodel.WebServiceResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestResultsViewModel extends ViewModel {

    private final static String TAG = "TestResultsViewModel";
    /**
     * Read once when the view model is created, so the choice between the two request formats stays
     * fixed for the life of this view model.
     */
    private final boolean H2G_ENABLED = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);

    /**
     * Carries either the compiled list with a null second element, or a null list with the
     * failure. It is created lazily in getTestResultsLiveData, which must run before any request
     * because the callbacks write to it.
     */
    private MutableLiveData<Pair<List<TestResultHeader>, WPCallInformation>> mTestResultHeadersLiveData;

    /**
     * Holds the headers from every page received so far. Pages are only appended here, and this
     * same list object is what gets posted.
     */
    private final List<TestResultHeader> mCompiledList;

    // FOR NON-MULTI ORG TEST RESULTS
    private String mNextTest;

    // FOR MULTI-ORG TEST RESULTS
    private List<IncrementalLoadingTracker> mNextTestsFromCommunity;

    public TestResultsViewModel() {
        mCompiledList = new ArrayList<>();
        // Starting cursor for the non-2017 path; each later page replaces it with that response's
        // NextLabLink.
        mNextTest = "-1";
    }

    public LiveData<Pair<List<TestResultHeader>, WPCallInformation>> getTestResultsLiveData() {
        if (mTestResultHeadersLiveData == null) {
            mTestResultHeadersLiveData = new MutableLiveData<>();
        }
        // Starts a new load on every call, including repeated calls that return the same LiveData.
        getTestResults();
        return mTestResultHeadersLiveData;
    }

    /**
     * Called again from both process methods, so one load is a chain of requests, one per page.
     */
    private void getTestResults() {
        if (H2G_ENABLED) {
            WPAsyncTask<WebServiceResponse> task = new WPAsyncTask<WebServiceResponse>(new WPAsyncListener<WebServiceResponse>() {
                @Override
                public void onTaskCompleted(WebServiceResponse result) {
                    processTestResults2017(result);
                }

                @Override
                public void onTaskFailed(WPCallInformation failure) {
                    mTestResultHeadersLiveData.setValue(new Pair<List<TestResultHeader>, WPCallInformation>(null, failure));
                }
            });

            task.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);

            try {
                task.setShowDialog(false);
                task.setTaskType(WebServiceResponse.class);
                // spin up request
                task.post("TestResults/List", xmlForTestResults(true), Session.getPatientIndex());
            } catch (IOException e)
            {
                WPCallInformation information = new WPCallInformation();
                information.setException(e);
                mTestResultHeadersLiveData.setValue(new Pair<List<TestResultHeader>, WPCallInformation>(null, information));
            }
        } else {
            WPAsyncTask<WPList<TestResultHeader>> task = new WPAsyncTask<WPList<TestResultHeader>>(new WPAsyncListener<WPList<TestResultHeader>>() {
                @Override
                public void onTaskCompleted(WPList<TestResultHeader> result) {
                    processTestResults(result);
                }

                @Override
                public void onTaskFailed(WPCallInformation failure) {
                    mTestResultHeadersLiveData.setValue(new Pair<List<TestResultHeader>, WPCallInformation>(null, failure));
                }
            });
            task.setShowDialog(false);
            // Sends mNextTest as the only argument and reads Test elements into TestResultHeader
            // objects.
            task.getList("testList", new String[]{mNextTest}, TestResultHeader.class, "Test");
        }
    }

    /**
     * Writes one IncrementalLoadingTracker element per tracker, each with its organization, next
     * item ID and done flag. Before the first response there are no trackers, so nextLabMaps is
     * written empty.
     */
    private String xmlForTestResults(boolean isRefresh) throws IOException {
        WPXMLSerializer s = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2017_Service);
        s.startDocument();
        s.startTag("GetTestResultsRequest");
        s.startTag("nextLabMaps");
        if (mNextTestsFromCommunity != null) {
            for (IncrementalLoadingTracker tracker : mNextTestsFromCommunity) {
                s.startTag("IncrementalLoadingTracker");
                s.startTag("Organization");
                s.writeTag("OrganizationID", tracker.getOrganizationInfo().getOrganizationID());
                s.writeTag("OrganizationName", tracker.getOrganizationInfo().getOrganizationName());
                s.writeTag("IsExternal", String.valueOf(tracker.getOrganizationInfo().isExternal()));
                s.endTag("Organization");
                s.writeTag("NextItemID", tracker.getNextItemID());
                s.writeTag("Done", String.valueOf(tracker.isDone()));
                s.endTag("IncrementalLoadingTracker");
            }
        }
        s.endTag("nextLabMaps");
        s.writeTag("showExternal", Boolean.toString(isRefresh));
        s.endTag("GetTestResultsRequest");
        s.endDocument();
        return s.toString();
    }

    private void processTestResults2017(WebServiceResponse response) {
        GetTestResultsResponse getTestResultsResponse = WPXML.parseObject(response.getData(), "GetTestResultsResponse", GetTestResultsResponse.class);
        mCompiledList.addAll(getTestResultsResponse.GetTestResults().getObjectList());
        // Replaces the trackers with those returned rather than merging them, so the next request
        // continues from this page.
        mNextTestsFromCommunity = getTestResultsResponse.GetNextLabMaps();
        if (!moreLabsToLoadFromCommunity()) {
            mTestResultHeadersLiveData.setValue(new Pair<List<TestResultHeader>, WPCallInformation>(mCompiledList, null));
        } else {
            getTestResults();
        }
    }

    private void processTestResults(WPList<TestResultHeader> streamList) {
        mCompiledList.addAll(streamList.getObjectList());

        // A null or empty NextLabLink ends paging and posts the list; any other value becomes the
        // cursor of the next request.
        mNextTest = streamList.getExtraElements().get("NextLabLink");

        if (mNextTest != null && mNextTest.length() != 0) {
            getTestResults();
        } else {
            mTestResultHeadersLiveData.setValue(new Pair<List<TestResultHeader>, WPCallInformation>(mCompiledList, null));
        }
    }

    private boolean moreLabsToLoadFromCommunity() {
        // No trackers counts as more to load, so a response without next lab maps leads to another
        // request.
        if (mNextTestsFromCommunity == null) {
            return true;
        }

        // Loading continues until every organization's tracker reports done. For example, done
        // flags of true and false cause one more request.
        for (IncrementalLoadingTracker tracker : mNextTestsFromCommunity) {
            if (!tracker.isDone()) {
                return true;
            }
        }

        return false;
    }
}
