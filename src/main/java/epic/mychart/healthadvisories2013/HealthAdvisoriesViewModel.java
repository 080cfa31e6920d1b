/*
 * Loads a patient's health reminders through three independent requests and publishes each result
 * through its own LiveData: a to-do service response parsed from JSON with Gson, a list of
 * HealthAdvisory objects from a list request, and visit specialties for a set of reminder IDs from
 * OrionApi. Each LiveData is created lazily the first time its getter is called, and that first
 * call starts the matching load. A failed load posts null, and the to-do and advisory-list loads
 * also record the error in a shared call-information field that a success of either one resets, so
 * callers read getHealthAdvisoriesCallInfo after a null value arrives.
 */
package epic.mychart.healthadvisories2013;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.GsonBuilder;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.todo.ToDoWebServiceAPI;
import epic.mychart.todo.response.GetToDoServiceResponse;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.util.List;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialties;

public class HealthAdvisoriesViewModel extends ViewModel {

    /********************
     * Object References
     ********************/

    private MutableLiveData<GetToDoServiceResponse> mGetToDoServiceResponseLiveData;
    private MutableLiveData<List<HealthAdvisory>> mHealthAdvisoryListLiveData;
    private MutableLiveData<OrionVisitSpecialties> mOrionVisitSpecialtiesLiveData;
    /**
     * Holds the error from whichever of the to-do or advisory-list loads failed last; because the
     * field is shared, a later success of the other load clears it.
     */
    private WPCallInformation mHealthAdvisoriesCallInfo;

    /*******************
     * Getters/Setters
     ******************/

    public LiveData<GetToDoServiceResponse> getToDoServiceResponseLiveData() {
        // The null check means each load starts once per ViewModel, and later calls, such as after
        // a configuration change, return the same LiveData with its last value instead of
        // requesting again.
        if (mGetToDoServiceResponseLiveData == null) {
            mGetToDoServiceResponseLiveData = new MutableLiveData<>();
            loadDataWith2017ToDoService();
        }
        return mGetToDoServiceResponseLiveData;
    }

    public LiveData<List<HealthAdvisory>> getHealthAdvisoryListLiveData() {
        if (mHealthAdvisoryListLiveData == null) {
            mHealthAdvisoryListLiveData = new MutableLiveData<>();
            loadDataWith2013Service();
        }
        return mHealthAdvisoryListLiveData;
    }

    public LiveData<OrionVisitSpecialties> getOrionVisitSpecialtiesLiveData(List<String> specialtyRemIds) {
        // specialtyRemIds is used only on the first call; later calls return the existing LiveData
        // even when the IDs differ, so a different set has to be requested through
        // loadOrionVisitSpecialties.
        if (mOrionVisitSpecialtiesLiveData == null) {
            mOrionVisitSpecialtiesLiveData = new MutableLiveData<>();
            loadOrionVisitSpecialties(specialtyRemIds);
        }
        return mOrionVisitSpecialtiesLiveData;
    }

    /*****************
     * Helper Methods
     *****************/

    public void loadDataWith2017ToDoService() {
        // getToDoServiceResponseLiveData must have been called first, because both callbacks write
        // to the LiveData it creates; LiveData.setValue also requires these callbacks to run on
        // the main thread.
        ToDoWebServiceAPI.getToDos(new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String todoString) {
                // Clearing the call info on success keeps an error from an earlier failure from
                // being reported next to fresh data.
                mHealthAdvisoriesCallInfo = null;
                GetToDoServiceResponse response = new GsonBuilder().create()
                        .fromJson(todoString, GetToDoServiceResponse.class);
                mGetToDoServiceResponseLiveData.setValue(response);
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInfo) {
                mHealthAdvisoriesCallInfo = errorInfo;
                mGetToDoServiceResponseLiveData.setValue(null);
            }
        });
    }

    private void loadDataWith2013Service() {
        WPAsyncTask<WPList<HealthAdvisory>> task = new WPAsyncTask<>(new WPAsyncListener<WPList<HealthAdvisory>>() {
            @Override
            public void onTaskCompleted(WPList<HealthAdvisory> list) {
                mHealthAdvisoriesCallInfo = null;
                mHealthAdvisoryListLiveData.setValue(list.getObjectList());
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInfo) {
                mHealthAdvisoriesCallInfo = errorInfo;
                mHealthAdvisoryListLiveData.setValue(null);
            }
        });
        // Namespace and dialog settings are applied before getList, which starts the request; each
        // returned entry becomes a HealthAdvisory.
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2013_Service);
        task.setShowDialog(false);
        task.getList("healthAdvisory", null, HealthAdvisory.class, "HealthAdvisory");
    }

    public void loadOrionVisitSpecialties(List<String> specialtyRemIds) {
        // Like the to-do load, this needs the LiveData from its getter to exist already. The
        // reminder IDs are joined with "^", so ["12", "34"] is sent as "12^34". A connection error
        // or any exception while reading the response posts null, and unlike the other two loads
        // this one leaves the shared call info unchanged.
        OrionApi.getHealthRemindersVisitProviders(
                SHCMiscUtilities.getCurrentUserRelationshipId(),
                TextUtils.join("^", specialtyRemIds),
                result -> {
                    if (result.getConnectionError() == null) {
                        try {
                            OrionVisitSpecialties response = result.getResponseObject().getResponse(new OrionVisitSpecialties());
                            mOrionVisitSpecialtiesLiveData.setValue(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mOrionVisitSpecialtiesLiveData.setValue(null);
                        }
                    } else {
                        mOrionVisitSpecialtiesLiveData.setValue(null);
                    }
                }
        );
    }

    public WPCallInformation getHealthAdvisoriesCallInfo() {
        return mHealthAdvisoriesCallInfo;
    }
}
