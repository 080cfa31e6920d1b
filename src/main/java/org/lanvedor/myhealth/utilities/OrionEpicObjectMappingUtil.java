/*
 * Converts between the Orion* API model objects and the Message, Attachment, Account and
 * CreditCard types by copying fields one by one into a new target object. Message conversions run
 * from Orion data into Message, attachment conversions run in both directions, and billing
 * conversions run from Account and CreditCard into Orion objects. The class keeps no state, so
 * each static method can be called on its own in any order.
 */
package org.lanvedor.myhealth.utilities;

import epic.mychart.billing.Account;
import epic.mychart.billing.CreditCard;
import epic.mychart.messages.Attachment;
import epic.mychart.messages.Message;
import epic.mychart.messages.MessageRecipient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.taltara.myhealth.orionapi.model.billing.OrionNewCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionPaymentAccount;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftAttachmentDetails;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftDetails;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageAttachment;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageDetails;

public class OrionEpicObjectMappingUtil {

    /**
     * Builds a Message for a sent message. The recipient is a new MessageRecipient that holds only
     * the name, and attachments are filled in only when there is at least one to convert.
     */
    public static Message getEpicMessageFromOrionSentMessageDetails(OrionSentMessageDetails od) {
        Message message = new Message();
        message.setId(od.getId());
        MessageRecipient recipient = new MessageRecipient();
        recipient.setName(od.getRecipientName());
        message.setTo(recipient);
        message.setSubject(od.getTitle());
        message.setRead(od.getRead());
        message.setHasAttachments(od.getHasAttachments());
        message.setDate(od.getDateSent());
        message.setBody(od.getBody());

        // The && stops before getAttachments() when the flag is false, but when the flag is true
        // the array must be non-null. An empty array leaves the Message's attachments unset, the
        // same as a false flag.
        if (od.getHasAttachments() && od.getAttachments().length > 0) {
            OrionSentMessageAttachment[] od_attachments = od.getAttachments();
            List<Attachment> attachments = new ArrayList<Attachment>();
            for (OrionSentMessageAttachment oa : od_attachments) {
                attachments.add(convertOrionAttachmentToEpic(oa));
            }
            message.setAttachments(attachments);
        }

        return message;
    }

    /**
     * Copies only the recipient name, subject, public id, parent id, attachment flag and save
     * time; the body and read state are not set here.
     */
    public static Message getEpicMessageFromOrionDraftData(OrionMessageDraftDetails od) {
        Message message = new Message();
        MessageRecipient recipient = new MessageRecipient();
        recipient.setName(od.getRecipientName());
        message.setTo(recipient);
        message.setSubject(od.getSubject());
        message.setId(od.getPublicId());
        message.setParentMessageID(od.getParentMessageId());
        message.setHasAttachments(od.hasAttachments());
        // The save time arrives as a string of epoch milliseconds, so "1500" becomes a Date 1.5
        // seconds after the epoch. A null or non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        long savedTimeInMillis = Long.parseLong(od.getLastSavedTime());
        message.setDate(new Date(savedTimeInMillis));
        return message;
    }

    public static Attachment convertOrionDraftAttachmentToEpic(OrionMessageDraftAttachmentDetails oa) {
        Attachment attachment = new Attachment();
        // The media type must be non-null and is tested as a case-insensitive substring.
        // "IMAGE/PNG" gives IMAGE and "application/pdf" gives PDF. A type containing both words
        // gives IMAGE because that test runs first, and any other type leaves the attachment type
        // unset.
        if (oa.getMediaType().toLowerCase().contains("image")) {
            attachment.setAttachmentType(Attachment.AttachmentType.IMAGE);
        } else if (oa.getMediaType().toLowerCase().contains("pdf")) {
            attachment.setAttachmentType(Attachment.AttachmentType.PDF);
        }

        attachment.setPath(oa.getUrl());
        attachment.setExtension(oa.getExtension());
        attachment.setDcsId(oa.getParentMessagePublicId());
        attachment.setDraftAttachmentPublicId(oa.getAttachmentPublicId());
        attachment.setLabel(oa.getFileName());
        return attachment;
    }

    /**
     * IMAGE and PDF are written as the bare media types "image" and "pdf", which the substring
     * test in convertOrionDraftAttachmentToEpic maps back to the same type. Any other type leaves
     * the media type unset. The file URI must be non-null because its string form becomes the URL.
     */
    public static OrionMessageDraftAttachmentDetails convertEpicAttachmentToOrionDraftAttachment(Attachment attachment) {
        OrionMessageDraftAttachmentDetails oa = new OrionMessageDraftAttachmentDetails();
        if (attachment.getType() == Attachment.AttachmentType.IMAGE) {
            oa.setMediaType("image");
        } else if (attachment.getType() == Attachment.AttachmentType.PDF) {
            oa.setMediaType("pdf");
        }
        oa.setUrl(attachment.getFileUri().toString());
        oa.setParentMessagePublicId(attachment.getDcsId());
        oa.setExtension(attachment.getExtension());
        oa.setFileName(attachment.getLabel());
        return oa;
    }

    /**
     * Used only for sent-message attachments. Unlike the draft conversion, it sets the file URI
     * rather than the path and sets no attachment type.
     */
    private static Attachment convertOrionAttachmentToEpic(OrionSentMessageAttachment oa) {
        Attachment attachment = new Attachment();
        attachment.setFileUri(oa.getUrl());
        attachment.setExtension(oa.getExtension());
        attachment.setDcsId(oa.getParentMessageId());
        attachment.setLabel(oa.getFileName());

        return attachment;
    }

    public static OrionPaymentAccount getOrionPaymentAccountFromEpicAccount(Account epicAccount) {
        OrionPaymentAccount orionPaymentAccount = new OrionPaymentAccount();
        orionPaymentAccount.setAccountId(epicAccount.getId());
        orionPaymentAccount.setPatientName(epicAccount.getPatientName());
        orionPaymentAccount.setServiceAreaId(epicAccount.getServiceAreaId());
        orionPaymentAccount.setServiceAreaName(epicAccount.getServiceAreaName());

        return orionPaymentAccount;
    }

    public static OrionNewCreditCard getOrionNewCreditCardFromEpicCreditCard(CreditCard epicCreditCard) {
        OrionNewCreditCard orionNewCreditCard = new OrionNewCreditCard();
        orionNewCreditCard.setCardHolderName(epicCreditCard.getCardHolderName());
        orionNewCreditCard.setLastFourDigits(epicCreditCard.getLastFourDigits());
        orionNewCreditCard.setExpirationMonth(epicCreditCard.getExpirationMonth());
        orionNewCreditCard.setExpirationYear(epicCreditCard.getExpirationYear());
        // The brand is sent as its ID, so getBrand() must be non-null here.
        orionNewCreditCard.setBrandNumber(epicCreditCard.getBrand().getID());
        orionNewCreditCard.setCardnumber(epicCreditCard.getCardnumber());
        orionNewCreditCard.setSaveCard(epicCreditCard.isSaveCard());
        orionNewCreditCard.setCvv(epicCreditCard.getCvv());

        return orionNewCreditCard;
    }


}
