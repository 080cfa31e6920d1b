/*
 * Holds one surgical case, filled either from XML by parse or from an Android Parcel, and writable
 * back to a Parcel. The fields are an identifier, name, date, time fields, instructions,
 * procedures and questionnaires. parse walks the element stream, storing each recognized child's
 * text and handing the two list elements to WPXML.parseList. getDateAndTime joins the date and
 * time into a Date the first time it is asked and caches it. writeToParcel flattens that Date to a
 * string and the Parcel constructor rebuilds it, so writing and reading must keep the same field
 * order and the same format choice.
 */
package epic.mychart.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SurgicalCase implements WPParcelable
{
    private String _csn = "";
    private String _name = "";
    /**
     * Date part as text; getDateAndTime combines it with _surgeryTime, and it is never written to
     * a Parcel, so a parcelled copy relies on _dateAndTime being restored directly.
     */
    private String _dateISO = "";
    private String _patientInstructions = "";
    private String _plainPatientInstructions = "";
    private List<SurgicalProcedure> _procedures = new ArrayList<>();
    private List<Questionnaire> _questionnaires = new ArrayList<>();
    private String _surgeryTime = "";
    private String _timeOfDay = "";
    /**
     * Cache for getDateAndTime: null until first computed, or set straight from the parcel by the
     * Parcel constructor.
     */
    private Date _dateAndTime;

    // region WPParcelable

    public void parse(XmlPullParser xpp, String namespace) throws XmlPullParserException, IOException
    {
        // Reads the first event after the parser's current position; each loop pass inspects one
        // event and then advances.
        int eventType  = xpp.next();

        while (WPXML.checkParseLoop(xpp, eventType, namespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // Lowercasing with Locale.US makes tag matching case-insensitive and independent
                // of the device locale, so the case labels below must stay lowercase.
                String tagName = WPXML.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                switch (tagName)
                {
                    case "csn":
                        _csn = xpp.nextText();
                        break;
                    case "name":
                        _name = xpp.nextText();
                        break;
                    case "dateiso":
                        _dateISO = xpp.nextText();
                        break;
                    case "timeofday":
                        _timeOfDay = xpp.nextText();
                        break;
                    case "surgerytime":
                        _surgeryTime = xpp.nextText();
                        break;
                    case "patientinstructions":
                        _patientInstructions = xpp.nextText();
                        break;
                    case "plainpatientinstructions":
                        _plainPatientInstructions = xpp.nextText();
                        break;
                    case "procedures":
                        // Assigns a whole new list rather than appending, so a second Procedures
                        // element would replace the items of the first.
                        _procedures = WPXML.parseList(xpp, "Procedure", "Procedures", SurgicalProcedure.class).getObjectList();
                        break;
                    case "questionnaires":
                        _questionnaires = WPXML.parseList(xpp, "Questionnaire", "Questionnaires", Questionnaire.class).getObjectList();
                        break;
                    default:
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_csn);
        dest.writeString(_name);
        dest.writeString(_surgeryTime);
        dest.writeString(_timeOfDay);

        // _surgeryTime is written before this date string, so the reader can apply the same blank
        // test and pick the matching format before it reads the date; the two branches here and in
        // the constructor must change together.
        if (!WPString.isNullOrWhiteSpace(_surgeryTime))
        {
            dest.writeString(WPDate.DateToString(null, getDateAndTime(), WPDate.DateFormatType.SERVER_WITH_TIMEZONE));
        }
        else
        {
            dest.writeString(WPDate.DateToString(null, getDateAndTime(), WPDate.DateFormatType.SERVER_DATE));
        }

        dest.writeString(_patientInstructions);
        dest.writeString(_plainPatientInstructions);
        dest.writeTypedList(_procedures);
        dest.writeTypedList(_questionnaires);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * CREATOR
     */
    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>() {
        public SurgicalCase createFromParcel(Parcel in) {
            return new SurgicalCase(in);
        }

        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };

    // endregion

    public SurgicalCase()
    {

    }

    /**
     * Constructor creating an object from a parcel.
     * @param in A parcel containing the data of a previously constructed object.
     */
    public SurgicalCase(Parcel in)
    {
        // Fields are read in exactly the order writeToParcel writes them; _dateISO keeps its ""
        // default.
        _csn = in.readString();
        _name = in.readString();
        _surgeryTime = in.readString();
        _timeOfDay = in.readString();

        // Same blank-time test as writeToParcel, using the surgery time already read above.
        if (!WPString.isNullOrWhiteSpace(_surgeryTime))
        {
            _dateAndTime = WPDate.StringToDate(in.readString(), WPDate.DateFormatType.SERVER_WITH_TIMEZONE);
        }
        else
        {
            _dateAndTime = WPDate.StringToDate(in.readString(), WPDate.DateFormatType.SERVER_DATE);
        }

        _patientInstructions = in.readString();
        _plainPatientInstructions = in.readString();

        // readTypedList adds into the lists the field initializers already created.
        in.readTypedList(_procedures, SurgicalProcedure.CREATOR);
        in.readTypedList(_questionnaires, Questionnaire.CREATOR);

    }

    // region Getters

    public String getCsn()
    {
        return _csn;
    }

    public String getName()
    {
        return _name;
    }

    public String getPatientInstructions()
    {
        return _patientInstructions;
    }

    public String getPlainPatientInstructions()
    {
        return _plainPatientInstructions;
    }

    public List<SurgicalProcedure> getProcedures()
    {
        return _procedures;
    }

    public List<Questionnaire> getQuestionnaires()
    {
        return _questionnaires;
    }

    public String getSurgeryTime() { return _surgeryTime; }

    public String getTimeOfDay() { return _timeOfDay; }

    /**
     * Returns the same value as getSurgeryTime.
     */
    public String getTime()
    {
        return _surgeryTime;
    }

    public Date getDateAndTime()
    {
        // Computed only while the cache is empty; later calls return the stored Date even if
        // fields changed since.
        if (_dateAndTime == null)
        {
            String date;
            WPDate.DateFormatType format;

            // A blank time means only the date is parsed, with SERVER_DATE. Otherwise the two are
            // joined with a T, so a date D and a time "hh:mm" give "DThh:mm", parsed with
            // SERVER_WITH_TIMEZONE.
            if (WPString.isNullOrWhiteSpace(_surgeryTime))
            {
                date = _dateISO;
                format = WPDate.DateFormatType.SERVER_DATE;
            }
            else
            {
                String dateTimeSeparator = "T";
                date = _dateISO + dateTimeSeparator + _surgeryTime;
                format = WPDate.DateFormatType.SERVER_WITH_TIMEZONE;
            }

            // Every space is removed, anywhere in the date or the time, before the string is
            // parsed.
            String cleanDate = date.replace(" ", "");
            _dateAndTime = WPDate.StringToDate(cleanDate, format);
        }

        return _dateAndTime;
    }

    // endregion
}
