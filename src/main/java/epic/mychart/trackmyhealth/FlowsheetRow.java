/*
 * Describes one flowsheet row: its id and name, unit, data and value types, allowed and warning
 * ranges, decimals, instructions, custom-list options, and graph and accumulation settings. parse
 * fills it from a server XML element, and writeToParcel and the Parcel constructor carry the same
 * sixteen fields in one order. The three lists are final, so their instances never change and they
 * are filled in place. Range bounds use -1 to mean not supplied, which the isValid checks test
 * for. The adjusted id and name fall back to the plain id and name when blank.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRow implements WPParcelable
{
    /**
     * Compared only against the first entry of the accumulation periods in
     * isAccumulationPeriodDay.
     */
    private static final String DAY_ACCUMULATION_PERIOD = "3";
    /**
     * Compared only against the first entry of the graph types in isBarGraph.
     */
    private static final String BAR_GRAPH = "2";

    /**
     * The ID of the combined Blood Pressure flowsheet row.
     */
    static final String BLOOD_PRESSURE_ID = "52885287";

    /**
     * The lists are created here because parse fills them in place, and setCustomList clears and
     * refills rather than replacing.
     */
    public FlowsheetRow()
    {
        _accumulationPeriods = new ArrayList<>();
        _customList = new ArrayList<>();
        _graphTypes = new ArrayList<>();
    }

    /**
     * The three lists are taken by reference, so the copy and r share them and a change through
     * either shows in both. The adjusted id and name go through their fallback getters, so a
     * source with id "123" and a blank adjusted id gives the copy an _adjustedRowId of "123".
     */
    public FlowsheetRow(final FlowsheetRow r)
    {
        _accumulationPeriods = r.getAccumulationPeriods();
        _customList = r.getCustomList();
        _dataType = r.getDataType();
        _decimals = r.getDecimals();
        _graphTypes = r.getGraphTypes();
        _id = r.getId();
        _instructions = r.getInstructions();
        _maxValue = r.getMaxValue();
        _minValue = r.getMinValue();
        _name = r.getName();
        _unit = r.getUnit();
        _rowValueType = r.getRowValueType();
        _warningMaxValue = r.getWarningMaxValue();
        _warningMinValue = r.getWarningMinValue();
        _adjustedRowId = r.getAdjustedRowId();
        _adjustedRowName = r.getAdjustedRowName();
    }

    public FlowsheetRow(final Parcel in)
    {
        // The lists must exist before the reads because readStringList and readList fill an
        // existing list; every read must mirror the order in writeToParcel.
        _accumulationPeriods = new ArrayList<>();
        _customList = new ArrayList<>();
        _graphTypes = new ArrayList<>();
        in.readStringList(_accumulationPeriods);
        in.readList(_customList, CustomListOption.class.getClassLoader());
        _dataType = in.readInt();
        _decimals = in.readInt();
        in.readStringList(_graphTypes);
        _id = in.readString();
        _instructions = in.readString();
        _maxValue = in.readDouble();
        _minValue = in.readDouble();
        _name = in.readString();
        _unit = in.readString();
        _rowValueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        _warningMaxValue = in.readDouble();
        _warningMinValue = in.readDouble();
        _adjustedRowId = in.readString();
        _adjustedRowName = in.readString();
    }

    /**
     * Parses the flowsheetRow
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
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                currentTag = WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(parser));
                // Tag names are lowercased without namespace, so matching ignores case; names not
                // listed are skipped.
                switch (currentTag)
                {
                    case "id":
                        setId(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "unit":
                        setUnit(parser.nextText());
                        break;
                    case "datatype":
                        setDataType(FlowsheetHelper.getFlowsheetIntValue(parser.nextText()));
                        break;
                    case "graphtypes":
                        // The row's existing list and its closing tag name are handed to
                        // parseStringArray, so the list is filled in place rather than replaced.
                        WPXML.parseStringArray(parser, eventType, getGraphTypes(), "GraphTypes");
                        break;
                    case "accumulationperiods":
                        WPXML.parseStringArray(parser, eventType, getAccumulationPeriods(), "AccumulationPeriods");
                        break;
                    case "decimals":
                        setDecimals(FlowsheetHelper.getFlowsheetIntValue(parser.nextText()));
                        break;
                    case "minvalue":
                        // If a range element is absent, the -1 default stays, and the matching
                        // isValid check treats it as unset.
                        setMinValue(FlowsheetHelper.getFlowsheetDoubleValue(parser.nextText()));
                        break;
                    case "maxvalue":
                        setMaxValue(FlowsheetHelper.getFlowsheetDoubleValue(parser.nextText()));
                        break;
                    case "warningminvalue":
                        setWarningMinValue(FlowsheetHelper.getFlowsheetDoubleValue(parser.nextText()));
                        break;
                    case "warningmaxvalue":
                        setWarningMaxValue(FlowsheetHelper.getFlowsheetDoubleValue(parser.nextText()));
                        break;
                    case "instructions":
                        setInstructions(parser.nextText());
                        break;
                    case "customlist":
                        // Parses each CustomListOption child until the CustomList end tag, then
                        // copies the results into the existing list through setCustomList.
                        setCustomList(WPXML.parseList(parser, "CustomListOption", "CustomList", CustomListOption.class).getObjectList());
                        break;
                    case "valuetype":
                        setRowValueType(FlowsheetRowValueType.toRowValueType(FlowsheetHelper.getFlowsheetIntValue(parser.nextText())));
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
        dest.writeStringList(_accumulationPeriods);
        dest.writeList(_customList);
        dest.writeInt(_dataType);
        dest.writeInt(_decimals);
        dest.writeStringList(_graphTypes);
        dest.writeString(_id);
        dest.writeString(_instructions);
        dest.writeDouble(_maxValue);
        dest.writeDouble(_minValue);
        dest.writeString(_name);
        dest.writeString(_unit);
        // getValue is called on _rowValueType, so the row must have a value type before it is
        // parcelled.
        dest.writeInt(_rowValueType.getValue());
        dest.writeDouble(_warningMaxValue);
        dest.writeDouble(_warningMinValue);
        dest.writeString(_adjustedRowId);
        dest.writeString(_adjustedRowName);
    }

    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>() {
        public FlowsheetRow createFromParcel(Parcel in)
        {
            return new FlowsheetRow(in);
        }

        public FlowsheetRow[] newArray(int size)
        {
            return new FlowsheetRow[size];
        }
    };

    /**
     * Returns true if this <code>FlowsheetRow</code> is the systolic only component of a Blood Pressure reading
     *
     * @return true if this reading is the systolic component of a blood pressure reading
     */
    boolean isSystolic()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.SYSTOLIC;
    }

    /**
     * Returns true if this <code>FlowsheetRow</code> is the diastolic only component of a Blood Pressure reading
     *
     * @return true if this reading is the diastolic component of a blood pressure reading
     */
    boolean isDiastolic()
    {
        return FlowsheetDataType.toDataType(getDataType()) == FlowsheetDataType.DIASTOLIC;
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
     * Returns true if this row is for a Bar Graph
     *
     * @return true if this row is for a Bar Graph, otherwise false
     */
    boolean isBarGraph()
    {
        // Null or empty lists return false; otherwise only the first graph type decides, so
        // ["2","1"] is a bar graph but ["1","2"] is not.
        if(getGraphTypes() == null || getGraphTypes().size() == 0)
        {
            return false;
        }

        return getGraphTypes().get(0).equals(BAR_GRAPH);
    }

    /**
     * Returns true if this row is for a Day Accumulation
     *
     * @return true if this row is for a Day Accumulation, otherwise false
     */
    boolean isAccumulationPeriodDay() {
        // Only the first period counts: ["3"] is day accumulation, while ["1","3"] and an empty
        // list are not.
        if(_accumulationPeriods == null || _accumulationPeriods.isEmpty()) {
            return false;
        }
        return _accumulationPeriods.get(0).equals(DAY_ACCUMULATION_PERIOD);
    }

    private void setCustomList(final List<CustomListOption> customList)
    {
        // Refills rather than reassigns because the field is final; a row made earlier by the copy
        // constructor shares this list and sees the new contents.
        this._customList.clear();
        this._customList.addAll(customList);
    }

    private void setInstructions(final String instructions)
    {
        // Null or whitespace-only text becomes an empty string; other text goes through
        // Html.fromHtml, which drops markup, so "<b>Rest</b> first" is stored as "Rest first". If
        // no instructions element arrives, the field stays null.
        if (!WPString.isNullOrWhiteSpace(instructions))
        {
            this._instructions = Html.fromHtml(instructions).toString();
        }
        else
        {
            this._instructions = "";
        }
    }

    /**
     * Gets the adjusted ID (if it exists)
     *
     * @return The adjusted id of this row if it exists, otherwise the id of this row
     */
    String getAdjustedRowId() {
        // Whitespace-only counts as blank: an adjusted id of "" or " " with id "123" returns
        // "123".
        return WPString.isNullOrWhiteSpace(_adjustedRowId) ? getId() : _adjustedRowId;
    }

    /**
     * Gets the adjusted name (if it exists)
     *
     * @return The adjusted name of this row if it exists, otherwise the name of this row
     */
    String getAdjustedRowName() {
        // Follows the same fallback as getAdjustedRowId, returning the plain name when the
        // adjusted name is null or blank.
        return WPString.isNullOrWhiteSpace(_adjustedRowName) ? getName() : _adjustedRowName;
    }

    private void setDataType(final int dataType)
    {
        this._dataType = dataType;
    }

    private void setDecimals(final int decimals)
    {
        this._decimals = decimals;
    }

    private void setId(final String id)
    {
        this._id = id;
    }

    private void setMaxValue(final double maxValue)
    {
        this._maxValue = maxValue;
    }

    private void setMinValue(final double minValue)
    {
        this._minValue = minValue;
    }

    private void setName(final String name)
    {
        this._name = name;
    }

    private void setRowValueType(final FlowsheetRowValueType rowValueType)
    {
        this._rowValueType = rowValueType;
    }

    private void setUnit(final String unit)
    {
        this._unit = unit;
    }

    private void setWarningMaxValue(final double warningMaxValue)
    {
        this._warningMaxValue = warningMaxValue;
    }

    private void setWarningMinValue(final double warningMinValue)
    {
        this._warningMinValue = warningMinValue;
    }

    List<String> getAccumulationPeriods()
    {
        return _accumulationPeriods;
    }

    List<CustomListOption> getCustomList()
    {
        // Returns the row's own list, so changes made by callers change this row.
        return _customList;
    }

    int getDataType()
    {
        return _dataType;
    }

    int getDecimals()
    {
        return _decimals;
    }

    List<String> getGraphTypes()
    {
        return _graphTypes;
    }

    String getId()
    {
        return _id;
    }

    String getInstructions()
    {
        return _instructions;
    }

    double getMaxValue()
    {
        return _maxValue;
    }

    double getMinValue()
    {
        return _minValue;
    }

    String getName()
    {
        return _name;
    }

    FlowsheetRowValueType getRowValueType()
    {
        return _rowValueType;
    }

    String getUnit()
    {
        return _unit;
    }

    double getWarningMaxValue()
    {
        return _warningMaxValue;
    }

    double getWarningMinValue()
    {
        return _warningMinValue;
    }

    /**
     * These checks treat any negative bound, including the -1 default, as not supplied; a bound of
     * exactly 0 counts as valid.
     */
    boolean isValidMaxValue()
    {
        return _maxValue >= 0;
    }

    boolean isValidMinValue()
    {
        return _minValue >= 0;
    }

    boolean isValidWarningMaxValue()
    {
        return _warningMaxValue >= 0;
    }

    boolean isValidWarningMinValue()
    {
        return _warningMinValue >= 0;
    }

    /**
     * The adjusted id and name never come from the XML; they arrive only through these setters,
     * the copy constructor or a Parcel.
     */
    void setAdjustedRowId(final String adjustedRowId) {
        _adjustedRowId = adjustedRowId;
    }

    void setAdjustedRowName(final String adjustedRowName) {
        _adjustedRowName = adjustedRowName;
    }


    private final List<String> _accumulationPeriods;
    private final List<CustomListOption> _customList;
    private final List<String> _graphTypes;
    /**
     * A value of -1 marks a bound the server did not supply; parse overwrites it only when the
     * element is present.
     */
    private double _maxValue = -1;
    private double _minValue = -1;
    private double _warningMaxValue = -1;
    private double _warningMinValue = -1;
    private FlowsheetRowValueType _rowValueType;
    private String _instructions;
    private String _name;
    private String _unit;
    private String _id;
    private int _dataType;
    private int _decimals;
    /**
     * Empty defaults make getAdjustedRowId and getAdjustedRowName return the plain id and name
     * until a setter supplies a value.
     */
    private String _adjustedRowId = "";
    private String _adjustedRowName = "";
}
