/*
 * Holds a list of drafts, parsing each element of the "myHealthMessageList" array as
 * OrionMessageDraftDetails during init and exposing the resulting array.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMessageDraftsList extends OrionModelExtended {

    OrionMessageDraftDetails[] messageDraftsList;

    @Override                   
    protected void init() {
        this.messageDraftsList = getOrionModelArray(OrionMessageDraftDetails.class,"myHealthMessageList");
    }

    public OrionMessageDraftDetails[] getMessageDraftsList() {
        return messageDraftsList;
    }
}
