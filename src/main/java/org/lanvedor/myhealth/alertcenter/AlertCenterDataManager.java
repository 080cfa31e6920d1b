/*
 * Holds alert-center state in one lazily created shared instance: the event type descriptors, the
 * latest unviewed-event count and the event view models built from the server's pipeline events.
 * Each refresh method issues an asynchronous OrionApi call, updates that state in the completion
 * handler, and then notifies the caller's listener. getEventTypeDescriptors has to finish before
 * refreshEvents, because events become view models only while the descriptor list is non-null.
 * Readers get the stored models filtered by the current app mode through getPipelineEventModels.
 */
package org.lanvedor.myhealth.alertcenter;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEvent;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEventCount;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEventTypeDescriptor;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEventTypeDescriptorsList;
import org.taltara.myhealth.orionapi.model.pipeline_events.OrionPipelineEvents;

public class AlertCenterDataManager {
    private static AlertCenterDataManager mInstance;

    /**
     * Null until the first successful count response; getUnviewedEventsCount reports 0 while it is
     * null.
     */
    OrionPipelineEventCount currentUnviewedEventCount ;

    /**
     * Stays null until getEventTypeDescriptors succeeds. A failed call leaves the previous value
     * in place.
     */
    OrionPipelineEventTypeDescriptorsList orionEventDescriptorList;
    ArrayList<PipelineEventViewModel> eventViewModels = new ArrayList<PipelineEventViewModel>();

    public interface AlertCenterUnviewedCountChangedListener {

        void onUnviewedEventsCountChanged();
    }
    public interface AlertCenterViewModelChangedListener {

        void onAlertCenterViewModelChanged();
    }

    public static AlertCenterDataManager getInstance() {

        if (mInstance == null) {
            mInstance = new AlertCenterDataManager();
        }
        return mInstance;
    }

