/*
 * Holds an ID and a name that Offer keeps as its responding user. parse matches the ID and Name
 * child elements without regard to case and ignores all other elements. writeToParcel writes ID
 * and then name, and the parcel constructor reads them back in that same order.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RespondingMyChartUser implements WPParcelable {

     private String ID;
     
     public String getID() {
          return this.ID;
     }
     
     public void setID(String ID) {
          this.ID = ID;
     }
     
     private String name;
     
     public String getName() {
          return this.name;
     }
     
     public void setName(String name) {
          this.name = name;
     }

     public static final Parcelable.Creator<RespondingMyChartUser> CREATOR = new Parcelable.Creator<RespondingMyChartUser>() {
          @Override
          public RespondingMyChartUser createFromParcel(Parcel parcel) {
               return new RespondingMyChartUser(parcel);
          }

          @Override
          public RespondingMyChartUser[] newArray(int size) {
               return new RespondingMyChartUser[size];
          }
     };

     public RespondingMyChartUser() {
     }

     public RespondingMyChartUser(Parcel parcel) {
          // Runs the empty constructor before reading, so any setup added there also applies to
          // users rebuilt from a parcel.
          this();

          // ID is read before name, matching writeToParcel; changing the order on only one side
          // would swap the two strings.
          this.ID = parcel.readString();
          this.name = parcel.readString();
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
          dest.writeString(this.ID);
          dest.writeString(this.name);
     }

     @Override
     public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
          // Move past tags that are not children
          int tag = parser.next();

          // Elements that match neither name are passed over one event at a time. A later element
          // with the same name overwrites the value read earlier.
          while (WPXML.checkParseLoop(parser, tag, endTag)) {
               if (tag == XmlPullParser.START_TAG) {
                    // depending on the tagname, parse differently
                    String name = WPXML.getElementNameWithoutNamespace(parser);
                    if (name.equalsIgnoreCase("ID")) {
                         this.setID(parser.nextText());
                    } else if (name.equalsIgnoreCase("Name")) {
                         this.setName(parser.nextText());
                    }
               }
               tag = parser.next();
          }
     }

     @Override
     public int describeContents() {
          return 0;
     }
}
