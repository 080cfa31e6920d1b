/*
 * Holds one sent message read from the Orion model data. It keeps the message's scalar fields and
 * its attachment array, and getMessage converts it to the portal Message type.
 * OrionSentMessagePageItem extends this type, so the same parsing runs for every item of a
 * sent-message page.
 */
package org.taltara.myhealth.orionapi.model.messages;

import epic.mychart.messages.Message;

import org.lanvedor.myhealth.utilities.OrionEpicObjectMappingUtil;
import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionSentMessageDetails extends OrionModel{
    private String id;
    private String recipientName;
    private String title;
    private Boolean read;
    private Boolean hasAttachments;
    private String dateSent;
    private String body;

    private OrionSentMessageAttachment[] messageAttachments;


    /**
     * OrionSentMessagePageItem calls this through super.init(), so every key read here is read for
     * each page item too.
     */
    @Override
    protected void init() {
        this.id = (String)getValue("id");
        this.recipientName = (String)getValue("recipientName");
        this.title = (String)getValue("title");
        // read and hasAttachments stay Boolean wrappers, so a missing key leaves them null rather
        // than false.
        this.read = (Boolean)getValue("read");
        // The flag comes from the "myHealthAttachments" key, separately from the array parsed
        // below. The two values are not checked against each other.
        this.hasAttachments = (Boolean)getValue("myHealthAttachments");
        this.dateSent = (String)getValue("dateSent");
        this.body = (String)getValue("body");

        this.messageAttachments = getOrionModelArray(OrionSentMessageAttachment.class,"myHealthMessageAttachments");

    }

    public OrionSentMessageAttachment[] getAttachments() {
        return messageAttachments;
    }

    public String getBody() {
        return body;
    }

    public String getDateSent() {
        return dateSent;
    }

    public Boolean getHasAttachments() {
        return hasAttachments;
    }

    public String getId() {
        return id;
    }

    public Boolean getRead() {
        return read;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The sent message as the portal's message screens show it; a new Message on every call.
     */
    public Message getMessage() {
        // All field mapping to Message lives in OrionEpicObjectMappingUtil; this object is passed
        // to it whole.
        return OrionEpicObjectMappingUtil.getEpicMessageFromOrionSentMessageDetails(this);
    }
}
