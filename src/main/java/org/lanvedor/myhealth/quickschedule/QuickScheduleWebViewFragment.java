/*
 * Opens the on-demand video visit flow by first asking the Orion API whether the current user
 * already has such an appointment. If the reply carries a CSN, the appointments screen opens with
 * it and the host activity finishes. A connection error, a missing appointment or an empty CSN
 * loads the web page instead. From that page, a JSON message with a csn is sent to the decrypt
 * call and, on success, opens the same appointments screen.
 */
package org.lanvedor.myhealth.quickschedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.springboard.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionOnDemandVideoVisitAppt;

public class QuickScheduleWebViewFragment extends MyHealthWebViewFragment {

    private static final String TAG = "QuickScheduleWebView";

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each early return falls back to the web page, so the page loads in every case except a
        // non-empty CSN.
        OrionCompletionHandler completionHandler = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if ((orionAPIResult.getConnectionError() != null)) {
                    showWebView();
                    return;
                }

                OrionOnDemandVideoVisitAppt response = orionAPIResult.getResponseObject().getResponse(new OrionOnDemandVideoVisitAppt());
                if (response == null || response.getOrionOnDemandAppointment() == null) {
                    showWebView();
                    return;
                }

                String csn = response.getOrionOnDemandAppointment().getCsn();
                if(TextUtils.isEmpty(csn)){
                    showWebView();
                    return;
                }

                launchAppointmentDetailsPageAndFinish(csn);
            }
        };

        OrionApi.onDemandVideoVisitAppt(SHCMiscUtilities.getCurrentUserRelationshipId(), completionHandler);
    }

    private void showWebView(){
        // The spinner style is set before createWebView runs.
        setLoadingViewStyle(LoadingStyle.SPINNER);
        // QuickScheduleWebInterface is created only here, so page messages can reach postMessage
        // only after this fallback path has run.
        createWebView(new MyHealthWebViewClient(), new QuickScheduleWebInterface(), OrionApi.OrionWebFeature.ON_DEMAND_VIDEO_VISIT, null);
    }

    private void launchAppointmentDetailsPageAndFinish(String csn){
        // Both callers reach here from completion handlers, when the fragment may be detached.
        // requireContext and requireActivity would then throw IllegalStateException, so the method
        // returns without navigating.
        if (!isAdded()) {
            return;
        }
        Intent intent = MainActivity.makeAppointmentsIntent(requireContext(),csn);
        startActivity(intent);
        // Finishing the host activity keeps this screen from staying on the back stack behind the
        // appointments screen.
        requireActivity().finish();
    }

    private void showAppointmentDetails(String csn){
        // The API takes a list of values, so the single CSN is wrapped in one; only the first
        // entry of the decrypted list is read back.
        List<String> queryValues = new ArrayList<>(Collections.singletonList(csn));
        OrionApi.encryptDecryptData(queryValues, false, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if ((orionAPIResult.getConnectionError() != null)) {
                    Log.e(TAG, "Orion call to decrypt CSN failed!");
                } else {
                    OrionEncryptDecryptDataList result = orionAPIResult.getResponseObject().getResponse(new OrionEncryptDecryptDataList());
                    // A failed or empty decryption is only logged, so the user stays on the web
                    // page with no navigation.
                    if (result == null || result.getDecryptedDataList() == null || result.getDecryptedDataList().length == 0) {
                        Log.e(TAG, "Decrypt CSN failed!");
                    } else {
                        String responseValue = result.getDecryptedDataList()[0].getResponseValue();
                        launchAppointmentDetailsPageAndFinish(responseValue);
                    }
                }
            }
        });
    }

    private class QuickScheduleWebInterface extends MyHealthWebViewFragment.MyHealthWebInterface{
        @JavascriptInterface
        @Override
        public void postMessage(String incomingMsg) {
            try {
                // The page must send JSON such as {"csn":"..."}. Malformed JSON or a missing csn
                // key throws JSONException, which the catch below logs. Methods marked
                // JavascriptInterface run on a WebView background thread, not the UI thread.
                JSONObject obj = new JSONObject(incomingMsg);
                String csn = obj.getString("csn");
                if (!csn.isEmpty()) {
                    showAppointmentDetails(csn);
                } else {
                    Log.e(TAG, "Get CSN failed!");
                }
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }
}
