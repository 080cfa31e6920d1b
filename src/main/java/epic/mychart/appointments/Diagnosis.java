/*
 * Holds a diagnosis name and ID, filled from child tags by parse or rebuilt from a Parcel in the
 * same order writeToParcel uses. toString returns the name, so the object prints as its name.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data class that represents a diagnosis
 */
public class Diagnosis implements WPParcelable {

    private String name;
    private String id;

    // <editor-fold desc="Constructors">
    public Diagnosis() {}

    /**
     * Used to regenerate a Diagnosis Parcelable object.
     * @param source Parcel used to construct the object
     */
    public Diagnosis(Parcel source) {
        // Order must match writeToParcel: name first, then id. Either may be null.
        name = source.readString();
        id = source.readString();
    }

    /**
     * Android looks up this static field to recreate Diagnosis objects from a Parcel.
     */
    public static Parcelable.Creator<Diagnosis> CREATOR = new Parcelable.Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel in) {
            return new Diagnosis(in);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String initialTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (WPXML.checkParseLoop(parser, eventType, initialTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = WPXML.getElementNameWithoutNamespace(parser);

                // Tag names match regardless of letter case, so "NAME" or "name" both set the
                // name. The ObjectID element supplies id, and other tags are passed over.
                if (tagName.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                } else if (tagName.equalsIgnoreCase("ObjectID")) {
                    setId(parser.nextText());
                }
            }

            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
    }
    // </editor-fold>

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns null when no name was parsed or set.
        return name;
    }
}
