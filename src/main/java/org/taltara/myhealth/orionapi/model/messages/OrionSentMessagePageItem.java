/*
 * Extends the sent-message details with the recipient id and the sent date-time that appear on
 * page items.
 */
package org.taltara.myhealth.orionapi.model.messages;

public class OrionSentMessagePageItem extends OrionSentMessageDetails {

    private String recipientId;
    private String dateTimeSent;

    @Override
    protected void init() {
        // super.init() must run first; without it every inherited field and the attachment array
        // would stay null.
        super.init();
        this.recipientId = (String) getValue("recipientId");
        this.dateTimeSent = (String) getValue("dateTimeSent");
    }

    public String getDateTimeSent() {
        return dateTimeSent;
    }

    public String getRecipientId() {
        return recipientId;
    }
}
