/*
 * Fetches an appointment's e-check-in status from Orion by CSN through one lazily created shared
 * handler. The caller's listener receives either the parsed status response or, on a connection
 * error, the raw result.
 */
package org.lanvedor.myhealth.echeckin;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatusResponse;

public class ECheckinStatusHandler {

    private static ECheckinStatusHandler eCheckinStatusHandler;
    private static final String TAG = "ECheckinStatusHandler";


    public static ECheckinStatusHandler getInstance() {
        if (eCheckinStatusHandler == null) {
            eCheckinStatusHandler = new ECheckinStatusHandler();
        }
        return eCheckinStatusHandler;
    }

    public void getECheckinStatusFromOrionWithCSN(String csn, ECheckinStatusListener listener) {

        // The "CSN" argument tells Orion what kind of identifier csn is; the request is made for
        // the current user relationship.
        OrionApi.getECheckinStatus(csn, "CSN", SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {

                // Only a missing connection error counts as success. The parsed response is passed
                // on without a null check, so listeners must handle it.
                if (orionAPIResult.getConnectionError() == null) {

                    OrionECheckinStatusResponse validationResponse = orionAPIResult.responseObject
                            .getResponse(new OrionECheckinStatusResponse());

                    // A null listener makes the call fire-and-forget, with the result dropped on
                    // both paths.
                    if (listener != null) {
                        listener.onGetStatus(validationResponse);
                    }
                } else if (listener != null) {
                    listener.onOrionCallFailed(orionAPIResult);
                }
            }
        });
    }

    public interface ECheckinStatusListener {
        void onGetStatus(OrionECheckinStatusResponse response);

        void onOrionCallFailed(OrionAPIResult response);
    }
}
