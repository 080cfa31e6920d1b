package epic.mychart.appointments;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.AuthenticateResponse.Available2014Features;
import epic.mychart.general.AuthenticateResponse.Available2017Features;
import epic.mychart.general.AuthenticateResponse.Available2019Features;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.sharedmodel.WebServiceResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPAsyncTask.Namespace;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A class with APIs for loading information about appointments.
 */
public class AppointmentService
{
    /**
     * Root element names that results are parsed from. The 2014 service answers with a different
     * root than the older service.
     */
    private static final String RESULT_OBJECT_NAME = "AppointmentListResult";
    private static final String RESULT_OBJECT_NAME_2014 = "GetFutureAppointmentsResponse";

    private static final String FUTURE_APPOINTMENTS = "futureAppointments";
    /**
     * The 2014 and 2017 paths are identical; the namespace set on the task selects the service.
     */
    private static final String FUTURE_APPOINTMENTS_2014 = "Visits/FutureAppointments";
    private static final String FUTURE_APPOINTMENTS_2017 = "Visits/FutureAppointments";


    /**
     * Picks the service from the flags. Filtered results use the 2014 action, namespace and root.
     * Otherwise the older action is used, on the 2012 namespace when loadOtherAppointments is set
     * and the 2010 one when it is not. The patient index is always sent. A null callback is
     * allowed and drops the result.
     */
    public static void loadFutureAppointments2014(boolean loadFilteredResults, boolean loadOtherAppointments, OnFutureAppointmentsLoadListener callback)
    {
        // Set up the listener for the request
        WPAsyncListener<AppointmentListResult> listener = new WPAsyncListener<AppointmentListResult>()
        {
            @Override
            public void onTaskCompleted (AppointmentListResult appointmentInformation)
            {
                if(callback != null) callback.onFutureAppointmentsLoaded(appointmentInformation);
            }

            @Override
            public void onTaskFailed (WPCallInformation errorInformation)
            {
                if(callback != null) callback.onFutureAppointmentsNotLoaded(errorInformation);
            }
        };

        // Set up the AsyncTask
        WPAsyncTask<AppointmentListResult> task = new WPAsyncTask<>(listener);
        Namespace namespace = Namespace.MyChart_2010_Service;
        String action = FUTURE_APPOINTMENTS;
        String objectName = RESULT_OBJECT_NAME;

        //By default we want to pass the patient index.
        boolean includePatientIndex = true;

        // Filtered results come from the 2014 service
        if(loadFilteredResults)
        {
            namespace = Namespace.MyChart_2014_Service;
            action = FUTURE_APPOINTMENTS_2014;
            objectName = RESULT_OBJECT_NAME_2014;
        }
        // Fall into using the old future appointments web service method
        else
        {
            if (loadOtherAppointments)
            {
                namespace = Namespace.MyChart_2012_Service;
            }
            objectName = RESULT_OBJECT_NAME;
            action = FUTURE_APPOINTMENTS;
        }

        // Set up the task
        task.setNamespace(namespace);

        task.getObject(action, null, AppointmentListResult.class, objectName, includePatientIndex);
    }