    public void getEventTypeDescriptors() {
        OrionApi.getPipelineEventTypeDescriptors(new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                if (apiResult.getConnectionError() == null) {
                    OrionPipelineEventTypeDescriptorsList descriptorList = apiResult.getResponseObject().getResponse(new OrionPipelineEventTypeDescriptorsList());
                    orionEventDescriptorList = descriptorList;
                }
            }
        });
    }
    public void refreshEvents( boolean ignoreCache,final AlertCenterViewModelChangedListener listener) {
       OrionApi.getPipelineEvents(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {

                // Cleared before the result is checked, so a connection error or an empty response
                // leaves no events. The listener is still notified with that empty list.
                eventViewModels.clear();
                if (apiResult.getConnectionError() == null) {
                    OrionPipelineEvents response = apiResult.getResponseObject().getResponse(new OrionPipelineEvents());
                    if (null != response && null != response.getEvents() && response.getEvents().length > 0) {

                        //we put any events with undefined types at the back of the list
                        ArrayList<PipelineEventViewModel> undefinedEventViewModels = new ArrayList<PipelineEventViewModel> ();

                        for (int i = 0; i < response.getEvents().length; i++) {
                            OrionPipelineEvent event = response.getEvents()[i];

                            // While descriptors are missing, no event is added at all. Otherwise
                            // known types go to the main list, and unknown types are paired with
                            // the UNKNOWN descriptor, which may itself be null if the list has
                            // none.
                            if(AlertCenterDataManager.this.orionEventDescriptorList != null) {
                                OrionPipelineEventTypeDescriptor debugDesc = orionEventDescriptorList.getEventTypeDescriptorByType(event.getEventType());
                                if(debugDesc != null){
                                    PipelineEventViewModel evm = new PipelineEventViewModel(event, debugDesc);
                                    eventViewModels.add(evm );
                                }
                                else{
                                    //if it is not a defined type use the "UNKNOWN" descriptor
                                    debugDesc = orionEventDescriptorList.getEventTypeDescriptorByType("UNKNOWN");
                                    undefinedEventViewModels.add(new PipelineEventViewModel(event, debugDesc));
                                }
                            }
                        }
                        //sort events by display date
                        sortEventsByDate(eventViewModels);

                        if(!undefinedEventViewModels.isEmpty()) {
                            //sort the undefinedEventViewModels
                            //sort by date descending
                            sortEventsByDate(undefinedEventViewModels);

                            eventViewModels.addAll(undefinedEventViewModels);
                        }
                    }
                }
                listener.onAlertCenterViewModelChanged();
            }

            });
    }
    public void refreshUnviewedEventsCount(final AlertCenterUnviewedCountChangedListener listener) {

        Log.d("AlertCenterDataManager", "calling  OrionApi.getPipelineUnviewedEventCount()");

         // The current app mode is sent as its site string, for example IN_PATIENT as INPATIENT.
         String oSite = appModeToString(SHCApplication.getShared().getCurrentAppMode());
         OrionApi.getPipelineUnviewedEventCount(SHCMiscUtilities.getCurrentUserRelationshipId(),oSite,new OrionCompletionHandler() {
             @Override
             public void onOrionCallCompleted(OrionAPIResult apiResult) {
                 // On a connection error neither the stored count nor the listener is touched.
                 if (apiResult.getConnectionError() == null) {
                     OrionPipelineEventCount response = apiResult.getResponseObject().getResponse(new OrionPipelineEventCount());
                     currentUnviewedEventCount = response;
                     Log.d("AlertCenterDataManager", "returned count = " + response.getUnviewedEventsCount());

                     // When the listener is a fragment that is not attached, the count is still
                     // stored but the callback is skipped, so badge code does not run against a
                     // detached fragment.
                     if (listener instanceof AlertCenterEnabledTitledFragment) {
                         if (!((AlertCenterEnabledTitledFragment) listener).isAdded()) {
                             return;
                         }
                     }
                     listener.onUnviewedEventsCountChanged();
                 }
             }
         });

    }
    public void markAllEventsViewed( final AlertCenterUnviewedCountChangedListener listener){
        Log.d("AlertCenterDataManager", "calling  OrionApi.markPipelineViewed()");
        String oSite = appModeToString(SHCApplication.getShared().getCurrentAppMode());
        OrionApi.markPipelineViewed(SHCMiscUtilities.getCurrentUserRelationshipId(), oSite, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult apiResult) {
                if (apiResult.getConnectionError() == null) {
                 // do nothing..
                }
            }
        });
    }

    private void sortEventsByDate(ArrayList<PipelineEventViewModel> eventList){
        if (!eventList.isEmpty()) {
            // reverseOrder flips the ascending date comparison into descending order. Display
            // dates on days 1, 5 and 2 end up ordered 5, 2, 1.
            Collections.sort(eventList, Collections.<PipelineEventViewModel>reverseOrder(new Comparator<PipelineEventViewModel>() {
                @Override
                public int compare(PipelineEventViewModel lhs, PipelineEventViewModel rhs) {
                    return lhs.getDisplayDate().compareTo(rhs.getDisplayDate());
                }
            }));
        }
    }
    /**
     * Any mode not listed falls back to OUTPATIENT, the same string as OUT_PATIENT.
     */
    public String appModeToString(SHCApplication.AppMode appMode){
        switch (appMode){
            case EMERGENCY_DEPT:
                return "ED";
            case OUT_PATIENT:
                return "OUTPATIENT";
            case IN_PATIENT:
                return "INPATIENT";
        }
        return  "OUTPATIENT";
    }
    public int getUnviewedEventsCount(){
        if(currentUnviewedEventCount == null)
            return 0;

        return  currentUnviewedEventCount.getUnviewedEventsCount();
    }
    public ArrayList<PipelineEventViewModel> getPipelineEventModels(){
        return getModelsByContext();
    }

    private ArrayList<PipelineEventViewModel> getModelsByContext() {
        ArrayList<PipelineEventViewModel> filteredList = new ArrayList<>();
        String appModeStr = appModeToString(SHCApplication.getShared().getCurrentAppMode() );

        // Models without a descriptor, or not shown in the current mode's context, are left out.
        // The result is a new list, so changing it leaves eventViewModels untouched.
        for (PipelineEventViewModel model: eventViewModels) {
            if (model.hasDescriptor()) {
                if (model.showEventInContext( appModeStr ) ) {
                    filteredList.add( model );
                }
            }
        }
        return filteredList;
    }

    /**
     * Removes by equals from the stored list. The model stays out of later getPipelineEventModels
     * results until the next refreshEvents rebuilds the list.
     */
    public void removeModel(PipelineEventViewModel viewModel){
        eventViewModels.remove(viewModel);
    }
}
