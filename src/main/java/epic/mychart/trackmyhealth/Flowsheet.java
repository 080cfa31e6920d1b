package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Describes a Flowsheet, composed of Rows and Row Groups.
 */
public class Flowsheet implements WPParcelable {
    //region members

    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        @Override
        public Flowsheet createFromParcel(Parcel in) {
            return new Flowsheet(in);
        }

        @Override
        public Flowsheet[] newArray(int size) {
            return new Flowsheet[size];
        }
    };

    //Parcelable fields
    private FlowsheetStatus _status;
    private String _name;
    private String _episodeId;
    private Date _startDate;
    private Date _endDate;
    private FlowsheetEntryType _entryType;
    private FlowsheetEntryMode _entryMode;
    private List<FlowsheetRowGroup> _rowGroups;
    private List<FlowsheetRow> _rows;
    private String _instructions;

    //Other fields
    private boolean _hasBloodPressure = false;
    private boolean _bloodPressureChecked = false;
    private Map<String, FlowsheetRow> _rowMap;
    private List<FlowsheetRowGroup> _newRowGroups;

    //endregion

    public Flowsheet()
    {
        super();
        _rowGroups = new ArrayList<>();
        _rows = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order in one place
     * without the other misreads every later field. The row map, adjusted groups and blood
     * pressure cache are not parceled and are rebuilt on demand.
     */
    public Flowsheet(Parcel in)
    {
        super();
        _endDate = WPDate.longToDate(in.readLong());
        _entryMode = FlowsheetEntryMode.toEntryMode(in.readInt());
        _entryType = FlowsheetEntryType.toEntryType(in.readInt());
        _episodeId = in.readString();
        _instructions = in.readString();
        _name = in.readString();
        _rowGroups = new ArrayList<>();
        _rows = new ArrayList<>();
        in.readList(_rowGroups, FlowsheetRowGroup.class.getClassLoader());
        in.readList(_rows, FlowsheetRow.class.getClassLoader());
        _startDate = WPDate.longToDate(in.readLong());
        _status = FlowsheetStatus.toStatus(in.readInt());
    }

    @Override
    public void parse(XmlPullParser xml, String startTag) throws XmlPullParserException, IOException {
        int event;

        do
        {
            event = xml.next();
            if (event == XmlPullParser.START_TAG) {
                switch (WPString.usLowerCase(WPXML.getElementNameWithoutNamespace(xml))) {
                    case "episodeid":
                        setEpisodeId(xml.nextText());
                        break;
                    case "name":
                        setName(xml.nextText());
                        break;
                    case "startdate":
                        String startDate = xml.nextText();
                        // A blank date leaves the field unset instead of failing to parse.
                        if (!WPString.isNullOrWhiteSpace(startDate))
                            setStartDate(WPDate.StringToDate(startDate, WPDate.DateFormatType.SERVER_DATE));
                        break;
                    case "enddate":
                        String endDate = xml.nextText();
                        if (!WPString.isNullOrWhiteSpace(endDate))
                            setEndDate(WPDate.StringToDate(endDate, WPDate.DateFormatType.SERVER_DATE));
                        break;
                    case "instructions":
                        setInstructions(xml.nextText());
                        break;
                    case "entrytype":
                        setEntryType(FlowsheetEntryType.toEntryType(FlowsheetHelper.getFlowsheetIntValue(xml.nextText())));
                        break;
                    case "entrymode":
                        setEntryMode(FlowsheetEntryMode.toEntryMode(FlowsheetHelper.getFlowsheetIntValue(xml.nextText())));
                        break;
                    case "rowgroups":
                        setRowGroups(WPXML.parseList(xml, "FlowsheetRowGroup", "RowGroups", FlowsheetRowGroup.class).getObjectList());
                        break;
                   case "rows":
                        setRows(WPXML.parseList(xml, "FlowsheetRow", "Rows", FlowsheetRow.class).getObjectList());
                        break;
                    case "status":
                        setStatus(FlowsheetStatus.toStatus(FlowsheetHelper.getFlowsheetIntValue(xml.nextText())));
                        break;
                    default:
                        break;
                }
            }
        } while (WPXML.checkParseLoop(xml, event, startTag));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(WPDate.dateToLong(_endDate));
        dest.writeInt(_entryMode.getValue());
        dest.writeInt(_entryType.getValue());
        dest.writeString(_episodeId);
        dest.writeString(_instructions);
        dest.writeString(_name);
        dest.writeList(_rowGroups);
        dest.writeList(_rows);
        dest.writeLong(WPDate.dateToLong(_startDate));
        dest.writeInt(_status.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Whether the flowsheet has a row group containing a systolic and diastolic row.
     * @return True if the flowsheet has at least one row group that contains exactly one systolic row and one diastolic row.
     */
    boolean hasBloodPressure() {
        // The answer is cached on the first call and never reset, so later changes to rows or
        // groups are not reflected.
        if (_bloodPressureChecked) {
            return _hasBloodPressure;
        }
        _bloodPressureChecked = true;

        buildRowMap();
        int systolicCount, diastolicCount;
        // This walks the adjusted groups from getRowGroups(), not the raw ones. Every row id in a
        // group must exist in the rows list, or the map lookup yields null.
        for (FlowsheetRowGroup rowGroup : getRowGroups()) {
            // Counts restart for each group. A group qualifies only with exactly one systolic and
            // one diastolic row, and other rows in it are allowed.
            systolicCount = diastolicCount = 0;
            for (String rowId : rowGroup.getRowIds()) {
                FlowsheetRow row = getRowMap().get(rowId);
                if (row.isSystolic()) {
                    systolicCount++;
                } else if (row.isDiastolic()) {
                    diastolicCount++;
                }
            }
            if (systolicCount == 1 && diastolicCount == 1) {
                _hasBloodPressure = true;
                return true;
            }
        }

        _hasBloodPressure = false;
        return false;
    }

    /**
     * Whether the flowsheet contains row groups.
     * @return True if flowsheet has row groups, excluding possible special case of BP row group.
     */
    boolean hasGroups() {
        // With 0 or 3+ groups this returns true. With 1 it returns false. With 2 it returns false
        // only if one raw group is exactly a systolic and diastolic pair.
        int numRowGroups = _rowGroups.size();
        if (numRowGroups == 1) {
            // has no groups
            return false;
        } else if (numRowGroups == 2) {
            buildRowMap();
            // if there's a BP row group, don't count it
            for (FlowsheetRowGroup rowGroup : _rowGroups) {
                if (rowGroup.getRowIds().size() != 2) {
                    continue;
                }
                boolean isSystolic = false;
                boolean isDiastolic = false;
                for (String rowId : rowGroup.getRowIds()) {
                    FlowsheetRow row = getRowMap().get(rowId);
                    if (row.isSystolic()) {
                        isSystolic = true;
                    }
                    if (row.isDiastolic()) {
                        isDiastolic = true;
                    }
                }
                if (isSystolic && isDiastolic) {
                    return false;
                }
            }
        }
        return true;
    }

    boolean isActive() {
        return getStatus() == FlowsheetStatus.ACTIVE;
    }

    boolean isDayEntry() {
        return getEntryMode() == FlowsheetEntryMode.DAY;
    }

    boolean isDeviceEntry() {
        return getEntryType() == FlowsheetEntryType.DEVICE_SYNCED;
    }

    boolean canManuallyAddReadings() {
        return isActive() && !isDeviceEntry();
    }

    Map<String, FlowsheetRow> getRowMap() {
        buildRowMap();
        return _rowMap;
    }

    private void buildRowMap() {
        // Built once. Rows set after the first build are not added. If two rows share an id, the
        // later one wins.
        if (_rowMap == null) {
            _rowMap = new HashMap<>();
            for (FlowsheetRow row : getRows()) {
                _rowMap.put(row.getId(), row);
            }
        }
    }

    /**
     * Removes duplicate Systolic and Diastolic rows from the list of row groups.
     * Keeps only the first systolic and diastolic rows found when walking the row ids backwards.
     * Removes row group altogether if there are no rows remaining in it.
     */
    private List<FlowsheetRowGroup> removeDuplicatedBloodPressure(List<FlowsheetRowGroup> origRowGroups) {
        // The systolic and diastolic flags are shared across all groups. Only one of each survives
        // in the whole flowsheet, taken from the first group that has one, and the last one within
        // that group. For example, [s1, x, s2] becomes [x, s2]. _rowMap must already be built, and
        // each surviving group is a new object with the original id and name.
        List<FlowsheetRowGroup> rowGroups = new ArrayList<>();

        boolean systolic = false, diastolic = false;
        for (FlowsheetRowGroup rowGroup : origRowGroups) {
            FlowsheetRowGroup newRowGroup = new FlowsheetRowGroup();
            List<String> rowIds = rowGroup.getRowIds();
            // go backwards through the row ids, inserting at the front to keep the original order
            for (int i = rowIds.size() - 1; i >= 0; i --) {
                String rowId = rowIds.get(i);
                FlowsheetRow row = _rowMap.get(rowId);
                if (row.isSystolic()) {
                    if (!systolic) {
                        // add systolic
                        newRowGroup.getRowIds().add(0, rowId);
                        systolic = true;
                    }
                } else if (row.isDiastolic()) {
                    if (!diastolic) {
                        // add diastolic
                        newRowGroup.getRowIds().add(0, rowId);
                        diastolic = true;
                    }
                } else {
                    // not systolic or diastolic; add whatever
                    newRowGroup.getRowIds().add(0, rowId);
                }
            }
            // Groups left with no rows are dropped entirely.
            if (newRowGroup.getRowIds().size() > 0) {
                newRowGroup.setId(rowGroup.getId());
                newRowGroup.setName(rowGroup.getName());
                rowGroups.add(newRowGroup);
            }
        }
        return rowGroups;
    }

    private void setInstructions(String instructions) {
        // Blank input stores "" rather than null. Otherwise HTML markup is reduced to its plain
        // text.
        if (!WPString.isNullOrWhiteSpace(instructions)) {
            //Remove formatting from the instructions.
            _instructions = Html.fromHtml(instructions).toString();
        } else {
            _instructions = "";
        }
    }

    /**
     * Returns a manipulated copy of the row groups list, intended for adapter use.
     */
    List<FlowsheetRowGroup> getRowGroups() {
        // The result is cached, and the same list instance is returned on every call. Merging only
        // touches copies made by removeDuplicatedBloodPressure, so _rowGroups stays unmodified.
        if (_newRowGroups != null) {
            return _newRowGroups;
        }

        buildRowMap();
        List<FlowsheetRowGroup> rowGroups = removeDuplicatedBloodPressure(_rowGroups);
        int numRowGroups = rowGroups.size();

        if (numRowGroups != 2) {
            _newRowGroups = rowGroups;
            return rowGroups;
        }

        // only exactly 2 row groups are handled as special cases
        // otherwise, the groups are used untouched
        // in case of exactly 2 groups, possible configurations are:
        // 1. 1st group is a BP row group and 2nd is the naked rows group
        // 2. 1st group is the naked rows group and 2nd is a BP row group
        // 3. 1st group is the naked rows group and 2nd is a regular rows group
        // 4. 1st group is a regular rows group and 2nd is the naked rows group
        // 5. both groups are regular
        FlowsheetRowGroup nakedRowsGroup = null;
        FlowsheetRowGroup bloodPressureGroup = null;
        for (FlowsheetRowGroup rowGroup : rowGroups) {
            // find the naked rows group if it exists
            if (rowGroup.isNaked()) {
                nakedRowsGroup = rowGroup;
                continue;
            }

            // the non-naked group should consist of exactly systolic and diastolic rows
            // otherwise, don't modify the groups at all
            List<String> rowIds = rowGroup.getRowIds();
            // Any non-naked group that is not exactly two rows leaves both groups as they are.
            if (rowIds.size() != 2) {
                _newRowGroups = rowGroups;
                return rowGroups;
            }

            for (String rowId : rowIds) {
                FlowsheetRow row = _rowMap.get(rowId);
                // After de-duplication there is at most one systolic and one diastolic row. So two
                // rows passing this check are one of each.
                if (!(row.isSystolic() || row.isDiastolic())) {
                    _newRowGroups = rowGroups;
                    return rowGroups;
                }
                // else keep iterating
            }

            // reaching this point means this is a BP row group
            bloodPressureGroup = rowGroup;
        }

        // if we found the naked rows group and BP row group
        // add all BP row ids to the front of the naked group ids
        // and remove the BP group
        if (nakedRowsGroup != null) {
            // The BP ids go ahead of the naked rows. For example, naked [w, h] plus BP [sys, dia]
            // gives one group [sys, dia, w, h].
            nakedRowsGroup.getRowIds().addAll(0, bloodPressureGroup.getRowIds());
            rowGroups.remove(bloodPressureGroup);
        }

        _newRowGroups = rowGroups;
        return rowGroups;
    }

    private void setRowGroups(List<FlowsheetRowGroup> rowGroups) {
        // This refills the existing list instead of replacing it, so references to _rowGroups stay
        // valid.
        _rowGroups.clear();
        _rowGroups.addAll(rowGroups);
    }

    private void setRows(List<FlowsheetRow> rows) {
        _rows.clear();
        _rows.addAll(rows);
    }

    private void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    private void setEntryMode(FlowsheetEntryMode entryMode) {
        _entryMode = entryMode;
    }

    private void setEntryType(FlowsheetEntryType entryType) {
        _entryType = entryType;
    }

    private void setEpisodeId(String episodeId) {
        _episodeId = episodeId;
    }

    private void setName(String name) {
        _name = name;
    }

    private void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    private void setStatus(FlowsheetStatus status) {
        _status = status;
    }

    Date getEndDate() {
        return _endDate;
    }

    FlowsheetEntryMode getEntryMode() {
        return _entryMode;
    }

    FlowsheetEntryType getEntryType() {
        return _entryType;
    }

    String getEpisodeId() {
        return _episodeId;
    }

    String getInstructions() {
        return _instructions;
    }

    String getName() {
        return _name;
    }

    List<FlowsheetRow> getRows() {
        return _rows;
    }

    Date getStartDate() {
        return _startDate;
    }

    FlowsheetStatus getStatus() {
        return _status;
    }
}
