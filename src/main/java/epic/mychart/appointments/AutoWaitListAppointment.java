/*
 * Holds one auto wait list appointment that is built from XML and carried between Android
 * components in a Parcel. parse fills the fields from the child elements of the tag it is pointed
 * at. The Parcel constructor reads the fields back in the exact order writeToParcel writes them:
 * CSN, time in milliseconds, visit type, providers, then the parsed time zone ID. getTimeZone
 * prefers the first provider's department time zone and falls back to the zone taken from the ISO
 * 8601 DateTime text.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.WPProvider;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Represents an auto wait list appointment. Contains just the handful of fields parsed for it. */
public class AutoWaitListAppointment implements WPParcelable {
  /**
   * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
   */
  public static final Parcelable.Creator<AutoWaitListAppointment> CREATOR = new Parcelable.Creator<AutoWaitListAppointment>() {
    @Override
    public AutoWaitListAppointment createFromParcel(Parcel in) {
      return new AutoWaitListAppointment(in);
    }

    @Override
    public AutoWaitListAppointment[] newArray(int size) {
      return new AutoWaitListAppointment[size];
    }
  };
  private String CSN;
  private WPCategory visitType;
  private Date dateTime;
  /**
   * Final and filled in place by parse and by the Parcel constructor, never replaced.
   */
  private final ArrayList<WPProvider> providers = new ArrayList<>();
  /**
   * Holds the last getTimeZone result. It is not written to the Parcel and is recomputed on every
   * call.
   */
  private TimeZone tz;
  /**
   * Zone read from the DateTime text, used when no provider department zone is available.
   */
  private TimeZone parsedTZ;

  @SuppressWarnings("unused")
  public AutoWaitListAppointment() {
  }

  public AutoWaitListAppointment(Parcel in) {
    this.CSN = in.readString();

    long readDate = in.readLong();
    // Only positive values restore a date. The -1 written for a null date, or any time at or
    // before the epoch, leaves dateTime null.
    if (readDate > 0) {
      this.dateTime = new Date(readDate);
    }
    this.visitType = in.readParcelable(WPCategory.class.getClassLoader());

    // reads the providers list
    in.readTypedList(this.providers, WPProvider.CREATOR);

    String parsedTZString = in.readString();
    // An empty string marks a missing zone, because writeToParcel writes "" when parsedTZ is null.
    if (!WPString.isNullOrEmpty(parsedTZString)){
      this.parsedTZ = TimeZone.getTimeZone(parsedTZString);
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(this.CSN);
    parcel.writeLong(this.dateTime == null? -1 : this.dateTime.getTime());
    parcel.writeParcelable(this.visitType, i);

    // writes the providers list
    parcel.writeTypedList(this.providers);

    // A null zone is written as the empty string, which the reader maps back to null.
    parcel.writeString(this.parsedTZ == null ? "" : this.parsedTZ.getID());
  }

  @Override
  public void parse(XmlPullParser parser, String parseTo) throws XmlPullParserException, IOException {
    int eventType = parser.next();

    // Keeps reading until WPXML.checkParseLoop reports the end for parseTo. Events that are not
    // start tags are skipped.
    while (WPXML.checkParseLoop(parser, eventType, parseTo)) {
      if (eventType != XmlPullParser.START_TAG) {
        eventType = parser.next();
        continue;
      }

      String name = WPXML.getElementNameWithoutNamespace(parser);
      // Names are compared without their namespace and ignoring case, so "csn" also matches. Other
      // tags are passed over.
      if (name.equalsIgnoreCase("CSN")) {
        setCSN(parser.nextText());
      } else if (name.equalsIgnoreCase("VisitType")) {
        visitType = new WPCategory();
        visitType.parse(parser, "VisitType");
      } else if (name.equalsIgnoreCase("Providers")) {
        // Parsed providers are appended to any already in the list.
        providers.addAll(WPXML.<WPProvider>parseList(parser, "Provider", "Providers", WPProvider.class).getObjectList());
      } else if (name.equalsIgnoreCase("DateTime"))  {
        // The same text is parsed twice: once for the instant and once for the time zone it names.
        String date = parser.nextText();
        setDateTime(WPDate.StringToDate(date, WPDate.DateFormatType.ISO_8601));
        parsedTZ = WPDate.parseTimeZoneFromISO8601String(date);
      }

      eventType = parser.next();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getCSN() { return CSN; }

  public String getVisitTypeName() {
    return visitType.getName();
  }

  public Date getDateTime() { return dateTime; }

  /**
   * Returns the first Provider if there is one.
   */
  public @Nullable WPProvider getProvider() {
    if (providers.size() > 0) {
      return providers.get(0);
    }
    return null;
  }

  /**
   * Returns the TimeZone of this AutoWaitListAppointment, using the department's time zone if available.
   */
  public TimeZone getTimeZone() {
    WPProvider provider = getProvider();
    tz = null;
    if (provider != null) {
      // A department zone wins over parsedTZ. A null department zone falls through to parsedTZ,
      // and the result is null when both are missing.
      tz = provider.getDepartment().getTimeZone();
    }
    if (tz == null)
    {
      tz = this.parsedTZ;
    }
    return tz;
  }

  public ArrayList<WPProvider> getProviders() {
    return providers;
  }

  private void setCSN(String CSN) {
    this.CSN = CSN;
  }

  private void setDateTime(Date newDate) {
    this.dateTime = newDate;
  }
}
