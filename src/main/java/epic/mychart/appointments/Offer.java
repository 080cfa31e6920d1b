/*
 * Holds one wait-list appointment offer. parse fills it from an XML element, the parcel
 * constructor and writeToParcel carry it between Android components, and compareTo orders offers
 * for display. equals and hashCode use the pair of offer id and wait-list CSN. That CSN comes from
 * the attached WaitListEntry once setParent has been called, and otherwise from the value restored
 * out of a parcel. The parcel holds id, offered appointment, the two instants, status, responding
 * user and CSN in one fixed order. The parent and both pending flags are not written, so a
 * restored offer has them null and false.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Offer implements WPParcelable, Comparable<Offer> {

     private String id;
     public String getId() { return this.id; }

     private AutoWaitListAppointment offeredAppointment;
     public AutoWaitListAppointment getOfferedAppointment() { return this.offeredAppointment; }

     private Date sentInstantUTC;
     public Date getSentInstantUTC() { return this.sentInstantUTC; }

     private Date expirationInstantUTC;
     public Date getExpirationInstantUTC() { return this.expirationInstantUTC; }

     /**
      * Starts as Error, so an offer whose XML has no status element, or whose parcel holds -1,
      * still reports a status.
      */
     private OfferStatus status = OfferStatus.Error;
     public OfferStatus getStatus() { return this.status; }
     public void setStatus(OfferStatus status) { this.status = status; }

     private RespondingMyChartUser respondingUser;
     public RespondingMyChartUser getRespondingUser() { return this.respondingUser; }

     private WaitListEntry parent;
     public WaitListEntry getParent() { return this.parent; }
     private String waitListCSN;
     /**
      * Uses the live parent's CSN when a parent is set; waitListCSN is read only when parent is
      * null, as on an offer rebuilt from a parcel.
      */
     public String getWaitListCSN() { return this.parent != null ? this.parent.getCSN() : this.waitListCSN; }

     /**
      * Both pending flags change only through their setters and are not parceled.
      */
     private boolean isPending;
     public boolean isPending() { return this.isPending; }
     public void setIsPending(boolean pending) { this.isPending = pending; }

     private boolean isRequestPending;
     public boolean isRequestPending() { return this.isRequestPending; }
     public void setIsRequestPending(boolean pending) { this.isRequestPending = pending; }

     public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
          @Override
          public Offer createFromParcel(Parcel parcel)
          {
               return new Offer(parcel);
          }

          @Override
          public Offer[] newArray(int size)
          {
               return new Offer[size];
          }
     };

     /**
      * Values returned by compareTo and compareDates; negative sorts this offer before the other,
      * so ABOVE means earlier in the list.
      */
     private static final int THIS_BELOW_THAT = 1;
     private static final int THIS_ABOVE_THAT = -1;
     private static final int THIS_EQUALS_THAT = 0;

     public Offer() {
     }
     public Offer(Parcel parcel) {
          this.id = parcel.readString();
          this.offeredAppointment = parcel.readParcelable(AutoWaitListAppointment.class.getClassLoader());

          // writeToParcel stores -1 for a null instant, so only a positive value becomes a Date
          // again; a stored time of 0 or less also comes back null.
          long sentDateRe = parcel.readLong();
          if (sentDateRe > 0) {
               this.sentInstantUTC = new Date(sentDateRe);
          }

          long expDateRe = parcel.readLong();
          if (expDateRe > 0) {
               this.expirationInstantUTC = new Date(expDateRe);
          }

          // Error is written as -1, which fails this check and leaves the field at its Error
          // default; any other value goes through OfferStatus.valueOf(int), so 3 becomes Expired.
          int statusRe = parcel.readInt();
          if (statusRe >= 0) {
               this.status = OfferStatus.valueOf(statusRe);
          }

          this.respondingUser = parcel.readParcelable(RespondingMyChartUser.class.getClassLoader());

          this.waitListCSN = parcel.readString();
     }

     @Override
     public int describeContents() {
          return 0;
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
          // The write order here must match the read order in the parcel constructor, field for
          // field.
          dest.writeString(this.id);
          dest.writeParcelable(this.offeredAppointment, flags);
          dest.writeLong(this.sentInstantUTC == null ? -1 : this.sentInstantUTC.getTime());
          dest.writeLong(this.expirationInstantUTC == null ? -1 : this.expirationInstantUTC.getTime());
          dest.writeInt(this.status == null ? -1 : this.status.getValue());
          dest.writeParcelable(this.respondingUser, flags);
          dest.writeString(this.waitListCSN);
     }

     @Override
     public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
     {
          // Move past tags that are not children
          int tag = parser.next();

          while (WPXML.checkParseLoop(parser, tag, endTag)) {
               if (tag == XmlPullParser.START_TAG) {
                    // we now have child tag called in parser
                    String tempName = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                    // Names are lowercased with Locale.US, so the case of the XML element does not
                    // matter and the device locale cannot change how letters such as i are
                    // lowercased.
                    if (tempName.equals("id")) {
                         this.id = parser.nextText();
                    } else if (tempName.equals("offeredappointment")) {
                         this.offeredAppointment = new AutoWaitListAppointment();
                         this.offeredAppointment.parse(parser, "OfferedAppointment");
                    } else if (tempName.equals("sentinstantutc")) {
                         this.sentInstantUTC = WPDate.StringToDate(parser.nextText(), WPDate.DateFormatType.ISO_8601);
                    } else if (tempName.equals("expirationinstantutc")) {
                         this.expirationInstantUTC = WPDate.StringToDate(parser.nextText(), WPDate.DateFormatType.ISO_8601);
                    } else if (tempName.equals("status")) {
                         try {
                              // Any exception, such as one from non-numeric text, maps to Error; a
                              // number outside 0 to 5 also yields Error through valueOf.
                              this.status = OfferStatus.valueOf(Integer.valueOf(parser.nextText()));
                         }
                         catch (Exception e) {
                              this.status = OfferStatus.Error;
                         }
                    } else if (tempName.equals("respondingmychartuser") && !WPXML.isNilObject(parser)) {
                         // Reached only when the element is not marked nil; a nil responder leaves
                         // respondingUser null.
                         this.respondingUser = new RespondingMyChartUser();
                         this.respondingUser.parse(parser, "RespondingMyChartUser");
                    }
               }
               // Runs after every branch, so a child whose text was just read still moves the
               // parser on to the next event.
               tag = parser.next();
          }
     }

     public void setParent(WaitListEntry parent) {
          this.parent = parent;
          // The CSN is copied so it survives parceling, which drops parent; a null parent throws
          // NullPointerException here.
          this.waitListCSN = parent.getCSN();
     }

     @Override
     public boolean equals(Object obj) {
          if (obj == this) {
               return true;
          } else if (!(obj instanceof Offer)) {
               return false;
          } else {
               Offer other = (Offer) obj;

               // The same offer id under two different wait lists counts as two offers. equals is
               // called on this offer's id and CSN, so both must be non-null.
               return (this.getId().equals(other.getId()) &&
                       this.getWaitListCSN().equals(other.getWaitListCSN()));
          }
     }

     @Override
     public int hashCode() {
          // Mixes the same two values that equals uses, so equal offers get equal hashes.
          int hash = 17;
          hash = 31 * hash + (this.getId().hashCode());
          hash = 31 * hash + (this.getWaitListCSN().hashCode());

          return hash;
     }

     @Override
     public int compareTo(Offer other) {
          int toReturn = 0;

          // Checked first, so equal offers give 0 before any status or date is read. A null other
          // fails equals and then sorts this offer above it.
          if (equals(other)) {
               toReturn = THIS_EQUALS_THAT;
          } else if (other == null) {
               toReturn = THIS_ABOVE_THAT;
          }
          else {
               OfferStatus thisStatus = this.getStatus();
               OfferStatus thatStatus = other.getStatus();

               // Active offers sort above all others
               if (thisStatus == OfferStatus.Active) {
                    // Example: this Active and other Expired gives -1, so this comes first. Both
                    // Active, or both non-Active, give 0 and fall through to the dates.
                    toReturn = thatStatus == OfferStatus.Active ? 0 : THIS_ABOVE_THAT;
               } else {
                    toReturn = thatStatus == OfferStatus.Active ? THIS_BELOW_THAT : 0;
               }

               // Status ties are broken by earlier expiration first, then by later sent instant
               // first, then by earlier appointment time first.
               if (toReturn == 0) {
                    // Check by expiration instant
                    toReturn = compareDates(this.getExpirationInstantUTC(), other.getExpirationInstantUTC(), true);
               }

               if (toReturn == 0) {
                    // Check by sent instant
                    toReturn = compareDates(this.getSentInstantUTC(), other.getSentInstantUTC(), false);
               }

               if (toReturn == 0) {
                    // Check by offered appointment date time
                    toReturn = compareDates(this.getOfferedAppointment().getDateTime(), other.getOfferedAppointment().getDateTime(), true);
               }
          }

          return toReturn;
     }

     /**
      * Returns -1, 0 or 1 in compareTo's sense. With earlierDatesFirst true, 1 Jan against 2 Jan
      * gives -1; with false it gives 1. A null date sorts below any present date in both modes,
      * and two nulls are equal.
      */
     private int compareDates(Date thisDate, Date otherDate, boolean earlierDatesFirst) {
          // If sorting earlier dates first, sort earlier date above a later one
          int earlierDayCompare = (earlierDatesFirst ? Offer.THIS_ABOVE_THAT : Offer.THIS_BELOW_THAT);

          // If sorting earlier dates last, then sort earlier date below a later one
          int laterFirstDayCompare = (earlierDatesFirst ? Offer.THIS_BELOW_THAT : Offer.THIS_ABOVE_THAT);
          int toReturn = Offer.THIS_EQUALS_THAT;

          if (thisDate == null) {
               // Missing dates always sort below present ones
               toReturn = otherDate == null ? Offer.THIS_EQUALS_THAT : Offer.THIS_BELOW_THAT;
          } else if (otherDate == null) {
               // Only this date is present, so it sorts above the missing one.
               toReturn = Offer.THIS_ABOVE_THAT;
          } else {
               // if thisDate is before otherDate? thisDate < otherDate
               // if thisDate is after otherDate? thisDate > otherDate
               // else they're the same date and time
               toReturn = (thisDate.before(otherDate) ? earlierDayCompare :
                       (thisDate.after(otherDate) ? laterFirstDayCompare :
                               Offer.THIS_EQUALS_THAT));
          }

          return toReturn;
     }

     /**
      * Each constant carries the integer that parse reads and writeToParcel writes.
      */
     public enum OfferStatus {
          Error(-1),
          Active(0),
          Accepted(1),
          Declined(2),
          Expired(3),
          Unavailable(4),
          Deleted(5);

          private final int value;

          OfferStatus(int value) {
               this.value = value;
          }

          /**
           * Overloads the built-in valueOf(String). Any code other than 0 to 5, including -1,
           * returns Error.
           */
          public static OfferStatus valueOf(int value) {
               switch(value) {
                    case 0:
                         return Active;
                    case 1:
                         return Accepted;
                    case 2:
                         return Declined;
                    case 3:
                         return Expired;
                    case 4:
                         return Unavailable;
                    case 5:
                         return Deleted;
                    default:
                         return Error;
               }
          }

          public int getValue() {
               return this.value;
          }
     }

}
