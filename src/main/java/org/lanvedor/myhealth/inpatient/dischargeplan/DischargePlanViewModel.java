package org.lanvedor.myhealth.inpatient.dischargeplan;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlan;

public class DischargePlanViewModel extends ViewModel {

    private MutableLiveData<OrionInpatientDischargePlan> mOrionInpatientDischargePlan;

    /**
     * The LiveData is created and the load started only on the first call; later calls return the
     * same LiveData without reloading.
     */
    public LiveData<OrionInpatientDischargePlan> getOrionInpatientDischargePlanLiveData() {
        // If the orion inpatient discharge plan is null then build it
        if(mOrionInpatientDischargePlan == null) {
            mOrionInpatientDischargePlan = new MutableLiveData<>();
            loadOrionInpatientDischargePlan();
        }
        return mOrionInpatientDischargePlan;
    }

    private void loadOrionInpatientDischargePlan() {
        // The relationship id is read when the load starts, so the plan belongs to whichever user
        // was current on the first call.
        String userRelationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getDischargePlan(userRelationshipId, (OrionAPIResult result) -> {
            // if there was no connection error
            if(result.getConnectionError() == null) {
                // A missing "dischargePlan" key throws and posts null. An object carrying an
                // "error" key also posts null.
                try {
                    // dischargePlan field represents the JSONObject that needs to be parsed
                    // into an OrionInpatientDischargePlan instance
                    JSONObject jsonObject = result.getResponseObject()
                            .getOrionResponseJSONObject()
                            .getJSONObject("dischargePlan");

                    // make sure there's no error on the returned jsonObject
                    if(!jsonObject.has("error")) {
                        // populate the mOrionInpatientDischargePlan field with the
                        // jsonObject representing a real OrionInpatientDischargePlan object
                        OrionInpatientDischargePlan plan = new OrionInpatientDischargePlan();
                        plan.setJSONObject(jsonObject);
                        // setValue must be called on the main thread, so this relies on the
                        // callback being delivered there.
                        mOrionInpatientDischargePlan.setValue(plan);
                    } else {
                        // set the value to null so the observer knows that this
                        // patient doesn't have valid discharge plan data
                        mOrionInpatientDischargePlan.setValue(null);
                    }
                } catch(JSONException e) {
                    // set the value to null so the observer knows that this
                    // patient doesn't have valid discharge plan data
                    mOrionInpatientDischargePlan.setValue(null);
                }
            } else {
                // set the value to null so the observer knows that this
                // patient doesn't have valid discharge plan data
                mOrionInpatientDischargePlan.setValue(null);
            }
        });
    }
}
