/*
 * Builds an XML request for one day's appointment slots from a reason-for-visit index, a teams
 * flag, the current SlotDate and a provider-to-departments map, then posts it to
 * "scheduling/slots". On success the listener parses the Slot list into the SlotDate that was
 * current at send time and passes that date to the caller's TaskReturnedCall. On failure it sets
 * that date back to Unknown and hands the error to the activity. generateXML reads
 * slotDate.getDate(), so a date must be set, through the constructor or setSlotDate, before
 * sendRequest is called.
 */
package epic.mychart.scheduling;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.custominterfaces.TaskReturnedCall;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Takes care of getting Slots data.
 */
public class SlotsRequest {

    private WPAsyncTask<String> task;
    private final long reasonIndex;
    private final boolean useTeams;
    /**
     * Keys are provider IDs and values their department IDs; each key becomes one
     * SlotRequestProvider element in the request body.
     */
    private final HashMap<String, ArrayList<String>> providers;
    /**
     * Not final: callers swap the date between requests, and it may start as null when the
     * constructor is given none.
     */
    private SlotDate slotDate;


    /**
     * Creates a slot request.
     */
    public SlotsRequest(long rsnIndex, SlotDate date, boolean teams, HashMap<String, ArrayList<String>> depts) {
        reasonIndex = rsnIndex;
        useTeams = teams;
        providers = depts;
        slotDate = date;
    }

    /**
     * Sets the slot date to request.
     */
    public void setSlotDate(SlotDate date) {
        slotDate = date;
    }

    public SlotDate getSlotDate() {
        return slotDate;
    }

    /**
     * Sends a request to load the slots to the server.
     *
     * @param activity Wants to update activity.
     * @param call     Calls the activity when done.
     */
    public void sendRequest(final MyChartActivity activity, final TaskReturnedCall call) {
        final SlotDate requestDate = slotDate;
        task = new WPAsyncTask<String>(new WPAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String data) throws XmlPullParserException {
                // The listener uses the date captured when the request was sent, so a later
                // setSlotDate does not receive these slots.
                WPList<Slot> list = WPXML.parseList(WPXML.getParser(data), "Slot", "Slots", Slot.class);
                requestDate.resetSlots(list.getObjectList());
                call.onReturn(requestDate);
            }

            @Override
            public void onTaskFailed(WPCallInformation exception) {
                // Going back to Unknown lets a later load send the request again, since the
                // activity only sends requests for dates in that status.
                requestDate.setStatus(SlotDate.SlotStatus.Unknown);
                activity.handleFailedTask(exception, false);
            }
        });
        // Loading is shown by the caller's own views, so the task's dialog is turned off.
        task.setShowDialog(false);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        task.post("scheduling/slots", generateXML(), true);

    }

    /**
     * Builds the XML body of the slots request.
     */
    private String generateXML() {
        StringBuilder builder = new StringBuilder();
        builder.append(WPXML.writeRoot("SlotsRequest", WPAsyncTask.Namespace.MyChart_2011_Service));
        builder.append(WPXML.writeTag("ReasonForVisitIndex", Long.toString(reasonIndex)));
        // Start and end both come from the same date, so each request covers exactly one day.
        builder.append(WPXML.writeTag("StartDate", WPDate.DateToString(null, slotDate.getDate(), WPDate.DateFormatType.SERVER_DATE)));
        builder.append(WPXML.writeTag("EndDate", WPDate.DateToString(null, slotDate.getDate(), WPDate.DateFormatType.SERVER_DATE)));
        builder.append(WPXML.writeTag("UseTeams", useTeams ? "true" : "false"));

        builder.append(WPXML.writeParent("ProviderDepartments"));
        // HashMap iteration order is unspecified, so the order of providers in the body can vary
        // between runs.
        for (String provider : providers.keySet()) {
            builder.append(WPXML.writeParent("SlotRequestProvider"));
            builder.append(WPXML.writeTag("ProviderID", provider));

            builder.append(WPXML.writeParent("Departments"));
            ArrayList<String> curDepts = providers.get(provider);
            for (String dept : curDepts) {
                builder.append(WPXML.writeParent("SlotDepartment"));
                builder.append(WPXML.writeTag("ID", dept));
                // Departments are identified by ID alone; the name is sent empty.
                builder.append(WPXML.writeTag("Name", ""));
                builder.append(WPXML.closeParent("SlotDepartment"));
            }
            builder.append(WPXML.closeParent("Departments"));
            builder.append(WPXML.closeParent("SlotRequestProvider"));
        }

        builder.append(WPXML.closeParent("ProviderDepartments"));
        builder.append(WPXML.closeParent("SlotsRequest"));
        return(builder.toString());
    }

    /**
     * Cancels the request. Make sure this gets called when browsing away.
     */
    public void cancelRequest() {
        if (task != null){
            // The current date is reset only when cancel reports success, so a finished request
            // keeps its loaded slots and status.
            if (task.cancel(false)) {
                if (slotDate != null) {
                    slotDate.setStatus(SlotDate.SlotStatus.Unknown);
                }
            }
        }
    }

}
