/*
 * Adds recipientId and dateTimeSent to the sent-message details. init runs the parent's parsing
 * first, so every inherited field is filled as well.
 */
package org.lanvedor.myhealth.model;

public class OrionSentMessagePageItem extends OrionSentMessageDetails {
    private String recipientId;
    private String dateTimeSent;

    @Override
    protected void init() {
        super.init();
        recipientId = (String)getValue("recipientId");
        dateTimeSent = (String)getValue("dateTimeSent");
    }

    public String getRecipientId() { return recipientId; }
    public String getDateTimeSent() { return dateTimeSent; }
}
