/*
 * Loads the current user's ordered lab tests and, optionally, their appointment scheduling
 * tickets, and exposes both as LiveData. Each call to getOrderedLabTestListLiveData starts a fetch
 * whose callback publishes the parsed list, or an empty list on a connection or parsing failure.
 * After a successful parse, and only when the flag is set and the feature is enabled, the ticket
 * LiveData is created if needed and tickets are fetched through the shared SchedulingDataManager
 * instance. getOrderedTestsList relies on the lab-test LiveData already existing, so
 * getOrderedLabTestListLiveData must run first.
 */
package org.lanvedor.myhealth.orderedtests;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.scheduling.SchedulingDataManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTestList;

public class OrderedTestsViewModel extends ViewModel
{
    private static final String TAG = "OrderedTestsViewModel";

    private MutableLiveData<OrionOrderedLabTestList> mOrionOrderedLabTestListLiveData;
    private MutableLiveData<OrionAppointmentSchedulingTicket[]> mOrionAppointmentSchedulingTicketLiveData;

    public OrderedTestsViewModel()
    {
    }

    public LiveData<OrionOrderedLabTestList> getOrderedLabTestListLiveData()
    {
        if (mOrionOrderedLabTestListLiveData == null)
        {
            mOrionOrderedLabTestListLiveData = new MutableLiveData<>();
        }
        // Every call starts a new fetch with ticket loading allowed; data arrives later through
        // the returned LiveData.
        getOrderedTestsList(true);
        return mOrionOrderedLabTestListLiveData;
    }

    public LiveData<OrionAppointmentSchedulingTicket[]> getOrionAppointmentSchedulingTicketLiveData()
    {
        if (mOrionAppointmentSchedulingTicketLiveData == null)
        {
            mOrionAppointmentSchedulingTicketLiveData = new MutableLiveData<>();
        }
        return mOrionAppointmentSchedulingTicketLiveData;
    }

    public void getOrderedTestsList (boolean isTicketSchedulingFRPEnabled)
    {
        String currentUserRelationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getOrderedTestList(currentUserRelationshipId, orionAPIResult -> {

            if(orionAPIResult.getConnectionError() == null) {
                try
                {
                    OrionOrderedLabTestList orionOrderedLabTestList = orionAPIResult.getResponseObject().getResponse(new OrionOrderedLabTestList());
                    mOrionOrderedLabTestListLiveData.setValue(orionOrderedLabTestList);
                    if (isTicketSchedulingFRPEnabled && WPUtil.isFeatureEnabled("TKTSCHED"))
                    {
                        // Creates the ticket LiveData before getSchedulingTickets, whose success
                        // callback writes to it.
                        getOrionAppointmentSchedulingTicketLiveData();
                        getSchedulingTickets();
                    }
                }
                catch (Exception e)
                {
                    // Observers still receive an empty list on a parse failure instead of never
                    // being notified.
                    mOrionOrderedLabTestListLiveData.setValue(new OrionOrderedLabTestList());
                    e.printStackTrace();
                }
            }
            else {
                Log.e(TAG, "getOrderedTestsList() error: " + orionAPIResult.getConnectionError().getMessage());
                mOrionOrderedLabTestListLiveData.setValue(new OrionOrderedLabTestList());
            }
        });
    }

    private void getSchedulingTickets()
    {
        SchedulingDataManager.getInstance().getSchedulingTicketsFromOrion(new SchedulingDataManager.OrionResultListener()
        {
            @Override
            public void OrionCallSuccess()
            {
                if (SchedulingDataManager.getInstance().getVisitSpecialties() != null)
                {
                    OrionAppointmentSchedulingTicket[] orionAppointmentSchedulingTickets = SchedulingDataManager.getInstance().getVisitSpecialties().getSchedulingTickets();
                    // An empty ticket array leaves the previous value in place, so observers get
                    // no update.
                    if (orionAppointmentSchedulingTickets.length > 0)
                    {
                        mOrionAppointmentSchedulingTicketLiveData.setValue(orionAppointmentSchedulingTickets);
                    }
                }
            }

            @Override
            public void OrionCallError(ConnectionError error)
            {
                // Errors are only logged; the ticket LiveData keeps whatever value it held.
                Log.e(TAG, "getSchedulingTickets() OrionCallError + " + error);
            }

            @Override
            public void OrionCallUnspecificError()
            {
                Log.e(TAG, "getSchedulingTickets() OrionCallUnspecificError");
            }
        });
    }
}
