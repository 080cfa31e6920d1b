/*
 * Wraps the attachment list of a draft, parsing the "myHealthMessageAttachments" array into
 * attachment detail objects.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

class OrionMessageDraftAttachments extends OrionModelExtended {

    private OrionMessageDraftAttachmentDetails[] attachments;

    @Override
    protected void init() {
        this.attachments = getOrionModelArray(OrionMessageDraftAttachmentDetails.class, "myHealthMessageAttachments");
    }

    public boolean hasAttachments() {
        // Null-safe: this returns false both when the array was never produced and when it is
        // empty.
        if(this.attachments != null && this.attachments.length > 0) {
            return true;
        }
        return false;
    }

    public OrionMessageDraftAttachmentDetails[] getAttachments() {
        return attachments;
    }
}
