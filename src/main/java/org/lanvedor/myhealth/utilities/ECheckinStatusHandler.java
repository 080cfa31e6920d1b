/*
 * Fetches the e-check-in status of the appointment held by the shared CheckinEngine from Orion and
 * hands the parsed response, or the failed result, to a listener. The calling Context must
 * implement ECheckinStatusListener and is held through a static weak reference, so the callback
 * drops the result once that reference has been cleared.
 */
package org.lanvedor.myhealth.utilities;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatusResponse;

public class ECheckinStatusHandler {
    private static ECheckinStatusHandler eCheckinStatusHandler = null;
    private static final String TAG = "ECheckinStatusHandler";
    private static WeakReference<ECheckinStatusListener> eCheckinStatusListenerRef = new WeakReference<>(null);

    public static ECheckinStatusHandler getInstance() {
        if (eCheckinStatusHandler == null) {
            eCheckinStatusHandler = new ECheckinStatusHandler();
        }
        return eCheckinStatusHandler;
    }

    public void getECheckinStatusFromOrion(Context context){
        // A later call replaces this reference, so an earlier request still in flight reports to
        // the newest listener; a Context that does not implement the interface throws
        // ClassCastException here.
        eCheckinStatusListenerRef = new WeakReference<>((ECheckinStatusListener) context);

        String relationshipID = SHCMiscUtilities.getCurrentUserRelationshipId();
        // The shared engine must already hold an appointment; an engine created fresh by the
        // getter has none, and this call would then throw.
        OrionApi.getECheckinStatus( CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN(), "CSN", relationshipID, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                ECheckinStatusListener eCheckinStatusListener = eCheckinStatusListenerRef.get();
                if (eCheckinStatusListener == null) {
                    return;
                }
                if (result.getConnectionError() == null) {
                    OrionECheckinStatusResponse response = result.getResponseObject().getResponse(new OrionECheckinStatusResponse());
                    eCheckinStatusListener.onGetStatus(response);
                }
                else {
                    eCheckinStatusListener.onOrionCallFailed(result);
                }
            }
        });
    }

    public interface ECheckinStatusListener {
        void onGetStatus(OrionECheckinStatusResponse response);

        void onOrionCallFailed(OrionAPIResult result);
    }
}
