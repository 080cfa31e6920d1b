package epic.mychart.trackmyhealth;

import android.os.AsyncTask;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * A class used to communicate with MyChart web services
 * for patient-entered flowsheet data.
 */
final class FlowsheetService
{
    /**
     * Defines the functions for load flowsheet listener.
     */
    interface IOnLoadFlowsheetsListener
    {
        void onLoaded(List<Flowsheet> flowsheets);
        void onLoadedButEmpty();
        void onFailed(WPCallInformation callInfo);
    }

    /**
     * Defines the functions for load readings listener.
     */
    interface IOnLoadReadingsListener
    {
        void onLoaded(GetReadingsResponse response);
        void onFailed(WPCallInformation callInfo);
    }

    /**
     * Defines the functions for update readings listener.
     */
    interface IOnUpdateReadingsListener
    {
        void onUpdated();
        void onPartialUpdated();
        void onFailed(WPCallInformation callInfo);
    }

    /**
     * Private constructor to prevent instantiation
     */
    private FlowsheetService() {}

    /**
     * Determines if the flowsheets feature is available for the user
     * @return True if the Track My Health feature is available for the user. False otherwise.
     */
    public static boolean isTrackMyHealthAvailable()
    {
        // Both checks must pass: the feature flag named here and the 2014-level session
        // availability for patient-entered flowsheets.
        return WPUtil.isFeatureEnabled("PTENTDFLSH") &&
                Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
    }

    /**
     * Loads all the flowsheets for the user
     * @param callback The callback to receive the results
     * @return The async task I'm running, or null if there's some kind of failure.
     */
    static AsyncTask loadFlowsheets(final IOnLoadFlowsheetsListener callback)
    {
        WPAsyncTask<WPList<Flowsheet>> task = new WPAsyncTask<>(new WPAsyncListener <WPList<Flowsheet>>()
        {
            // Success needs a non-null list whose "Status" extra element reads SUCCESS in any
            // letter case. A null list or any other status reports failure with no call
            // information.
            @Override
            public void onTaskCompleted(WPList<Flowsheet> flowsheetList)
            {
                // If we succeeded
                if (flowsheetList != null && WPString.usUpperCase(flowsheetList.getExtraElements().get("Status")).equals("SUCCESS"))
                {
                    List<Flowsheet> flowsheets = flowsheetList.getObjectList();
                    // A null object list is treated like an empty one, so onLoaded never receives
                    // a null or empty list.
                    if (flowsheets == null || flowsheets.isEmpty()) // Empty list
                    {
                        callback.onLoadedButEmpty();
                    }
                    else // We have flowsheets
                    {
                        callback.onLoaded(flowsheets);
                    }
                }
                // We should give up
                else
                {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                callback.onFailed(callInfo);
            }
        });

        // The namespace is set before the request call below so that the call uses it.
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
        task.getList("Flowsheets", null, Flowsheet.class, "Flowsheet");
        return task;
    }

    /**
     * Loads the flowsheet readings for a given row. Returns null if an exception occurs
     * @param rowEpicId The epic id of the row to reload
     * @param startDate The start date for filtering
     * @param endDate The end date for filtering
     * @param callback A callback to return the information when the web call completes
     * @return The async task I'm running, or null if there's some kind of failure.
     */
    static AsyncTask loadReadings(String rowEpicId, Date startDate, Date endDate, final IOnLoadReadingsListener callback)
    {
        // A blank response and an unsuccessful status both end in onFailed(null). Only failures
        // reported by the task itself carry call information.
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                // If I received a blank string, something has gone horribly wrong.
                if (WPString.isNullOrWhiteSpace(result))
                {
                    callback.onFailed(null);
                }
                else // We at least have something!
                {
                    // The response is parsed from the GetReadingsResponse element. Success is
                    // decided by its Status tag alone, not by whether readings came back.
                    GetReadingsResponse getReadingsResponse = WPXML.parseObject(result,
                            "GetReadingsResponse", GetReadingsResponse.class);

                    if (!getReadingsResponse.isSuccessful())
                    {
                        callback.onFailed(null);
                    }
                    else
                    {
                        callback.onLoaded(getReadingsResponse);
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                callback.onFailed(callInfo);
            }
        });

        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);

        String xml;
        try
        {
            // The request body is built after the task exists. If building fails, onFailed runs
            // before this method returns, the task is never posted, and callers get null.
            xml = xmlForLoadReadings(rowEpicId, startDate, endDate);
        }
        catch (IOException e)
        {
            // Just throw out a null and get out of here
            callback.onFailed(new WPCallInformation(e));
            return null;
        }
        // The request is posted for the session's current patient index.
        task.post("Flowsheets/GetReadings", xml, Session.getPatientIndex());
        return task;
    }

    /**
     * Updates the flowsheet readings for a given row
     * @param xml The xml to use for the post call
     * @param callback A callback to receive the updates on whether or not the web call succeeded
     */
    static void updateReadings(String xml, final IOnUpdateReadingsListener callback)
    {
        // Unlike the load methods, no task is returned, so the caller holds no handle to this
        // request.
        WPAsyncTask<String> task = new WPAsyncTask<>(new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result)
            {
                // Status is compared in US upper case, so letter case does not matter.
                // PARTIAL-SUCCESS is reported separately from full success, and any other value
                // goes to onFailed(null).
                String status = WPString.usUpperCase(WPXML.getFirstInstanceOfTag(result, "Status"));
                if ("SUCCESS".equals(status))
                {
                    callback.onUpdated();
                }
                else if ("PARTIAL-SUCCESS".equals(status))
                {
                    callback.onPartialUpdated();
                }
                else
                {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInfo)
            {
                callback.onFailed(callInfo);
            }
        });

        task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
        task.post("Flowsheets/AddReadings", xml, Session.getPatientIndex());
    }

    /**
     * Creates the xml for the parameter for the GetReadings web call
     * @param rowEpicId The epic id for the row
     * @param startDate The start date for filtering
     * @param endDate The end date for filtering
     * @return The xml string
     * @throws IOException If the xml could not be written
     */
    private static String xmlForLoadReadings(String rowEpicId, Date startDate, Date endDate) throws IOException
    {
        // Uses the same namespace as the task so the request elements match the service. Both
        // dates are written in the SERVER date format without a Context.
        WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2014_Service);

        // Create xml data in a stream then convert it to string
        serializer.startDocument();

        // Start the outer most tag
        serializer.startTag("GetReadingsRequest");

        // Add the epic id
        serializer.writeTag("EpisodeID", rowEpicId);

        // Add the start date
        serializer.writeTag("StartInstant", (WPDate.DateToString(null, startDate, WPDate.DateFormatType.SERVER)));

        // Add the end date
        serializer.writeTag("EndInstant", (WPDate.DateToString(null, endDate, WPDate.DateFormatType.SERVER)));

        // Close off the outer most tag
        serializer.endTag("GetReadingsRequest");
        serializer.endDocument();
        return serializer.toString();
    }
}
