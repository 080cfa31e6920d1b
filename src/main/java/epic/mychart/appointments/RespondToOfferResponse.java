/*
 * Holds the reply to an offer response: the resulting appointment, whether a redirect is allowed,
 * the offer's new status and the outcome of the response itself. parse fills these from child
 * elements, writing into the Appointment that the no-argument constructor creates. The parcel
 * constructor and writeToParcel carry the values in the order appointment, redirect flag, offer
 * status, response status.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespondToOfferResponse implements WPParcelable {

    /**
     * Created up front, so parse fills an existing Appointment rather than replacing it.
     */
    private final Appointment appointment;

    /**
     * Null until parsed. writeToParcel writes a null as false in a boolean
     * array.
     */
    private Boolean canRedirect;
    private Offer.OfferStatus offerStatus;
    private OfferResponseStatus status;

    public Appointment getAppointment() {
        return this.appointment;
    }

    public Boolean getCanRedirect() {
        return this.canRedirect;
    }

    public Offer.OfferStatus getOfferStatus() {
        return this.offerStatus;
    }

    public OfferResponseStatus getStatus() {
        return this.status;
    }

    public static final Parcelable.Creator<RespondToOfferResponse> CREATOR = new Parcelable.Creator<RespondToOfferResponse>() {
        @Override
        public RespondToOfferResponse createFromParcel(Parcel parcel)
        {
            return new RespondToOfferResponse(parcel);
        }

        @Override
        public RespondToOfferResponse[] newArray(int size)
        {
            return new RespondToOfferResponse[size];
        }
    };

    public RespondToOfferResponse() {
        appointment = new Appointment();
    }

    public RespondToOfferResponse(Parcel parcel) {
        appointment = parcel.readParcelable(Appointment.class.getClassLoader());

        boolean[] canRedirectBool = new boolean[1];
        parcel.readBooleanArray(canRedirectBool);
        // A null canRedirect was written as false, so after a parcel round trip it reads false and
        // never null.
        canRedirect = canRedirectBool[0];

        // A null status was written as -1, which comes back as Offer.OfferStatus.Error here and as
        // OfferResponseStatus.Unknown on the next line.
        offerStatus = Offer.OfferStatus.valueOf(parcel.readInt());
        status = OfferResponseStatus.valueOf(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(appointment, flags);
        dest.writeBooleanArray(new boolean[] { canRedirect != null && canRedirect });
        dest.writeInt(offerStatus == null ? -1 : offerStatus.getValue());
        dest.writeInt(status == null ? -1 : status.getValue());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        // Start from the current event
        int tag = parser.getEventType();

        // If the parser already sits on a child start tag, that child is handled; Offer.parse
        // would skip it by advancing first.
        while (WPXML.checkParseLoop(parser, tag, endTag)) {
            if (tag == XmlPullParser.START_TAG) {
                // we now have child tag called in parser
                String tempName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                if (tempName.equals("appointment")) {
                    appointment.parse(parser, "Appointment");
                } else if (tempName.equals("canredirect")) {
                    // True only for the text true, in any case; other text gives false.
                    canRedirect = Boolean.valueOf(parser.nextText());
                } else if (tempName.equals("offerstatus")) {
                    // Only a NumberFormatException falls back to Error here; numbers outside 0 to
                    // 5 reach Error through valueOf.
                    try {
                        offerStatus = Offer.OfferStatus.valueOf(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException e) {
                        offerStatus = Offer.OfferStatus.Error;
                    }
                } else if (tempName.equals("status")) {
                    try {
                        // Non-numeric text gives Unknown, and so does any number other than 0, 1
                        // or 2.
                        status = OfferResponseStatus.valueOf(Integer.parseInt(parser.nextText()));
                    } catch (NumberFormatException e) {
                        status = OfferResponseStatus.Unknown;
                    }
                }
            }
            tag = parser.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public enum OfferResponseStatus {
        Unknown(-1),
        Failure(0),
        Success(1),
        Pending(2);

        private final int value;

        OfferResponseStatus(int value) {
            this.value = value;
        }

        /**
         * Package-private; any code not listed, -1 included, maps to Unknown.
         */
        static OfferResponseStatus valueOf(int value) {
            switch(value) {
                case 0:
                    return Failure;
                case 1:
                    return Success;
                case 2:
                    return Pending;
                default:
                    return Unknown;
            }
        }

        public int getValue() {
            return this.value;
        }
    }


}
