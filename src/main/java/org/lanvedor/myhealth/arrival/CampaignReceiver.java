package org.lanvedor.myhealth.arrival;

import android.content.Context;
import android.content.Intent;

import com.valrorio.meridian.campaigns.CampaignBroadcastReceiver;

/**
 * Aruba SDK campaign receiver class
 */
public class CampaignReceiver extends CampaignBroadcastReceiver {
    @Override
    protected void onReceive(Context context, Intent intent, String campaignName, String payload) {
		//For our purposes, we'll simply be passing the campaign over to our campaign manager class.
		String campaignId = getCampaignId(intent);

        // The first trigger may create the manager, which configures Meridian and resets cooldowns
        // before this trigger is handled.
        CampaignManager campaignManager = CampaignManager.getInstance(context);
        campaignManager.campaignTriggerReceived(context, campaignId, campaignName, payload);
    }
}
