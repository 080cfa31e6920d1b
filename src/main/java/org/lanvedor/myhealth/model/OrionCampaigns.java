/*
 * Wraps the array of campaigns that init builds from the "response" key of a campaigns result.
 */
package org.lanvedor.myhealth.model;

public class OrionCampaigns extends OrionModel {

    private OrionCampaign[] orionCampaigns;


    public OrionCampaign[] getOrionCampaigns() {
        return orionCampaigns;
    }


    @Override
    protected void init() {
        orionCampaigns = this.getOrionModelArray(OrionCampaign.class, "response");
    }
}
