/*
 * Models one patient message and moves it between three forms: XML read by parse, a Parcel written
 * by writeToParcel and read back by the Parcel constructor, and plain getters and setters. parse
 * walks the child elements of the message tag. It fills scalar fields through the setters and
 * appends nested tasks, viewers and attachments to the three final lists. The NoReplyReason and
 * MessageType enums turn integer codes into constants. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and identity for equals and hashCode rests on the
 * id alone.
 */
package epic.mychart.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.OrganizationInfo;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Message implements WPParcelable {

    /**
     * Sole basis of equals and hashCode; parse fills it from the objectid element.
     */
    private String id;
    /**
     * parentMessageID and subjectID, like messageType, are not filled by parse; they come from the
     * setters or from a Parcel.
     */
    private String parentMessageID;
    private MessageRecipient to;
    private MessageRecipient from;
    private String subject;
    private String subjectID;
    /**
     * Plain text whose newlines are normalised by WPString.fixNewLines when parsed, while htmlBody
     * is stored exactly as received.
     */
    private String body;
    private String htmlBody;

    /**
     * The date the message was sent.
     */
    private Date date;

    /**
     * Whether or not the message has been read.
     */
    private boolean read;

    /**
     * Whether or not the user can send a reply to this message.
     */
    private boolean canBeReplied;

    /**
     * Filled from the allowattachmentsforreply element and read through allowReplyAttachments(),
     * which has no get prefix unlike the other flags.
     */
    private boolean allowReplyAttachments;

    /**
     * Whether or not the message has an incomplete task.
     */
    private boolean hasIncompleteTask;

    /**
     * Whether or not the message has an attachment.
     */
    private boolean hasAttachments;

    /**
     * The note that will indicate why the user can't reply to the message.
     */
    private String note;

    /**
     * Identifies which no-reply reason applies to this message.
     */
    private NoReplyReason noteID = NoReplyReason.kNoReplyReasonUnspecified;


    /**
     * Final and returned directly by the getters, so callers see and can change the live lists;
     * the setters and parse refill these lists rather than replacing them.
     */
    private final List<MessageViewer> viewers = new ArrayList<>();
    private final List<MessageTask> tasks = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();

    /**
     * The type of the message.
     */
    private MessageType messageType;

    private String name;

    private OrganizationInfo orgInfo;

    /**
     * Kept apart from the attachments list and never derived from its size, so the two need not
     * agree.
     */
    private int attachmentCount;

    /**
     * Not written to the Parcel, so a Message rebuilt from one starts with this false.
     */
    private boolean isFullyLoaded = false;

    //Describe the reason why a user cannot reply to a message
    public enum NoReplyReason {
        kNoReplyReasonUnspecified(-1),
        kNoReplyReasonWebMessage(87),
        kNoReplyReasonAutomatedMessage(88),
        kNoReplyReasonMarkedNoReply(89),
        kNoReplyReasonExpired(90),
        kNoReplyReasonCrossDeployment(91),
        kNoReplyReasonClosedEncounter(92),
        kNoReplyReasonMaintenance(93);


        private final int id;

        NoReplyReason(int id) { this.id = id; }

        /**
         * Maps a wire number to its constant, for example 89 gives kNoReplyReasonMarkedNoReply.
         * -1, 0 and any other unlisted number give null, so the Parcel constructor special-cases
         * -1 and parse swaps a null for kNoReplyReasonUnspecified after its loop.
         */
        public static NoReplyReason getEnum(int value) {
            switch (value) {
                case 87: return kNoReplyReasonWebMessage;
                case 88: return kNoReplyReasonAutomatedMessage;
                case 89: return kNoReplyReasonMarkedNoReply;
                case 90: return kNoReplyReasonExpired;
                case 91: return kNoReplyReasonCrossDeployment;
                case 92: return kNoReplyReasonClosedEncounter;
                case 93: return kNoReplyReasonMaintenance;
                default:
                    return null;
            }
        }

        public int getValue() {
            return id;
        }
    }

    //Describe what type a message is
    public enum MessageType {
        kMessageTypeReply(-1),
        kMessageTypeMedicalAdvice(11),
        kMessageTypeAppointmentRequest(12),
        kMessageTypeAppointmentCancel(13),
        kMessageTypeCustomerService(14),
        kMessageTypeHMSchedule(15),
        kMessageTypeMedsRenewal(16),
        kMessageTypeDemographicsUpdate(17),
        kMessageTypeReferralRequest(18),
        kMessageTypeCreditCardPayment(19),
        kMessageTypePreferencesUpdate(20),
        kMessageTypeHistoryQuestionnaire(22),
        kMessageTypeEvisit(25);


        private final int id;

        MessageType(int id) { this.id = id; }

        /**
         * Unlike NoReplyReason.getEnum, -1 is mapped here, to kMessageTypeReply; 0 and any other
         * unlisted number, such as 21, give null.
         */
        public static MessageType getEnum(int value) {
            switch (value)
            {
                case -1: return kMessageTypeReply;
                case 11: return kMessageTypeMedicalAdvice;
                case 12: return kMessageTypeAppointmentRequest;
                case 13: return kMessageTypeAppointmentCancel;
                case 14: return kMessageTypeCustomerService;
                case 15: return kMessageTypeHMSchedule;
                case 16: return kMessageTypeMedsRenewal;
                case 17: return kMessageTypeDemographicsUpdate;
                case 18: return kMessageTypeReferralRequest;
                case 19: return kMessageTypeCreditCardPayment;
                case 20: return kMessageTypePreferencesUpdate;
                case 22: return kMessageTypeHistoryQuestionnaire;
                case 25: return kMessageTypeEvisit;
                default:
                    return null;
            }
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Leaves every field at its default: empty lists, false flags, null date and type, and noteID
     * set to kNoReplyReasonUnspecified.
     */
    public Message () {
    }

    //region Getters

    public int getAttachmentCount() { return attachmentCount; }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getBody() {
        return body;
    }

    public boolean getCanBeReplied() {
        return canBeReplied;
    }

    public Date getDate() {
        return date;
    }

    public MessageRecipient getFrom() {
        return from;
    }

    public boolean getHasAttachments() {
        return hasAttachments;
    }

    public boolean getHasIncompleteTask() {
        return hasIncompleteTask;
    }

    public String getHtmlBody() { return htmlBody; }

    public String getId() {
        return id;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public NoReplyReason getNoteID() { return noteID; }

    public OrganizationInfo getOrganization() {
        return orgInfo;
    }

    public String getParentMessageID() {
        return parentMessageID;
    }

    public boolean getRead() {
        return read;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubjectID() { return subjectID; }

    public List<MessageTask> getTasks() {
        return tasks;
    }

    public MessageRecipient getTo() {
        return to;
    }

    public List<MessageViewer> getViewers() {
        return viewers;
    }

    public boolean isFullyLoaded() { return isFullyLoaded; }

    //endregion

    public void setAllowReplyAttachments(boolean allowReplyAttachments) { this.allowReplyAttachments = allowReplyAttachments; }

    /**
     * Package-private, so only code in this package sets the count.
     */
    void setAttachmentCount(int attachmentCount) { this.attachmentCount = attachmentCount; }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCanBeReplied(boolean canBeReplied) {
        this.canBeReplied = canBeReplied;
    }

    /**
     * Converts the text through WPDate.StringToDate; parse uses this overload for the date
     * element.
     */
    public void setDate(String date) {
        this.date = WPDate.StringToDate(date);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFrom(MessageRecipient from) {
        this.from = from;
    }

    public void setFullyLoaded(boolean fullyLoaded) { isFullyLoaded = fullyLoaded; }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public void setHasIncompleteTask(boolean hasIncompleteTask) {
        this.hasIncompleteTask = hasIncompleteTask;
    }

    public void setHtmlBody(String htmlBody) { this.htmlBody = htmlBody; }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteID(NoReplyReason noteID) { this.noteID = noteID; }

    /**
     * Also hands the organization to the current sender. A sender set later through setFrom does
     * not receive it, so the result depends on calling this after setFrom.
     */
    public void setOrganization(OrganizationInfo orgInfo) {
        this.orgInfo = orgInfo;
        if(getFrom() != null)
        {
            getFrom().setOrganization(getOrganization());
        }
    }

    public void setParentMessageID(String parentMessageID) {
        this.parentMessageID = parentMessageID;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubjectID(String subjectID) { this.subjectID = subjectID; }

    /**
     * The field is final and shared with getTasks, so its contents are replaced in place; a null
     * argument makes addAll throw NullPointerException. setViewers and setAttachments follow the
     * same pattern.
     */
    public void setTasks(List<MessageTask> newTasks) {
        this.tasks.clear();
        this.tasks.addAll(newTasks);
    }

    public void setTo(MessageRecipient to) { this.to = to; }

    public void setViewers(List<MessageViewer> newViewers) {
        this.viewers.clear();
        this.viewers.addAll(newViewers);
    }

    public void setAttachments(List<Attachment> newAttachments) {
        this.attachments.clear();
        this.attachments.addAll(newAttachments);
    }

    public boolean allowReplyAttachments() { return allowReplyAttachments; }

    //region Parcelable

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on one side without the other shifts every later read.
     */
    public Message(Parcel in) {
        id = in.readString();
        parentMessageID = in.readString();

        to = in.readParcelable(MessageRecipient.class.getClassLoader());
        from = in.readParcelable(MessageRecipient.class.getClassLoader());

        subject = in.readString();
        subjectID = in.readString();
        body = in.readString();
        htmlBody = in.readString();

        // 0 is the null marker written by writeToParcel, so a Date of exactly epoch zero also
        // comes back as null.
        long dateMilliseconds = in.readLong();
        if (dateMilliseconds != 0) {
            date = new Date(dateMilliseconds);
        } else {
            date = null;
        }

        // The length must match the five flags written, and each index follows the order of
        // boolFlags in writeToParcel.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        read = flags[0];
        canBeReplied = flags[1];
        allowReplyAttachments = flags[2];
        hasIncompleteTask = flags[3];
        hasAttachments = flags[4];

        note = in.readString();

        // Can yield null. An unspecified reason is written as -1 and a null one as 0, and getEnum
        // maps neither, so -1 is mapped back to kNoReplyReasonUnspecified here and 0 gives null.
        int noteValue = in.readInt();
        noteID = noteValue == NoReplyReason.kNoReplyReasonUnspecified.getValue()
                ? NoReplyReason.kNoReplyReasonUnspecified : NoReplyReason.getEnum(noteValue);

        // readList appends into the final lists, which are still empty in a freshly constructed
        // instance.
        in.readList(viewers, MessageViewer.class.getClassLoader());
        in.readList(tasks, MessageTask.class.getClassLoader());
        in.readList(attachments, Attachment.class.getClassLoader());

        // A null type was written as 0, which getEnum turns back into null; -1 comes back as
        // kMessageTypeReply.
        messageType = MessageType.getEnum(in.readInt());
        name = in.readString();

        orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        attachmentCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int contentsFlags) {
        out.writeString(id);
        out.writeString(parentMessageID);

        out.writeParcelable(to, contentsFlags);
        out.writeParcelable(from, contentsFlags);

        out.writeString(subject);
        out.writeString(subjectID);
        out.writeString(body);
        out.writeString(htmlBody);

        // Pairs with the 0 check in the Parcel constructor.
        out.writeLong(date == null ? 0 : date.getTime());

        boolean[] boolFlags = {
                read, canBeReplied, allowReplyAttachments, hasIncompleteTask, hasAttachments
        };
        out.writeBooleanArray(boolFlags);

        out.writeString(note);

        // 0 stands for a null reason and reads back as null; -1 reads back as unspecified.
        out.writeInt(noteID == null ? 0 : noteID.getValue());

        out.writeList(viewers);
        out.writeList(tasks);
        out.writeList(attachments);

        // 0 marks a null type, and getEnum(0) returns null when the value is read back.
        out.writeInt(messageType == null ? 0 : messageType.getValue());

        out.writeString(name);
        out.writeParcelable(orgInfo, contentsFlags);

        out.writeInt(attachmentCount);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        // Only the id decides equality. Two messages with the same id are equal even if subject,
        // read state or lists differ, and two messages with null ids are equal.
        final Message other = (Message) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // Uses only id to stay consistent with equals; a null id gives 31 * 1 + 0 = 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());

        return result;
    }

    //endregion

    // region XML Parsing
    @Override
    public void parse(XmlPullParser xpp, String tagName) throws XmlPullParserException, IOException {
        // Reads events until WPXML.checkParseLoop stops it for tagName. Each recognised start tag
        // consumes its own content, while an unmatched start tag is ignored and the loop moves on
        // into its children.
        for (int eventType = xpp.next(); WPXML.checkParseLoop(xpp, eventType, tagName); eventType = xpp.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                // Drops any namespace prefix and lower-cases the name with Locale.US, so tag
                // matching ignores case and the device locale cannot alter letters such as i.
                String normalizedName = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                if (normalizedName.equals("name")) {
                    setName(xpp.nextText());
                }

                else if (normalizedName.equals("objectid")) {
                    setId(xpp.nextText());
                }

                else if (normalizedName.equals("body")) {
                    setBody(WPString.fixNewLines(xpp.nextText()));
                }

                else if (normalizedName.equals("htmlbody")) {
                    setHtmlBody(xpp.nextText());
                }

                else if (normalizedName.equals("date")) {
                    setDate(xpp.nextText());
                }

                else if (normalizedName.equals("from")) {
                    MessageRecipient m = new MessageRecipient();
                    // The nested parser receives the element name "From"; the new recipient
                    // replaces any earlier sender.
                    m.parse(xpp, "From");
                    setFrom(m);
                }

                else if (normalizedName.equals("hasattachments")) {
                    // Boolean.valueOf yields true only for the text "true" in any letter case;
                    // anything else, including empty text, gives false. The same applies to the
                    // other flag elements below.
                    setHasAttachments(Boolean.valueOf(xpp.nextText()));
                }

                else if (normalizedName.equals("hasincompletetask")) {
                    setHasIncompleteTask(Boolean.valueOf(xpp.nextText()));
                }

                else if (normalizedName.equals("read")) {
                    setRead(Boolean.valueOf(xpp.nextText()));
                }

                else if (normalizedName.equals("subject")) {
                    setSubject(xpp.nextText());
                }

                else if (normalizedName.equals("to")) {
                    MessageRecipient m = new MessageRecipient();
                    m.parse(xpp, "To");
                    setTo(m);
                }

                else if (normalizedName.equals("canbereplied")) {
                    setCanBeReplied(Boolean.valueOf(xpp.nextText()));
                }
                else if (normalizedName.equals("allowattachmentsforreply")){
                    setAllowReplyAttachments(Boolean.valueOf(xpp.nextText()));
                }

                else if (normalizedName.equals("note")) {
                    setNote(xpp.nextText());
                }
                else if (normalizedName.equals("note_id")) {
                    // Non-numeric text falls back to kNoReplyReasonUnspecified. A numeric but
                    // unmapped value, including -1, leaves null here, which the check after the
                    // loop replaces.
                    try{
                        setNoteID(NoReplyReason.getEnum(Integer.valueOf(xpp.nextText())));
                    } catch (NumberFormatException nfe)
                    {
                        setNoteID(NoReplyReason.kNoReplyReasonUnspecified);
                    }
                }

                else if (normalizedName.equals("messagetask")) {
                    // Tasks, viewers and attachments are appended, so parsing into a Message whose
                    // lists already hold entries adds to them.
                    MessageTask t = new MessageTask();
                    t.parse(xpp, "MessageTask");
                    tasks.add(t);
                }

                else if (normalizedName.equals("messageviewer")) {
                    MessageViewer v = new MessageViewer();
                    v.parse(xpp, "MessageViewer");
                    viewers.add(v);
                }

                else if (normalizedName.equals("attachment")) {
                    Attachment a = new Attachment();
                    a.parse(xpp, "Attachment");
                    attachments.add(a);
                }
                else if (normalizedName.equals("orginfo")) {
                    OrganizationInfo orgInfo = new OrganizationInfo();
                    orgInfo.parse(xpp, "orgInfo");
                    // Through setOrganization this also reaches the sender, but only if From was
                    // parsed earlier in the document.
                    setOrganization(orgInfo);
                }
                else if (normalizedName.equals("attachmentcount")) {
                    // Integer.valueOf is not wrapped here, so non-numeric text raises
                    // NumberFormatException out of parse.
                    setAttachmentCount(Integer.valueOf(xpp.nextText()));
                }
            }
        }

        // Ensures parse always ends with a non-null no-reply reason.
        if(noteID == null) {
            noteID = NoReplyReason.kNoReplyReasonUnspecified;
        }
    }
    //endregion
}
