/*
 * Holds one message draft read from the Orion model data: recipient, category, subject, body, ids
 * and its attachments. init maps data keys to fields and builds the attachment array from
 * "myHealthMessageAttachments". OrionMessageDraftData and OrionMessageDraftsList both produce
 * instances of this type.
 */
package org.taltara.myhealth.orionapi.model.messages;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionMessageDraftDetails extends OrionModelExtended {

    private String recipientName;
    private String recipientId;
    private String categoryId;
    private String subject;
    private String body;
    private String lastSavedTime;
    private String parentMessageId;
    private String publicId;
    private OrionMessageDraftAttachmentDetails[] draftAttachments;
    private boolean failedToSend;
    private String medicalAdviceRecipientsValid;

    @Override
    protected void init() {
        this.recipientName = getValue("recipientName", String.class);
        this.recipientId = getValue("recipientId", String.class);
        this.categoryId = getValue("categoryId", String.class);
        // The subject field is filled from the "title" key; there is no "subject" key read.
        this.subject = getValue("title", String.class);
        this.body = getValue("body", String.class);
        this.lastSavedTime = getValue("lastSavedTime", String.class);
        this.parentMessageId = getValue("parentMessageId", String.class);
        this.publicId = getValue("publicId", String.class);
        // The Boolean result is unboxed into the primitive field, so a missing failedToSend value
        // throws NullPointerException instead of defaulting to false.
        this.failedToSend = (Boolean)getValue("failedToSend", Boolean.class);
        // This uses the same key and element type as OrionMessageDraftAttachments, so both parse
        // attachment entries the same way.
        this.draftAttachments = getOrionModelArray(OrionMessageDraftAttachmentDetails.class, "myHealthMessageAttachments");
    }

    public boolean hasAttachments() {
        // Unlike OrionMessageDraftAttachments.hasAttachments, there is no null check here. A null
        // array throws NullPointerException rather than returning false, so init must have
        // produced an array first.
        return this.draftAttachments.length > 0;
    }

    public String getBody() {
        return body;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public OrionMessageDraftAttachmentDetails[] getDraftAttachments() {
        return draftAttachments;
    }

    public String getLastSavedTime() {
        return lastSavedTime;
    }

    public String getParentMessageId() {
        return parentMessageId;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getSubject() {
        return subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setParentMessageId(String parentMessageId) {
        this.parentMessageId = parentMessageId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