    /**
     * Loads the future appointments for this instance of MyChart.
     * @param callback The listener that will listen a response from the server.
     */
    public static void loadFutureAppointments(OnFutureAppointmentsLoadListener callback)
    {
        // With H2G the request is posted as XML and the response is parsed here. Otherwise the
        // task parses the result itself through getObject.
        if(Session.isFeatureAvailable2017(Available2017Features.H2G_ENABLED))
        {
            // ED visits are only requested if the server supports them.
            boolean excludeEdVisits = !Session.isFeatureAvailable2019(Available2019Features.UPCOMING_ED_VISITS);

            // Set up the listener for the request
            WPAsyncListener<WebServiceResponse> listener = new WPAsyncListener<WebServiceResponse>()
            {
                @Override
                public void onTaskCompleted (WebServiceResponse appointmentInformation)
                {
                    AppointmentListResult result = new AppointmentListResult();
                    try
                    {
                        // This root name is the same value as RESULT_OBJECT_NAME_2014.
                        result.parse(WPXML.getParser(appointmentInformation.getData()), "GetFutureAppointmentsResponse");
                        callback.onFutureAppointmentsLoaded(result);
                    }
                    catch (IOException | XmlPullParserException e)
                    {
                        // Parse failures reach the listener with null error information, so
                        // listeners must accept null. On this path callback must be non-null.
                        callback.onFutureAppointmentsNotLoaded(null);
                    }
                }

                @Override
                public void onTaskFailed (WPCallInformation errorInformation)
                {
                    callback.onFutureAppointmentsNotLoaded(errorInformation);
                }
            };

            // Set up the AsyncTask
            WPAsyncTask<WebServiceResponse> task = new WPAsyncTask<>(listener);
            task.setNamespace(Namespace.MyChart_2017_Service);
            try
            {
                task.setTaskType(WebServiceResponse.class);
                // External appointments are always requested here, and isHelloPatient is always
                // sent as false.
                task.post(FUTURE_APPOINTMENTS_2017, xmlFor2017AppointmentRequest(true, excludeEdVisits, false), Session.getPatientIndex());
            }
            catch (IOException e)
            {
                // A failure while building the request goes to the callback instead of being
                // thrown.
                callback.onFutureAppointmentsNotLoaded(new WPCallInformation(e));
            }
        }
        else
        {
            String action = FUTURE_APPOINTMENTS;
            String objectName = RESULT_OBJECT_NAME;

            // Set up the listener for the request
            WPAsyncListener<AppointmentListResult> listener = new WPAsyncListener<AppointmentListResult>()
            {
                @Override
                public void onTaskCompleted (AppointmentListResult appointmentInformation)
                {
                    callback.onFutureAppointmentsLoaded(appointmentInformation);
                }

                @Override
                public void onTaskFailed (WPCallInformation errorInformation)
                {
                    callback.onFutureAppointmentsNotLoaded(errorInformation);
                }
            };

            // Set up the AsyncTask
            WPAsyncTask<AppointmentListResult> task = new WPAsyncTask<>(listener);

            Namespace namespace = Namespace.MyChart_2012_Service;

            // Use the 2014 service if the server supports it, otherwise default to 2012
            if (Session.isFeatureAvailable2014(Available2014Features.AutoWaitList))
            {
                namespace = Namespace.MyChart_2014_Service;
                // The action and root name change together with the namespace; the 2014 root does
                // not match the 2010 one.
                action = FUTURE_APPOINTMENTS_2014;
                objectName = RESULT_OBJECT_NAME_2014;
            }

            // Set up the task
            task.setNamespace(namespace);
            // Only pass the patient index if one is set.
            boolean includePatientIndex = Session.getPatientIndex() > -1;
            task.getObject(action, null, AppointmentListResult.class, objectName, includePatientIndex);
        }
    }


    /**
     * Loads the details for a future appointment from its CSN.
     *
     * @param appointmentID The appointment CSN for the appointment to load details for.
     * @param areCsnDataEncrypted If the appointment CSN data is encrypted.
     * @param organizationInfo The organization the appointment is from. If null, the appointment is
     *                         from the patient's medical center.
     * @param callback A callback executed upon the success or failure of the service call.
     */
    public static void loadFutureAppointmentDetails(String appointmentID, boolean areCsnDataEncrypted, OrganizationInfo organizationInfo,
            final OnFutureAppointmentDetailsLoadListener callback)
    {
        // Set up the listener for the request
        WPAsyncListener<WebServiceResponse> listener = new WPAsyncListener<WebServiceResponse>()
        {
            @Override
            public void onTaskCompleted(WebServiceResponse appointmentDataHTML) {
                // The response body is handed over unparsed, as the details HTML.
                callback.onFutureAppointmentDetailsLoaded(appointmentDataHTML.getData());
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInformation) {
                callback.onFutureAppointmentDetailsNotLoaded(errorInformation);
            }
        };

        // Set up the AsyncTask
        WPAsyncTask<WebServiceResponse> task = new WPAsyncTask<>(listener);

        // FDI links and H2G use the 2017 namespace.
        // Everything else can continue to use the old one
        if (Session.isFeatureAvailable2017(Available2017Features.APPOINTMENT_FDI_LINKS)
                || Session.isFeatureAvailable2017(Available2017Features.H2G_ENABLED))
        {
            task.setNamespace(Namespace.MyChart_2017_Service);
        }
        else
        {
            task.setNamespace(Namespace.MyChart_2014_Service);
        }

        // The XML is built inside the try, so its IOException reaches the callback instead of the
        // caller.
        try {
            task.setTaskType(WebServiceResponse.class);
            task.post("Visits/FutureAppointmentDetails", xmlForFutureAppointmentDetails(appointmentID, areCsnDataEncrypted, organizationInfo), Session.getPatientIndex());
        } catch (IOException e) {
            callback.onFutureAppointmentDetailsNotLoaded(new WPCallInformation(e));
        }
    }

