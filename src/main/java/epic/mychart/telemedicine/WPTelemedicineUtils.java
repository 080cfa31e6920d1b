/*
 * Builds XML request bodies for telemedicine service calls in the MyChart_2013_Service namespace.
 * For initialization and connection-status updates, it also posts them through WPAsyncTask without
 * a progress dialog and returns the task. streamingStatusXML only returns the body for the caller
 * to send. When serialization throws, the error goes to the activity's handleFailedTask, and any
 * post still runs with an empty body.
 */
package epic.mychart.telemedicine;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXMLSerializer;

public abstract class WPTelemedicineUtils {

    /**
     * Sends a TelemedicineInitialize element holding Dat to Telemedicine/Initialize; listener gets
     * the raw response string, which VideoVisitManager parses.
     */
    public static WPAsyncTask<String> initVideoRequest(MyChartActivity activity, WPAsyncListener<String> listener,
                                                       String dat) {
        WPAsyncTask<String> task = new WPAsyncTask<>(activity, listener);
        task.setShowDialog(false);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2013_Service);

        // Starts empty so that a serialization failure leaves an empty body rather than a partial
        // one.
        String xml = "";
        try {
            WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2013_Service);
            serializer.startDocument();
            serializer.startTag("TelemedicineInitialize");
            serializer.writeTag("Dat", dat);
            serializer.endTag("TelemedicineInitialize");
            serializer.endDocument();
            xml = serializer.toString();
        } catch (Exception e) {
            WPCallInformation callInformation = new WPCallInformation();
            callInformation.setException(e);
            activity.handleFailedTask(callInformation,false);
        }

        task.post("Telemedicine/Initialize", xml, true);
        return task;
    }

    /**
     * Thin wrapper that sends connection status Hangup.
     */
    public static WPAsyncTask<String> sendHangupRequest(MyChartActivity activity, String videoVisitKey, String dat, WPAsyncListener<String> listener){
        return sendSetConnectionStatus(activity, videoVisitKey, dat, ConnectionStatus.Hangup, listener);
    }

    /**
     * Thin wrapper that sends connection status Joined.
     */
    public static WPAsyncTask<String> sendJoinedRequest(MyChartActivity activity, String videoVisitKey, String dat, WPAsyncListener<String> listener){
        return sendSetConnectionStatus(activity, videoVisitKey, dat, ConnectionStatus.Joined, listener);
    }


    /**
     * Writes Dat, VideoVisitKey and the status's integer as text (Joined gives "1", Hangup gives
     * "2") and posts the result to Telemedicine/SetConnectionStatus.
     */
    private static WPAsyncTask<String> sendSetConnectionStatus(MyChartActivity activity, String videoVisitKey, String dat, ConnectionStatus status, WPAsyncListener<String> listener)
    {
        String xml = "";
        WPAsyncTask<String> task = new WPAsyncTask<String>(activity, listener);
        task.setShowDialog(false);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2013_Service);
        try {
            WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2013_Service);
            serializer.startDocument();
            serializer.startTag("TelemedicineSetConnectionStatus");
            serializer.writeTag("Dat", dat);
            serializer.writeTag("VideoVisitKey", videoVisitKey);
            serializer.writeTag("ConnectionStatus", status.getValue() + "");
            serializer.endTag("TelemedicineSetConnectionStatus");
            serializer.endDocument();
            xml = serializer.toString();
        } catch (Exception e) {
            WPCallInformation callInformation = new WPCallInformation();
            callInformation.setException(e);
            activity.handleFailedTask(callInformation,false);
        }

        task.post("Telemedicine/SetConnectionStatus", xml, true);
        return task;
    }

    /**
     * Wire values for connection status; Unknown (-1) is the fallback for anything unrecognized.
     */
    public enum ConnectionStatus{
        Unknown(-1),
        Joined(1),
        Hangup(2);
        private final int value;
        ConnectionStatus(int value){this.value = value;}
        /**
         * Parses text and maps it through the int overload. For example, "2" gives Hangup, "7"
         * gives Unknown, and non-numeric text or null throws NumberFormatException and gives
         * Unknown.
         */
        public static ConnectionStatus getEnum(String value){
            try {
                return getEnum(Integer.valueOf(value));
            } catch (NumberFormatException e){
                return ConnectionStatus.Unknown;
            }
        }
        /**
         * Only 1 and 2 map to real states; every other value, including -1, gives Unknown.
         */
        public static ConnectionStatus getEnum(int value){
            switch (value) {
                case 1: return ConnectionStatus.Joined;
                case 2: return ConnectionStatus.Hangup;
                default:  return ConnectionStatus.Unknown;
            }
        }
        public int getValue() {return this.value;}
    };

    /**
     * Without an activity, a serialization failure is not reported and the result is an empty
     * string.
     */
    public static String streamingStatusXML(String dat, String videoVisitKey, String statusXML) {
        return streamingStatusXML(dat, videoVisitKey, statusXML, null);
    }

    /**
     * Returns a SetStreamingStatus body with statusXML written as the StreamingStatus tag's text,
     * or an empty string if serialization throws.
     */
    public static String streamingStatusXML(String dat, String videoVisitKey, String statusXML, MyChartActivity activity) {
        String body = "";
        try {
            WPXMLSerializer xmlRequest = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2013_Service);

            xmlRequest.startDocument();
            xmlRequest.startTag("SetStreamingStatus");
            xmlRequest.writeTag("Dat", dat);
            xmlRequest.writeTag("VideoVisitKey", videoVisitKey);
            xmlRequest.writeTag("StreamingStatus", statusXML);
            xmlRequest.endTag("SetStreamingStatus");
            xmlRequest.endDocument();

            body = xmlRequest.toString();
        } catch (Exception e)     {
            if (activity != null) {
                WPCallInformation callInformation = new WPCallInformation();
                callInformation.setException(e);
                activity.handleFailedTask(callInformation, false);
            }
        }

        return body;
    }
}
