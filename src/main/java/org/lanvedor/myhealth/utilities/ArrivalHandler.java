/*
 * Marks one appointment as arrived through the Orion API and reports the outcome to a
 * caller-supplied listener. A lazily created shared instance serves all callers, and the result
 * always arrives later, through the Orion completion callback.
 */
package org.lanvedor.myhealth.utilities;

import android.content.Context;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.model.MyHealthDebugLog;

public class ArrivalHandler {
    private static final String TAG = "ArrivalHandler";
    private static ArrivalHandler arrivalHandler;
    private static ArrivalListener arrivalListener;

    /**
     * Creates the shared instance on first call and returns that same object on every later call.
     */
    public static ArrivalHandler getInstance() {
        if (arrivalHandler == null) {
            arrivalHandler = new ArrivalHandler();
        }
        return arrivalHandler;
    }


    /**
     * Asynchronous: the result reaches arrivalListener from the Orion completion callback, not
     * when this method returns. Only the security ticket and environment name are sent with the
     * request.
     */
    public void markAsArrived(final Context context, String orionEnvironmentName, String securityTicket, final String departmentName, final String campaignID, final ArrivalListener arrivalListener) {
        OrionApi.arrivedWithTicket(securityTicket, orionEnvironmentName, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                // A null connection error counts as success. On error, the log includes the error
                // code, message and response JSON, or an empty string when there is no response
                // object, before onOrionCallFailed is called.
                if (orionAPIResult.getConnectionError() == null) {
                    arrivalListener.onArrivalComplete();
                } else {
                    MyHealthDebugLog.getInstance().debugArrival(" OrionCallFAILED for Marking appointment as arrived - Failed Meta Code: " + orionAPIResult.getConnectionError().getCode() + ", ErrorMessage: " + orionAPIResult.getConnectionError().getMessage() + "CALL FAIL: JSON: " + (orionAPIResult.getResponseObject() != null ? orionAPIResult.getResponseObject().dumpOrionJsonAsString() : ""));
                    arrivalListener.onOrionCallFailed(orionAPIResult);
                }
            }
        });
    }

    public interface ArrivalListener {
        void onArrivalComplete();

        void onOrionCallFailed(OrionAPIResult orionAPIResult);
    }
}
