/*
 * Parses the single success flag of an auto wait list reply from XML and carries it between
 * Android components in a Parcel.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoWaitListResponse implements WPParcelable {
  public static final Parcelable.Creator<AutoWaitListResponse> CREATOR = new Parcelable.Creator<AutoWaitListResponse>() {
    @Override
    public AutoWaitListResponse createFromParcel(Parcel in) {
      return new AutoWaitListResponse(in);
    }

    @Override
    public AutoWaitListResponse[] newArray(int size) {
      return new AutoWaitListResponse[size];
    }
  };
  private boolean success;

  public AutoWaitListResponse() {
  }

  @Override
  public void parse(XmlPullParser parser, String parseTo) throws XmlPullParserException, IOException {
    int eventType = parser.next();

    // Other elements are stepped over until WPXML.checkParseLoop ends the loop for parseTo.
    while (WPXML.checkParseLoop(parser, eventType, parseTo)) {
      if (eventType == XmlPullParser.START_TAG) {

        String name = WPXML.getElementNameWithoutNamespace(parser);
        if (name.equalsIgnoreCase("Success")) {
          // Boolean.valueOf yields true only for "true" in any letter case. Any other text,
          // including empty text, sets false.
          this.setSuccess(Boolean.valueOf(parser.nextText()));
        }
      }

      eventType = parser.next();
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The flag travels as a one-element array, so the Parcel constructor must read an array of the
    // same length.
    parcel.writeBooleanArray(new boolean[] {success});
  }

  public AutoWaitListResponse(Parcel in) {
    boolean[] tempBool = new boolean[1];
    in.readBooleanArray(tempBool);
    this.success = tempBool[0];
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
