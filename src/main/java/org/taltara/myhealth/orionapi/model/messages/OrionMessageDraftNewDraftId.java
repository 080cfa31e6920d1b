package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

// The "text" field holds the public id of the newly created draft.
public class OrionMessageDraftNewDraftId extends OrionModelExtended {
    private String newDraftPublicId;

    @Override
    protected void init() {
        // The id is read once here. There is no setter, so it changes only if init runs again.
        this.newDraftPublicId = getValue("text", String.class);
    }

    public String getNewDraftPublicId() {
        return newDraftPublicId;
    }
}
