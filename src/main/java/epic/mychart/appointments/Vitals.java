/*
 * Holds one set of vital-sign readings as plain strings, each defaulting to empty, filled from XML
 * by parse or copied across a Parcel. parse matches child element names ignoring case and stores
 * each element's text through the setters. The Parcel constructor and writeToParcel move the seven
 * fields in one fixed order. hasData reports whether any measurement is present.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Vitals implements WPParcelable
{
    private String bloodPressure = "";
    private String height = "";
    private String pulse = "";
    private String respiration = "";
    private String temperature = "";
    private String temperatureSource = "";
    private String weight = "";

    // region WPParcelable

    public Vitals()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side alone would shift
     * values into the wrong fields.
     */
    public Vitals(Parcel in)
    {
        bloodPressure = in.readString();
        height = in.readString();
        pulse = in.readString();
        respiration = in.readString();
        temperature = in.readString();
        temperatureSource = in.readString();
        weight = in.readString();
    }

    /**
     * The order here is the parcel layout the Parcel constructor depends on.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(bloodPressure);
        out.writeString(height);
        out.writeString(pulse);
        out.writeString(respiration);
        out.writeString(temperature);
        out.writeString(temperatureSource);
        out.writeString(weight);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<Vitals> CREATOR
            = new Parcelable.Creator<Vitals>() {
        public Vitals createFromParcel(Parcel in) {
            return new Vitals(in);
        }

        public Vitals[] newArray(int size) {
            return new Vitals[size];
        }
    };

    // endregion

    // region Getters
    public String getBloodPressure() {
        return bloodPressure;
    }

    public String getHeight() {
        return height;
    }

    public String getPulse() {
        return pulse;
    }

    public String getRespiration() {
        return respiration;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTemperatureSource() {
        return temperatureSource;
    }

    public String getWeight() {
        return weight;
    }

    // endregion

    // region Setters
    public void setBloodPressure(String bloodPressure) {
        this.bloodPressure = bloodPressure;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public void setRespiration(String respiration) {
        this.respiration = respiration;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureSource(String temperatureSource) {
        this.temperatureSource = temperatureSource;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    // endregion

    public boolean hasData()
    {
        // Checks six of the seven fields: a record with only temperatureSource set counts as
        // having no data, and an empty string counts as absent. Calls length() on each field, so
        // each must be non-null.
        return this.bloodPressure.length() > 0 || this.height.length() > 0 || this.pulse.length() > 0 || this.respiration.length() > 0 || this.temperature.length() > 0 || this.weight.length() > 0;
    }

    @Override
    public void parse(XmlPullParser xpp, String namespace) throws XmlPullParserException, IOException
    {
        // Reads the first event after the parser's current position; each loop pass inspects one
        // event and then advances.
        int eventType  = xpp.next();

        while (WPXML.checkParseLoop(xpp, eventType, namespace))
        {

            if(eventType == XmlPullParser.START_TAG)
            {
                // Compared without the namespace prefix and ignoring case; unmatched elements are
                // skipped, and a repeated element overwrites the earlier value.
                String rawName = WPXML.getElementNameWithoutNamespace(xpp);

                // ----- Specific Fields -----
                // Vitals
                if(rawName.equalsIgnoreCase("BloodPressure"))
                {
                    this.setBloodPressure(xpp.nextText());
                }
                else if(rawName.equalsIgnoreCase("Height"))
                {
                    this.setHeight(xpp.nextText());
                }
                else if(rawName.equalsIgnoreCase("Pulse"))
                {
                    this.setPulse(xpp.nextText());
                }
                else if(rawName.equalsIgnoreCase("Resp"))
                {
                    // The respiration reading arrives in an element named Resp.
                    this.setRespiration(xpp.nextText());
                }
                else if(rawName.equalsIgnoreCase("Temperature"))
                {
                    this.setTemperature(xpp.nextText());
                }
                else if(rawName.equalsIgnoreCase("TemperatureSource"))
                {
                    this.setTemperatureSource(xpp.nextText());
                }
                else if(rawName.equalsIgnoreCase("Weight"))
                {
                    this.setWeight(xpp.nextText());
                }
            }

            // nextText leaves the parser on the end tag of the element just read, so this call
            // moves past that end tag.
            eventType = xpp.next();
        }
    }
}
