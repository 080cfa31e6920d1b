/*
 * Loads the inpatient or the outpatient care team on demand and publishes the result through
 * LiveData, with null standing for any failure. Each getter creates its LiveData lazily and starts
 * the matching load only on its first call, so one ViewModel instance loads each team at most once
 * and later observers get the cached value. The inpatient load needs a bedside ticket from the
 * current account's inpatient connect info, and the outpatient load parses the "response" object
 * of the reply.
 */
package org.lanvedor.myhealth.inpatient.careteam;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.utilities.WPUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientCareTeam;
import org.taltara.myhealth.orionapi.model.outpatient_careteam.OrionOutpatientCareTeam;

public class CareTeamViewModel extends ViewModel {

    private MutableLiveData<OrionInpatientCareTeam> mInpatientCareTeamLiveData;
    private MutableLiveData<OrionOutpatientCareTeam> mOutpatientCareTeamLiveData;

    public LiveData<OrionInpatientCareTeam> getInpatientCareTeamLiveData() {
        if (mInpatientCareTeamLiveData == null) {
            mInpatientCareTeamLiveData = new MutableLiveData<>();
            loadInpatientCareTeam();
        }
        return mInpatientCareTeamLiveData;

    }

    public LiveData<OrionOutpatientCareTeam> getOutpatientTeamLiveData() {
        if (mOutpatientCareTeamLiveData == null) {
            mOutpatientCareTeamLiveData = new MutableLiveData<>();
            loadOutpatientCareTeam();
        }
        return mOutpatientCareTeamLiveData;
    }

    private void loadInpatientCareTeam() {
        final String currentUserWpRid = SHCMiscUtilities.getCurrentUserRelationshipId();
        // This needs non-null inpatient connect info; the fragment only asks for the inpatient
        // LiveData when that info exists.
        final String bedsideTicket = SHCApplication.getCurrentAccount().getOrionInpatientConnectInfo().getBedsideTicket();
        // An empty ticket publishes null right away without a network call, which the fragment
        // shows as a load error.
        if (!TextUtils.isEmpty(bedsideTicket)) {
            OrionApi.getCareTeam(currentUserWpRid, bedsideTicket, result -> {
                if (result.getConnectionError() == null) {
                    // The response body is parsed into a new OrionInpatientCareTeam only when
                    // there is no connection error.
                    final OrionInpatientCareTeam careTeam = result.getResponseObject().getResponse(new OrionInpatientCareTeam());
                    mInpatientCareTeamLiveData.setValue(careTeam);
                } else {
                    mInpatientCareTeamLiveData.setValue(null);
                }
            });
        } else {
            mInpatientCareTeamLiveData.setValue(null);
        }
    }

    private void loadOutpatientCareTeam() {
        OrionApi.getOutpatientCareTeam(WPUtil.getWPRid(), SHCApplication.getCurrentAccount(), result -> {
            if (result.getConnectionError() == null) {
                try {
                    // A reply missing the "response" object throws JSONException, which is caught
                    // below and published as null, just like a connection error.
                    final JSONObject resultJson = result.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                    OrionOutpatientCareTeam careTeamConnectInfo = new OrionOutpatientCareTeam();
                    careTeamConnectInfo.setJSONObject(resultJson);
                    mOutpatientCareTeamLiveData.setValue(careTeamConnectInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mOutpatientCareTeamLiveData.setValue(null);
                }
            } else {
                mOutpatientCareTeamLiveData.setValue(null);
            }
        });
    }
}
