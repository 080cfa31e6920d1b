/*
 * Unwraps a draft response by parsing its nested "myHealthMessage" object as
 * OrionMessageDraftDetails, which getDetails then returns.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMessageDraftData extends OrionModelExtended {
    private OrionMessageDraftDetails draftDetails;
    @Override
    protected void init() {
        this.draftDetails = getOrionModel(OrionMessageDraftDetails.class, "myHealthMessage");
    }

    public OrionMessageDraftDetails getDetails() {
        return this.draftDetails;
    }


}
