/*
 * Holds a set of linked appointments with their cancel reasons and two cancellation flags, filled
 * either from XML by parse or from a Parcel. parse walks the child elements of the given root and
 * hands the "Appointments" and "CancelReasons" subtrees to WPXML list parsing. writeToParcel and
 * the Parcel constructor must keep the same order: boolean array, then the appointments bundle,
 * then the cancel-reasons bundle.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkedAppointments implements WPParcelable
{
    //region Fields

    private WPParcelableList<CancelReason> cancelReasons;
    private WPParcelableList<Appointment> linkedAppointments;
    private boolean allowComments;
    private boolean cancelReasonRequired;

    //endregion

    //region Constructors
    public LinkedAppointments()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other
     * misreads the data.
     */
    public LinkedAppointments(Parcel in)
    {
        // Holds allowComments and cancelReasonRequired, in the order written by writeToParcel
        boolean[] booleanValues = new boolean[2];
        in.readBooleanArray(booleanValues);
        setAllowComments(booleanValues[0]);
        setCancelReasonRequired(booleanValues[1]);
        setLinkedAppointmets(new WPParcelableList<Appointment>(in.readBundle()));
        setCancelReasons(new WPParcelableList<CancelReason>(in.readBundle()));
    }

    //endregion

    /**
     * Parses Linked Appointment XML
     */

    @Override
    public void parse(XmlPullParser parser, String rootElementName) throws XmlPullParserException, IOException
    {
        // Starts at the event after the current one and continues while WPXML.checkParseLoop
        // allows it for the given root element name.
        int eventType = parser.next();
        while(WPXML.checkParseLoop(parser,eventType,rootElementName))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Tags are matched without their namespace and ignoring case, so "allowcomments"
                // also matches.
                String tag = WPXML.getElementNameWithoutNamespace(parser);

                if (tag.equalsIgnoreCase("AllowComments"))
                {
                    // Boolean.parseBoolean gives true only for "true" in any case; any other text,
                    // including empty text, gives false.
                    setAllowComments(Boolean.parseBoolean(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("Appointments"))
                {
                    // Each "Appointment" element inside "Appointments" becomes one Appointment.
                    linkedAppointments = WPXML.parseParcelableList(parser, "Appointment", "Appointments", Appointment.class);
                }
                else if (tag.equalsIgnoreCase("CancelReasonRequired"))
                {
                    setCancelReasonRequired(Boolean.parseBoolean(parser.nextText()));
                }
                else if (tag.equalsIgnoreCase("CancelReasons"))
                {
                    // Cancel reasons are read from "WPObject" elements inside "CancelReasons".
                    cancelReasons = WPXML.parseParcelableList(parser, "WPObject", "CancelReasons", CancelReason.class);
                }
            }
            // Tags that match none of the names are skipped by moving to the next event.
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Both flags go in one two-element array: index 0 holds allowComments and index 1 holds
        // cancelReasonRequired.
        dest.writeBooleanArray(new boolean[]{allowComments, cancelReasonRequired});
        dest.writeBundle(linkedAppointments.toBundle());
        dest.writeBundle(cancelReasons.toBundle());
    }

    //region Parcelable Creator

    public static final Parcelable.Creator<LinkedAppointments> CREATOR = new Parcelable.Creator<LinkedAppointments>()
    {
        @Override
        public LinkedAppointments createFromParcel(Parcel in)
        {
            // Delegates to the Parcel constructor, which reads in writeToParcel order.
            return new LinkedAppointments(in);
        }

        @Override
        public LinkedAppointments[] newArray(int size)
        {
            return new LinkedAppointments[size];
        }
    };

    //endregion

    //region Methods

    public boolean allowComments() {return allowComments;}

    /**
     * Null until parse meets "CancelReasons" or the Parcel constructor sets it.
     */
    public WPList<CancelReason> getCancelReasons() { return cancelReasons; }


    /**
     * Null until parse meets "Appointments" or the Parcel constructor sets it.
     */
    public WPList<Appointment> getLinkedAppointments() {return linkedAppointments;}

    public boolean isCancelReasonRequired()
    {
        return cancelReasonRequired;
    }

    public void setAllowComments(boolean allowComments)
    {
        this.allowComments = allowComments;
    }

    public void setCancelReasonRequired(boolean cancelReasonRequired)
    {
            this.cancelReasonRequired = cancelReasonRequired;
    }

    public void setCancelReasons(WPParcelableList<CancelReason> cancelReasons)
    {
        this.cancelReasons = cancelReasons;
    }

    public void setLinkedAppointmets(WPParcelableList<Appointment> linkedAppointmets)
    {
        this.linkedAppointments = linkedAppointmets;
    }
    //endregion
}
