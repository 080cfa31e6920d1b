package epic.mychart.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An interaction that needs to be performed in order to complete the message.
 */
public class MessageTask implements WPObject, Parcelable
{
    /**
     * Constants relating to the type of a task.
     */
    public static final class Type {
        /**
         * Type for a questionnaire task.
         */
        public static final int QUESTIONNAIRE = 2;

        /**
         * Type for a task with a history questionnaire.
         */
        public static final int HISTORY_QUESTIONNAIRE = 3;

        /**
         * Type for a task that could not be identified.
         */
        public static final int UNKNOWN = -1;

        /**
         * Type for a scheduling task.
         */
        public static final int SCHEDULING = 1;

        /**
         * Private constructor, so this cannot be instantiated.
         */
        private Type() { }
    }

    private String name;
    private String id;
    private boolean isCompleted;
    /**
     * Holds a Type code. A task built with the default constructor and never parsed keeps 0, which
     * matches no Type constant.
     */
    private int type;
    private String ticketId;

    /**
     * Default constructor.
     */
    public MessageTask() { }

    /**
     * Parcelable constructor.
     *
     * @param in The parcel from which to retrieve the object's data.
     */
    public MessageTask(Parcel in)
    {
        // isCompleted travels as a one-element boolean array, so this array must be exactly one
        // long to match what writeToParcel wrote, or reading fails.
        boolean[] bitField = new boolean[1];

        /* Read the fields from the parcel. */
        this.name = in.readString();
        this.id = in.readString();
        this.type = in.readInt();
        in.readBooleanArray(bitField);
        this.isCompleted = bitField[0];
        this.ticketId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeBooleanArray(new boolean[]{this.isCompleted});
        dest.writeString(this.ticketId);
    }

    @Override
    public void parse(XmlPullParser parser, String tagWeAreLookingFor)
            throws XmlPullParserException, IOException
    {
        // Starts after the current start tag. Recognised child elements are read through their
        // text, and other start tags set nothing.
        int event = parser.next();

        while (WPXML.checkParseLoop(parser, event, tagWeAreLookingFor))
        {
            if (event == XmlPullParser.START_TAG)
            {
                String objName = WPXML.getElementNameWithoutNamespace(parser);

                if (objName.equalsIgnoreCase("Name"))
                {
                    // nextText leaves the parser on this element's end tag, so the next() at the
                    // bottom of the loop moves past it.
                    this.setName(parser.nextText());
                }
                else if (objName.equalsIgnoreCase("ObjectID"))
                {
                    this.setId(parser.nextText());
                }
                else if (objName.equalsIgnoreCase("IsCompleted"))
                {
                    // Only the text "true", in any letter case, gives true. Anything else,
                    // including empty text, gives false.
                    this.setIsCompleted(Boolean.valueOf(parser.nextText()));
                }
                else if (objName.equalsIgnoreCase("Type"))
                {
                    try
                    {
                        // parseInt accepts only an optional sign and decimal digits, so
                        // surrounding whitespace also makes it throw.
                        this.setType(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        // An unparseable type leaves the current type unchanged.
                    }
                }
                else if (objName.equalsIgnoreCase("TicketId"))
                {
                    this.setTicketId(parser.nextText());
                }
            }

            event = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Gets the task ID.
     *
     * @return The task ID.
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * Gets whether the task is completed.
     *
     * @return True if the task is completed, else false.
     */
    public boolean getIsCompleted()
    {
        return this.isCompleted;
    }

    /**
     * Gets the task name.
     *
     * @return The task name.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Gets the ticket ID.
     *
     * @return The ticket ID.
     */
    public String getTicketId()
    {
        return this.ticketId;
    }

    /**
     * Gets the task type.
     *
     * @return The task type.
     */
    public int getType()
    {
        return this.type;
    }

    /**
     * Sets the task ID.
     *
     * @param id The new task ID.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Sets whether the task is completed.
     *
     * @param isCompleted True if the task is completed, else false.
     */
    public void setIsCompleted(boolean isCompleted)
    {
        this.isCompleted = isCompleted;
    }

    /**
     * Sets the task name.
     *
     * @param name The new task name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Set the ticket ID from the XML.
     *
     * @param ticketId The ticket ID of the task.
     */
    private void setTicketId(String ticketId)
    {
        this.ticketId = ticketId;
    }

    /**
     * Sets the task type.
     *
     * @param type The task type.
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * Android finds the unparcelling factory through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<MessageTask> CREATOR = new Parcelable.Creator<MessageTask>() {
        public MessageTask createFromParcel(Parcel in) {
            return new MessageTask(in);
        }

        public MessageTask[] newArray(int size) {
            return new MessageTask[size];
        }
    };
}
