/*
 * Stands in for the indoor-maps SDK's CampaignBroadcastReceiver (com.valrorio.meridian.campaigns):
 * receives a beacon campaign's trigger broadcast and hands its campaign name and payload to the
 * subclass.
 */
package com.valrorio.meridian.campaigns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CampaignBroadcastReceiver extends BroadcastReceiver {

    public static final String EXTRA_CAMPAIGN_ID = "meridian.CampaignId";
    public static final String EXTRA_CAMPAIGN_NAME = "meridian.CampaignName";
    public static final String EXTRA_CAMPAIGN_PAYLOAD = "meridian.CampaignPayload";

    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceive(context, intent, intent.getStringExtra(EXTRA_CAMPAIGN_NAME), intent.getStringExtra(EXTRA_CAMPAIGN_PAYLOAD));
    }

    protected abstract void onReceive(Context context, Intent intent, String campaignName, String payload);

    protected String getCampaignId(Intent intent) {
        return intent.getStringExtra(EXTRA_CAMPAIGN_ID);
    }
}
