/*
 * Holds a named group of flowsheet row ids, filled either from XML by parse or from a Parcel. The
 * parcel constructor and writeToParcel read and write the same three fields in the same order.
 * isNaked picks out the group whose id equals the reserved value "-1".
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRowGroup implements WPParcelable {
    public static final Parcelable.Creator<FlowsheetRowGroup> CREATOR = new Parcelable.Creator<FlowsheetRowGroup>() {
        @Override
        public FlowsheetRowGroup createFromParcel(Parcel parcel) {
            return new FlowsheetRowGroup(parcel);
        }

        @Override
        public FlowsheetRowGroup[] newArray(int size) {
            return new FlowsheetRowGroup[size];
        }
    };

    /**
     * Reserved group id that isNaked compares against.
     */
    private static final String NAKED_GROUP_ID = "-1";

    private String _id;
    private String _name;
    /**
     * Final list whose contents are filled by parse or by the parcel constructor and replaced by
     * setRowIds; the list object itself never changes.
     */
    private final List<String> _rowIds = new ArrayList<>();

    /**
     * Constructor
     *
     * @param parcel The parcel to read data from.
     */
    public FlowsheetRowGroup(Parcel parcel) {
        // Read order must match writeToParcel: id, name, then row ids.
        _id = parcel.readString();
        _name = parcel.readString();
        parcel.readStringList(_rowIds);
    }

    public FlowsheetRowGroup() {
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        int eventType;
        do {
            // Events are read one by one until WPXML.checkParseLoop returns false for the parent
            // tag.
            eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                // Element names are lowercased after the namespace is removed, so "RowIDs" and
                // "rowIds" both reach the "rowids" case; tags that match no case are skipped.
                switch (WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser))) {
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "rowids":
                        // _rowIds is handed to WPXML.parseStringArray to be filled from this
                        // element.
                        WPXML.parseStringArray(parser, eventType, _rowIds, "RowIDs");
                        break;
                }
            }
        } while (WPXML.checkParseLoop(parser, eventType, parentTag));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the parcel constructor; changing one side without the other
        // breaks unparceling.
        parcel.writeString(_id);
        parcel.writeString(_name);
        parcel.writeStringList(_rowIds);
    }

    boolean isNaked() {
        // Compares the id with "-1"; a group with id "-1" is naked and any other id is not.
        return getId().equals(NAKED_GROUP_ID);
    }

    String getId() {
        return _id;
    }

    String getName() {
        return _name;
    }

    List<String> getRowIds() {
        return _rowIds;
    }

    private void setRowIds(@NonNull List<String> rowIds) {
        _rowIds.clear();
        _rowIds.addAll(rowIds);
    }

    void setId(@NonNull String id) {
        _id = id;
    }

    void setName(String name) {
        _name = name;
    }
}