    /**
     * Load future appointment details for an appointment.
     * @param appointmentID The appointment CSN for this appointment.
     * @param callback The callback that will listen for the success or failure of the service call.
     * @throws IOException
     */
    public static void loadFutureAppointmentDetails(String appointmentID, final OnFutureAppointmentDetailsLoadListener callback) throws IOException
    {
        // Set up the listener for the request
        WPAsyncListener<String> listener = new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted (String appointmentInformation)
            {
                if(callback != null) callback.onFutureAppointmentDetailsLoaded(appointmentInformation);
            }

            @Override
            public void onTaskFailed (WPCallInformation errorInformation)
            {
                if(callback != null) callback.onFutureAppointmentDetailsNotLoaded(errorInformation);
            }
        };

        // Set up the AsyncTask
        WPAsyncTask<String> task = new WPAsyncTask<>(listener);

        // Set up the task
        task.setNamespace(Namespace.MyChart_2014_Service);
        task.post("Visits/FutureAppointmentDetails", xmlForFutureAppointmentDetails(appointmentID), true);
    }

    /**
     * Loads past appointments from the 2017 service.
     * 
     * @param trackers The incremental loading trackers for the next appointments to load, or null.
     * @param callback The callback listener to handle the success or failure of the service call.
     */
    public static void loadPastAppointments2017(List<IncrementalLoadingTracker> trackers, OnPastAppointmentsLoadListener2017 callback)
    {
        // Set up the listener for the request
        WPAsyncListener<WebServiceResponse> listener = new WPAsyncListener<WebServiceResponse>()
        {
            @Override
            public void onTaskCompleted (WebServiceResponse appointmentInformation)
            {
                AppointmentListResult result = new AppointmentListResult();
                try
                {
                    result.parse(WPXML.getParser(appointmentInformation.getData()), "GetPastAppointmentsResponse");
                    // The trackers from getNextAppointmentsMap are what a caller passes back into
                    // this method to load the next batch.
                    callback.onPastAppointmentsLoaded(result.getAppointments(), result.getNextAppointmentsMap());
                }
                catch(Exception e)
                {
                    callback.onPastAppointmentsNotLoaded(new WPCallInformation(e));
                }
            }

            @Override
            public void onTaskFailed (WPCallInformation errorInformation)
            {
                callback.onPastAppointmentsNotLoaded(errorInformation);
            }
        };

        // Set up the AsyncTask
        WPAsyncTask<WebServiceResponse> task = new WPAsyncTask<>(listener);
        task.setNamespace(Namespace.MyChart_2017_Service);
        // The request XML is built inside the try, so serializer errors also reach the callback.
        try
        {
            task.setShowDialog(false);
            task.setTaskType(WebServiceResponse.class);
            task.post("Visits/PastAppointments", xmlForPastAppointments(trackers), Session.getPatientIndex());
        }
        catch(Exception e)
        {
            callback.onPastAppointmentsNotLoaded(new WPCallInformation(e));
        }
    }

    /**
     * Loads the past appointments from the old appointment service.
     *
     * @param postParam The parameter passed after "past" in the request. Can be NULL.
     * @param callback The callback listener to handle the success or failure of the service call.
     */
    public static void loadPastAppointments2010(String postParam, OnPastAppointmentLoadListener2010 callback)
    {
        // Set up the listener for the request
        WPAsyncListener<WPList<Appointment>> listener = new WPAsyncListener<WPList<Appointment>>()
        {
            @Override
            public void onTaskCompleted (WPList<Appointment> appointmentInformation)
            {
                // Get the "load more" date if the response has one
                String loadMoreDate = null;
                // The response may have no extra elements, or no LoadMoreDAT entry; loadMoreDate
                // is then passed on as null.
                HashMap<String,String> extraElements = appointmentInformation.getExtraElements();
                if(extraElements != null)
                {
                    loadMoreDate = extraElements.get("LoadMoreDAT");
                }

                callback.onPastAppointmentsLoaded(appointmentInformation.getObjectList(), loadMoreDate);
            }

            @Override
            public void onTaskFailed (WPCallInformation errorInformation)
            {
                callback.onPastAppointmentsNotLoaded(errorInformation);
            }
        };

        // Set up the task and get the past appointments
        WPAsyncTask<WPList<Appointment>> task = new WPAsyncTask<>(listener);
        task.setShowDialog(false);
        // Both strings become request arguments after the "appointments" action. postParam may be
        // null.
        task.getList("appointments", new String[]{ "past", postParam }, Appointment.class, "Appointment");
    }

    /***
     * The callback interface for handling a successful or failed "Load Future Appointments" request.
     */
    public interface OnFutureAppointmentsLoadListener
    {
        // Called when the future appointments are successfully loaded
        void onFutureAppointmentsLoaded(AppointmentListResult appointmentInformation);

        // Called when the future appointments failed to load
        void onFutureAppointmentsNotLoaded(WPCallInformation errorInformation);
    }


    /**
     * Gets the XML for a Load Appointment Details service call.
     *
     * @param appointmentID The appointment ID (CSN) for the appointment to load details for.
     * @param areCsnDataEncrypted If the appointment CSN data are encrypted.
     * @param organizationInfo The organization the appointment is from. If null, the appointment must be local.
     *
     * @return The XML for the service call.
     */
    private static String xmlForFutureAppointmentDetails(String appointmentID, boolean areCsnDataEncrypted, OrganizationInfo organizationInfo) throws IOException
    {
        // A null organization is replaced by a default instance so OrgID can still be written.
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }

        // Create the serializer
        WPXMLSerializer serializer = new WPXMLSerializer(Namespace.MyChart_2014_Service);

        serializer.startDocument();
        serializer.startTag("GetFutureAppointmentDetailsRequest");
        // Default to an empty string if there is no CSN.
        serializer.writeTag("CSN", appointmentID == null ? "" : appointmentID);
        serializer.writeTag("IsCSNEncrypted", Boolean.toString(areCsnDataEncrypted));
        // Always sent as false, whatever organizationInfo holds.
        serializer.writeTag("IsExternal", Boolean.toString(false));
        serializer.writeTag("OrgID", organizationInfo.getOrganizationID());
        serializer.writeTag("GroupPanels", "1");
        serializer.endTag("GetFutureAppointmentDetailsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /***
     * Gets the XML for a Load Appointment Details service call.
     * @param appointmentID The appointment ID for the appointment to load details for.
     * @throws IOException
     * @return The XML for the service call.
     */
    private static String xmlForFutureAppointmentDetails (String appointmentID) throws IOException
    {
        // Create the serializer
        WPXMLSerializer serializer = new WPXMLSerializer(Namespace.MyChart_2014_Service);

        serializer.startDocument();
        serializer.startTag("GetFutureAppointmentDetailsRequest");
        // Default to an empty string if there is no CSN.
        serializer.writeTag("CSN", appointmentID == null ? "" : appointmentID);
        serializer.endTag("GetFutureAppointmentDetailsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /***
     * Gets the XML for a "Load Future Appointments" service call.
     *
     * @param showExternal Whether to include future appointments from external organizations.
     * @param excludeEdVisits Whether to exclude Emergency Department visits.
     * @param isHelloPatient The value sent as the isHelloPatient flag.
     *
     * @return The XML for the service call.
     */
    private static String xmlFor2017AppointmentRequest (Boolean showExternal, Boolean excludeEdVisits, Boolean isHelloPatient) throws IOException
    {
        // Create the serializer
        WPXMLSerializer serializer = new WPXMLSerializer(Namespace.MyChart_2017_Service);

        serializer.startDocument();
        serializer.startTag("GetFutureAppointmentsRequest");

        // Both flags are boxed, so a null argument would throw on toString().
        serializer.writeTag("showExternal", showExternal.toString());
        // The two lists differ only in 9, which is left out when ED visits are excluded.
        serializer.writeTag("visitCategoryList", excludeEdVisits? "1,2,7,8" : "1,2,7,8,9");
        serializer.writeTag("groupPanels", "1");
        serializer.writeTag("isHelloPatient", isHelloPatient.toString());

        serializer.endTag("GetFutureAppointmentsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /***
     * Gets the XML for a "Load Past Appointments" service call.
     * @param trackers The list of Incremental Loading Trackers for the requested appointments.
     * @throws IOException
     * @return The XML for the service call.
     */
    private static String xmlForPastAppointments(List<IncrementalLoadingTracker> trackers) throws IOException
    {
        // Create the serializer
        WPXMLSerializer serializer = new WPXMLSerializer(Namespace.MyChart_2017_Service);

        serializer.startDocument();
        serializer.startTag("GetPastAppointmentsRequest");

        serializer.writeTag("showExternal", Boolean.toString(true));
        serializer.writeTag("hideAdmissions", Boolean.toString(false));
        // The map element is always written. With null or empty trackers it stays empty.
        serializer.startTag("nextAppointmentMap");
        if(trackers != null) {
            for (IncrementalLoadingTracker tracker : trackers)
            {
                serializer.startTag("IncrementalLoadingTracker");
                serializer.startTag("Organization");
                // Each tracker must have non-null organization info, or this throws.
                serializer.writeTag("OrganizationID", tracker.getOrganizationInfo().getOrganizationID());
                serializer.writeTag("OrganizationName", tracker.getOrganizationInfo().getOrganizationName());
                serializer.writeTag("IsExternal", Boolean.toString(tracker.getOrganizationInfo().isExternal()));
                serializer.endTag("Organization");
                serializer.writeTag("NextItemID", tracker.getNextItemID());
                serializer.writeTag("Done", Boolean.toString(tracker.isDone()));
                serializer.writeTag("SecondaryNextItemID", tracker.getSecondaryNextItemID());
                serializer.writeTag("SecondaryDone", Boolean.toString(tracker.isSecondaryDone()));
                serializer.endTag("IncrementalLoadingTracker");
            }
        }
        serializer.endTag("nextAppointmentMap");

        serializer.writeTag("loadCachedH2GData", Boolean.toString(true));

        serializer.endTag("GetPastAppointmentsRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * The callback interface for handling a successful or failed "Load Future Appointment Details" request.
     */
    public interface OnFutureAppointmentDetailsLoadListener
    {
        // Called when the appointment details are successfully loaded
        void onFutureAppointmentDetailsLoaded(String appointmentHTML);

        // Called when the appointment details failed to load
        void onFutureAppointmentDetailsNotLoaded(WPCallInformation errorInformation);
    }

    /**
     * The callback interface for handling a successful or failed "Load Past Appointment" request.
     */
    public interface OnPastAppointmentsLoadListener2017
    {
        // Called when the past appointments are successfully loaded
        void onPastAppointmentsLoaded(List<Appointment> appointments, List<IncrementalLoadingTracker> trackers);

        // Called when the past appointments failed to load
        void onPastAppointmentsNotLoaded(WPCallInformation errorInformation);
    }

    /**
     * The callback interface for handling a successful or failed "Load Past Appointment" request.
     */
    public interface OnPastAppointmentLoadListener2010
    {
        // Called when the past appointments are successfully loaded
        void onPastAppointmentsLoaded(List<Appointment> appointments, String loadMoreDate);

        // Called when the past appointments failed to load
        void onPastAppointmentsNotLoaded(WPCallInformation errorInformation);
    }
}
