/*
 * Holds one flowsheet reading, a timed value that is numeric, free text or a custom-list choice
 * depending on its row value type, and moves it between server XML, Android Parcels and display
 * text. parse fills the fields through the setters, and writeToParcel and the Parcel constructor
 * carry the same thirteen fields in one fixed order. getReadingValue uses _rowValueType to pick
 * which stored value to format. The integer data type code drives the blood-pressure component
 * checks and the sign rule in isValidPerSign.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.GenericUtil;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Most setters are private, so parse is the main way values arrive; only data type, external
 * source, time taken, numeric value, origin source id and value type can be set from outside.
 */
public class FlowsheetReading implements WPParcelable
{
    /**
     * An empty CustomListOption is made up front so getCustomValue and getDisplayName have an
     * object to call into; _rowValueType stays null until parse or setRowValueType assigns it.
     */
    public FlowsheetReading()
    {
        // Create an empty custom list value
        _customListValue = new CustomListOption();
    }

    /**
     * Copies field by field through the getters, which return the stored objects, so the
     * CustomListOption and both Date instances are shared with r rather than duplicated.
     */
    public FlowsheetReading(final FlowsheetReading r)
    {
        _customListValue = r.getCustomListValue();
        _dataType = r.getDataType();
        _externalSource = r.getExternalSource();
        _instantTaken = r.getInstantTaken();
        _abnormal = r.isAbnormal();
        _editable = r.isEditable();
        _line = r.getLine();
        _numericValue = r.getNumericValue();
        _originalInstantTaken = r.getOriginalInstantTaken();
        _rowId = r.getRowId();
        _stringValue = r.getStringValue();
        _rowValueType = r.getRowValueType();
        _originDataSourceId = r.getOriginDataSourceId();
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing the order on one side only would
     * put every later value into the wrong field.
     */
    public FlowsheetReading(final Parcel in)
    {
        _customListValue = in.readParcelable(CustomListOption.class.getClassLoader());
        _dataType = in.readInt();
        // An int with no matching source, such as 9, comes back as UNKNOWN.
        _externalSource = FlowsheetReadingExternalSource.getExternalSource(in.readInt());
        _instantTaken = WPDate.longToDate(in.readLong());
        boolean[] booleans = new boolean[2];
        // The two flags travel as one two-element array, so this array's length must match the one
        // written.
        in.readBooleanArray(booleans);
        _abnormal = booleans[0];
        _editable = booleans[1];
        _line = in.readInt();
        _numericValue = in.readDouble();
        _originalInstantTaken = WPDate.longToDate(in.readLong());
        _rowId = in.readString();
        _stringValue = in.readString();
        _rowValueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        _originDataSourceId = in.readString();
    }

    /**
     * Parses the flowsheetreading
     *
     * @param parser Parser to parse through
     * @param baseParseTag The previous node
     */
    @Override
    public void parse(final XmlPullParser parser, String baseParseTag) throws XmlPullParserException, IOException
    {
        int eventType;
        String currentTag;

        do
        {
            // Advances one event at a time; only START_TAG events are examined, and text and end
            // events just move the loop on.
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                // Matching ignores case and any namespace prefix, so an element named
                // ns:InstantTaken is handled by the instanttaken case; unrecognised names fall
                // through the switch without effect.
                currentTag = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));
                switch (currentTag)
                {
                    case "instanttaken":
                        String date = parser.nextText();
                        // Blank date text leaves the current value in place, which is null on a
                        // new reading.
                        if (!WPString.isNullOrWhiteSpace(date))
                        {
                            setInstantTaken(WPDate.StringToDate(date));
                        }
                        break;
                    case "originalinstanttaken":
                        String originalDate = parser.nextText();
                        if (!WPString.isNullOrWhiteSpace(originalDate))
                        {
                            setOriginalInstantTaken(WPDate.StringToDate(originalDate));
                        }
                        break;
                    case "externalsource":
                        String source = parser.nextText();
                        if (!WPString.isNullOrWhiteSpace(source))
                        {
                            // Text that is not an integer is ignored, leaving the source as it was
                            // (UNKNOWN by default); an integer with no match, such as 9, becomes
                            // UNKNOWN, while 3 becomes FITBIT.
                            try {
                                setExternalSource(FlowsheetReadingExternalSource.getExternalSource(Integer.parseInt(source)));
                            } catch(final NumberFormatException e)
                            {
                                // No need for logging.
                            }
                        }
                        break;
                    case "isabnormal":
                        // Boolean.valueOf gives true only for the text "true" in any letter case;
                        // anything else, including empty text, gives false.
                        setAbnormal(Boolean.valueOf(parser.nextText()));
                        break;
                    case "iseditable":
                        setEditable(Boolean.valueOf(parser.nextText()));
                        break;
                    case "line":
                        setLine(FlowsheetHelper.getFlowsheetIntValue(parser.nextText()));
                        break;
                    case "rowid":
                        setRowId(parser.nextText());
                        break;
                    case "numericvalue":
                        setNumericValue(FlowsheetHelper.getFlowsheetDoubleValue(parser.nextText()));
                        break;
                    case "stringvalue":
                        setStringValue(WPXML.replaceSpecialCharacters(parser.nextText(), true));
                        break;
                    case "customlistvalue":
                        // A fresh option parses its own children up to the closing CustomListValue
                        // tag and then replaces the one created by the constructor.
                        CustomListOption customListValue = new CustomListOption();
                        customListValue.parse(parser, "CustomListValue");
                        setCustomListValue(customListValue);
                        break;
                    case "valuetype":
                        // The valuetype code decides which of the numeric, string or custom-list
                        // fields getReadingValue reads later.
                        setRowValueType(FlowsheetRowValueType.toRowValueType(FlowsheetHelper.getFlowsheetIntValue(parser.nextText())));
                        break;
                    case "datatype":
                        setDataType(FlowsheetHelper.getFlowsheetIntValue(parser.nextText()));
                        break;
                }
            }
            // Check for the end tag
        } while (WPXML.checkParseLoop(parser, eventType, baseParseTag));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_customListValue, flags);
        dest.writeInt(_dataType);
        // The external source is written as its int code, so it must not be null here; the field
        // defaults to UNKNOWN to meet this.
        dest.writeInt(_externalSource.getValue());
        dest.writeLong(WPDate.dateToLong(_instantTaken));
        // Both flags go out as one array to match the single readBooleanArray call in the Parcel
        // constructor.
        dest.writeBooleanArray(new boolean[]{_abnormal, _editable});
        dest.writeInt(_line);
        dest.writeDouble(_numericValue);
        dest.writeLong(WPDate.dateToLong(_originalInstantTaken));
        dest.writeString(_rowId);
        dest.writeString(_stringValue);
        // getValue is called on _rowValueType, so a reading must have a value type before it is
        // parcelled.
        dest.writeInt(_rowValueType.getValue());
        dest.writeString(_originDataSourceId);
    }

    /**
     * Android uses this to rebuild readings, passing each Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<FlowsheetReading> CREATOR = new Parcelable.Creator<FlowsheetReading>() {
        public FlowsheetReading createFromParcel(Parcel in)
        {
            return new FlowsheetReading(in);
        }

        public FlowsheetReading[] newArray(int size)
        {
            return new FlowsheetReading[size];
        }
    };

    /**
     * Returns true if this <code>FlowsheetReading</code> is the systolic only component of a Blood Pressure reading
     *
     * @return true if this reading is the systolic component of a blood pressure reading
     */
    boolean isSystolic()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.SYSTOLIC;
    }

    /**
     * Returns true if this <code>FlowsheetReading</code> is the diastolic only component of a Blood Pressure reading
     *
     * @return true if this reading is the diastolic component of a blood pressure reading
     */
    boolean isDiastolic()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.DIASTOLIC;
    }

    /**
     * Checks the numeric value against the sign rule of the reading's data type; for example 0
     * passes POSITIVE_OR_ZERO but fails POSITIVE_ONLY, and -2.5 passes NEGATIVE_ONLY. String and
     * custom-list readings always pass.
     */
    public boolean isValidPerSign()
    {
        if (!isNumericValue()) {
            return true; // only numeric readings have a sign to check
        }

        switch(FlowsheetDataType.toDataType(_dataType).getSign()) {
            case POSITIVE_ONLY:
                return _numericValue > 0;
            case POSITIVE_OR_ZERO:
                return _numericValue >= 0;
            case NEGATIVE_ONLY:
                return _numericValue < 0;
            case NEGATIVE_OR_ZERO:
                return _numericValue <= 0;
            default:
                return true; // no sign restriction, so the value is considered valid
        }
    }

    boolean isNumericValue()
    {
        return getRowValueType() == FlowsheetRowValueType.NUMERIC;
    }

    boolean isStringValue()
    {
        return getRowValueType() == FlowsheetRowValueType.STRING;
    }

    boolean isCustomValue()
    {
        return getRowValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Get the value of the current reading
     *
     * @param showThousandsSeparator Whether or not to apply a comma as a thousands separator in numbers.
     * @param decimals The number of decimal places to round the number to, if applicable
     * @return The value of this flowsheet reading
     */
    public String getReadingValue(final boolean showThousandsSeparator, final int decimals)
    {
        String readingValue;

        switch (this.getRowValueType())
        {
            case NUMERIC:
                // The process-wide default locale is swapped to WPLocale's locale for the
                // formatting call and then put back, so the number follows the app's locale while
                // other code keeps the earlier default.
                Locale currentLocale = Locale.getDefault();
                Locale.setDefault(WPLocale.getLocale());

                if (showThousandsSeparator) {
                    readingValue = GenericUtil.formatDouble(getNumericValue(), decimals);
                } else {
                    readingValue = GenericUtil.shortenDouble(getNumericValue(), decimals);
                }

                Locale.setDefault(currentLocale);
                break;
            case STRING:
                readingValue = getStringValue();
                break;
            case CUSTOM_LIST:
            // CUSTOM_LIST and any other type reuse showThousandsSeparator as a switch: true
            // returns the option's display name, false its raw value.
            default:
                readingValue = showThousandsSeparator ? getDisplayName() : getCustomValue();
        }

        return readingValue;
    }

    /**
     * Get the custom value from the list
     *
     * @return The custom value from the list
     */
    String getCustomValue()
    {
        // Reads through the current CustomListOption, which parse replaces whenever a
        // customlistvalue element appears.
        return getCustomListValue().getValue();
    }

    /**
     * Get the display name from the custom list
     *
     * @return The display name from the custom list
     */
    String getDisplayName()
    {
        return getCustomListValue().getDisplayName();
    }

    private void setAbnormal(final boolean abnormal)
    {
        this._abnormal = abnormal;
    }

    private void setCustomListValue(final CustomListOption customListValue)
    {
        this._customListValue = customListValue;
    }

    private void setEditable(final boolean editable)
    {
        this._editable = editable;
    }

    private void setLine(final int line)
    {
        this._line = line;
    }

    private void setOriginalInstantTaken(final Date originalInstantTaken)
    {
        this._originalInstantTaken = originalInstantTaken;
    }

    private void setRowId(final String rowId)
    {
        this._rowId = rowId;
    }

    private void setStringValue(final String stringValue)
    {
        this._stringValue = stringValue;
    }

    CustomListOption getCustomListValue()
    {
        return _customListValue;
    }

    public int getDataType()
    {
        return _dataType;
    }

    public FlowsheetReadingExternalSource getExternalSource() { return _externalSource; }

    public Date getInstantTaken()
    {
        return _instantTaken;
    }

    int getLine()
    {
        return _line;
    }

    public double getNumericValue()
    {
        return _numericValue;
    }

    public String getOriginDataSourceId() { return _originDataSourceId; }

    Date getOriginalInstantTaken()
    {
        return _originalInstantTaken;
    }

    String getRowId()
    {
        return _rowId;
    }

    public FlowsheetRowValueType getRowValueType()
    {
        return _rowValueType;
    }

    String getStringValue()
    {
        return _stringValue;
    }

    boolean isAbnormal()
    {
        return _abnormal;
    }

    boolean isEditable()
    {
        return _editable;
    }

    public void setDataType(final int dataType)
    {
        this._dataType = dataType;
    }

    public void setExternalSource(final FlowsheetReadingExternalSource externalSource)
    {
        this._externalSource = externalSource;
    }

    public void setInstantTaken(final Date instantTaken)
    {
        this._instantTaken = instantTaken;
    }

    public void setNumericValue(final double numericValue)
    {
        this._numericValue = numericValue;
    }

    public void setOriginDataSourceId(final String originDataSourceId)
    {
        this._originDataSourceId = originDataSourceId;
    }

    public void setRowValueType(final FlowsheetRowValueType rowValueType)
    {
        this._rowValueType = rowValueType;
    }

    private boolean _abnormal;
    private boolean _editable;
    private CustomListOption _customListValue;
    private double _numericValue;
    /**
     * Defaults to UNKNOWN, so a reading whose XML has no usable externalsource still writes a
     * valid code to a Parcel.
     */
    private FlowsheetReadingExternalSource _externalSource = FlowsheetReadingExternalSource.UNKNOWN;
    /**
     * Filled from instanttaken; originalinstanttaken is parsed separately into
     * _originalInstantTaken, and neither value is derived from the other.
     */
    private Date _instantTaken;
    private Date _originalInstantTaken;
    private FlowsheetRowValueType _rowValueType;
    private int _dataType;
    private int _line;
    private String _stringValue;
    private String _rowId;
    /**
     * Starts empty; parse never sets it, so it changes only through setOriginDataSourceId, the
     * copy constructor or a Parcel.
     */
    private String _originDataSourceId = "";
}
