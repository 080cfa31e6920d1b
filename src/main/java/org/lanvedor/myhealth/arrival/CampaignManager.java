package org.lanvedor.myhealth.arrival;

import android.content.Context;
import android.util.Log;

import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.HashSet;

import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.ArrivalManager;

/**
 * Process-wide singleton that tracks the campaign IDs now being processed, so repeated triggers
 * for the same campaign are dropped until processing finishes.
 */
public class CampaignManager {
    private static CampaignManager campaignManager;

    private HashSet<String> campaignIDSet;

    private CampaignManager(Context context){
        this.campaignIDSet = new HashSet<String>();
        MeridianUtils.configure(context);
        resetCooldowns(context);
    }

    /**
     * Created lazily. The first caller's context is the one used to configure Meridian and to run
     * the first cooldown reset.
     */
    public static CampaignManager getInstance(Context context){
        if (campaignManager == null){
            campaignManager = new CampaignManager(context);
        }
        return campaignManager;
    }

    public void resetCooldowns(Context context){
        MeridianRequest.Listener<Void> listener = new MeridianRequest.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {

                Log.d("BEACONS","Reset cooldown completed.");

                //Now that we've reset all the cooldowns, we can start monitoring
                CampaignsService.startMonitoring(context, MeridianUtils.myHealthAppKey);
            }
        };

        // Monitoring starts on both success and failure, so it always starts once the reset
        // attempt completes.
        MeridianRequest.ErrorListener errorListeners = new MeridianRequest.ErrorListener(){
            @Override
            public void onError(Throwable e) {
                Log.d("BEACONS","Reset cooldown failed.");

                //Even though the reset failed, we can still start monitoring
                CampaignsService.startMonitoring(context,MeridianUtils.myHealthAppKey);
            }
        };

        //This method should be called every launch to ensure that we unlock the cooldowns for all our campaigns
        //so they can be triggered again.
        CampaignsService.resetAllCampaigns(context,MeridianUtils.myHealthAppKey,listener,errorListeners);
    }

    /**
     * Call this when receiving a campaign trigger as we only want to process each campaign one time,
     * and this ensures we avoid duplicates
     * @param campaignId The campaign ID
     */
    public void campaignTriggerReceived(Context context, String campaignId, String campaignName, String campaignPayload){
        // An ID already in the set is still being processed, and its trigger is ignored until
        // campaignProcessingCompleted removes it.
        if (!campaignIDSet.contains(campaignId)){
            campaignIDSet.add(campaignId);

            ArrivalManager arrivalManager = new ArrivalManager();
            MyHealthDebugLog.getInstance().debugArrival("campaignTriggerReceived for campaignID: "+campaignId);
            arrivalManager.findAppointmentArrival(context,campaignId,null);

        }
    }

    /**
     * Call this after your processing is completed so that the processing of any other
     * campaigns that come in after this one will not be skipped.  Calling this method will also
     * cause the cooldowns to be reset automatically.
     * @param campaignId The campaign ID
     */
    public void campaignProcessingCompleted(String campaignId, Context context){
        // Removing an ID that is not in the set does nothing.
        campaignIDSet.remove(campaignId);

        // Each completion sends another reset, and its response calls startMonitoring again.
        resetCooldowns(context);
    }
}
