/*
 * Parses the "response" array into campaign models, each built by OrionCampaign's init, and hands
 * the array back as is.
 */
package org.taltara.myhealth.orionapi.model.arrival;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionCampaigns extends OrionModel {


    private OrionCampaign[] orionCampaigns;

    @Override
    protected void init() {
        orionCampaigns = getOrionModelArray(OrionCampaign.class, "response");
    }

    public OrionCampaign[] getOrionCampaigns() {
        return orionCampaigns;
    }
}
