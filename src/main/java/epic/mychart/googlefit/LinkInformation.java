package epic.mychart.googlefit;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains information regarding the link of Mobile Android Devices to the Google Fit form of linking.
 */
public class LinkInformation implements WPParcelable
{
    /**
     * The creator to create the object from a parcel.
     */
    public static final Parcelable.Creator<LinkInformation> CREATOR = new Parcelable.Creator<LinkInformation>() {
        @Override
        public LinkInformation createFromParcel(Parcel source)
        {
            return new LinkInformation(source);
        }

        @Override
        public LinkInformation[] newArray(int size)
        {
            return new LinkInformation[size];
        }
    };

    //Whether a device is currently linked.
    private boolean _deviceLinked;

    //Whether the patient is currently linked.
    private boolean _patientLinked;

    /**
     * Initializes a new instance of the LinkInformation class.
     */
    public LinkInformation()
    {
    }

    /**
     * Initializes a new instance using the associated parcel.
     */
    public LinkInformation(Parcel source)
    {
        // Both flags travel as one two-element boolean array; Android's readBooleanArray throws if
        // the written length differs, so this size must match writeToParcel.
        boolean[] array = new boolean[2];
        source.readBooleanArray(array);
        // Index 0 is the device flag and index 1 the patient flag, the same order writeToParcel
        // uses.
        _deviceLinked = array[0];
        _patientLinked = array[1];
    }

    /**
     * Always returns 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flattens this object into a parcel.
     * @param parcel The parcel to be written to.
     * @param flags Can be 0 or PARCEABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Keep this element order in step with the Parcel constructor, which reads index 0 as
        // device and index 1 as patient.
        parcel.writeBooleanArray(new boolean[] { _deviceLinked, _patientLinked });
    }

    /**
     * Fills this object with data from xml.
     * @param parser The parser to use data from.
     * @param startTag The tag to stop parsing at.
     * @throws XmlPullParserException Thrown when an error occurs in parsing.
     * @throws IOException Thrown when an I/O error occurs.
     */
    @Override
    public void parse(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException
    {
        //Loop through the entire xml.
        int eventType;

        // A do-while so at least one event is read; WPXML.checkParseLoop with startTag decides
        // when the loop ends.
        do{
            //Get the next component in the parser to scan.
            eventType = parser.next();

            //Parse what needs to be parsed.
            switch(eventType){

                //The case for the start of a tag.
                case XmlPullParser.START_TAG:

                    //Get the node's name.
                    String name = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));

                    //Switch the name to set the data appropriately.
                    switch(name){
                        // Names are compared after lowercasing and dropping the namespace, so the
                        // case labels must stay lowercase. Boolean.parseBoolean gives true only
                        // for "true" in any case; empty or other text gives false.
                        case "isdevicelinked":
                            _deviceLinked = Boolean.parseBoolean(parser.nextText());
                            break;
                        case "ispatientlinked":
                            _patientLinked = Boolean.parseBoolean(parser.nextText());
                            break;
                    }

                    // Other event types and unknown elements are skipped, so fields they would set
                    // keep their prior values.
                    break;
            }
        } while(WPXML.checkParseLoop(parser, eventType, startTag));
    }

    /**
     * Whether the associated device is linked.
     * @return True if it is linked, false otherwise.
     */
    public boolean isDeviceLinked()
    {
        return _deviceLinked;
    }

    /**
     * Whether the patient is linked.
     * @return True if it is linked, false otherwise.
     */
    public boolean isPatientLinked()
    {
        return _patientLinked;
    }

    /**
     * Sets whether the associated device is linked.
     * @param linked Whether the associated device is linked.
     */
    public void setDeviceLinked(boolean linked)
    {
        _deviceLinked = linked;
    }

    /**
     * Sets whether the patient is linked.
     * @param linked Whether the patient is linked.
     */
    public void setPatientLinked(boolean linked)
    {
        _patientLinked = linked;
    }
}
