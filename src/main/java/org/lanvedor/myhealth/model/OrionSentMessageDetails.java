/*
 * Parses a sent message's fields and attachment list, then converts them on request into a library
 * Message object. init stores the raw values. getMessage builds a fresh Message and recipient from
 * them and keeps it in the message field, which getBody reads, so getMessage must be called before
 * getBody.
 */
package org.lanvedor.myhealth.model;

import epic.mychart.messages.Message;
import epic.mychart.messages.MessageRecipient;

public class OrionSentMessageDetails extends OrionModel {
    private Message message;

    private String id;
    private String recipientName;
    private String title;
    private Boolean read;
    private Boolean hasAttachments;
    private String dateSent;
    private String body;

    private OrionSentMessageAttachment[] messageAttachments;

    @Override
    protected void init() {
        id = (String)getValue("id");
        recipientName = (String)getValue("recipientName");
        title = (String)getValue("title");
        read = (Boolean)getValue("read");
        // hasAttachments comes from the myHealthAttachments key, not from the length of the
        // attachment array read below.
        hasAttachments = (Boolean)getValue("myHealthAttachments");
        dateSent  = (String) getValue("dateSent");
        body = (String) getValue("body");
        messageAttachments = getOrionModelArray(OrionSentMessageAttachment.class, "myHealthMessageAttachments");
    }

    public String getBody() {
        return message.getBody();
    }

    /**
     * Each call replaces the kept message with a new one built from the init values. After any
     * call, getBody returns the same body text that init read.
     */
    public Message getMessage() {
        message = new Message();
        message.setId(id);
        MessageRecipient recipient = new MessageRecipient();
        recipient.setName(recipientName);
        message.setTo(recipient);
        message.setSubject(title);
        message.setRead(read);
        message.setHasAttachments(hasAttachments);
        message.setDate(dateSent);
        message.setBody(body);

        return message;
    }

    public OrionSentMessageAttachment[] getAttachments() { return messageAttachments; }
}
