/*
 * Pairs one FlowsheetRow with a mutable list of its FlowsheetReading objects and can be sent
 * through a Parcel. Every constructor builds its own row object and its own list, so two instances
 * never share a list, though they may share reading objects. Row properties are read through
 * forwarding methods. The reading list is changed in place through getReadings, addReading,
 * deleteAllReadings and setReadings.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import epic.mychart.customobjects.WPParcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A flowsheet row together with its readings.
 */
public class FlowsheetRowWithReadings implements WPParcelable {
    public static final Parcelable.Creator<FlowsheetRowWithReadings> CREATOR = new Parcelable.Creator<FlowsheetRowWithReadings>() {
        @Override
        public FlowsheetRowWithReadings createFromParcel(Parcel in) {
            return new FlowsheetRowWithReadings(in);
        }

        @Override
        public FlowsheetRowWithReadings[] newArray(int size) {
            return new FlowsheetRowWithReadings[size];
        }
    };

    /**
     * Both references are final; the reading list is never replaced, only its contents.
     */
    private final FlowsheetRow _row;
    private final List<FlowsheetReading> _readings;

    public FlowsheetRowWithReadings() {
        _row = new FlowsheetRow();
        _readings = new ArrayList<>();
    }

    public FlowsheetRowWithReadings(@NonNull List<FlowsheetReading> readings) {
        _row = new FlowsheetRow();
        // The given list is copied, so later changes to the caller's list do not reach this
        // object; the reading objects themselves are shared.
        _readings = new ArrayList<>(readings);
    }

    public FlowsheetRowWithReadings(@NonNull FlowsheetRow row) {
        // A new FlowsheetRow is built from the given row instead of keeping the caller's object.
        _row = new FlowsheetRow(row);
        _readings = new ArrayList<>();
    }

    /**
     * Copy constructor
     *
     * @param rowWithReadings The FlowsheetRowWithReadings to copy all values from.
     */
    public FlowsheetRowWithReadings(@NonNull FlowsheetRowWithReadings rowWithReadings) {
        // The new instance gets its own row object and its own list holding the same reading
        // objects, so adding or removing readings on one side leaves the other unchanged.
        _row = new FlowsheetRow(rowWithReadings.getRow());
        _readings = new ArrayList<>(rowWithReadings.getReadings());
    }

    /**
     * Constructor
     *
     * @param parcel The parcel to read data from.
     */
    public FlowsheetRowWithReadings(Parcel parcel) {
        // Read order must match writeToParcel; the readings are loaded with FlowsheetReading's
        // class loader so their concrete subclasses can be recreated.
        _row = parcel.readParcelable(FlowsheetRow.class.getClassLoader());
        _readings = new ArrayList<>();

        parcel.readList(_readings, FlowsheetReading.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The row is written first and the list second, the order the parcel constructor expects.
        parcel.writeParcelable(_row, i);
        parcel.writeList(_readings);
    }

    /**
     * Nothing is read from XML here; instances come only from the constructors or from a parcel.
     */
    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        // No parse required.
    }

    /**
     * Like addReading, this changes the live list returned by getReadings, so the change is
     * visible to anyone holding that list.
     */
    void deleteAllReadings() {
        getReadings().clear();
    }

    void addReading(FlowsheetReading reading) {
        getReadings().add(reading);
    }

    int getNumOfReadings() {
        return getReadings().size();
    }

    /**
     * The copy constructor already gives the clone its own list; setReadings then refills it from
     * a second fresh list of the same readings, so the clone's list is independent while the
     * reading objects are shared.
     */
    FlowsheetRowWithReadings getInstanceCloneReadingList() {
        FlowsheetRowWithReadings flowsheetRowClone = new FlowsheetRowWithReadings(this);

        List<FlowsheetReading> readings = new ArrayList<>(getReadings().size());
        readings.addAll(getReadings());
        flowsheetRowClone.setReadings(readings);
        return flowsheetRowClone;
    }

    // region Row Shortcuts
    // Provides access to encapsulated properties in FlowsheetRow.
    // For internal use only.

    List<String> getAccumulationPeriods() {
        // Each row shortcut forwards to _row, so it returns whatever the wrapped FlowsheetRow
        // holds.
        return _row.getAccumulationPeriods();
    }

    String getAdjustedRowId() {
        return _row.getAdjustedRowId();
    }

    void setAdjustedRowId(String adjustedRowId) {
        _row.setAdjustedRowId(adjustedRowId);
    }

    String getAdjustedRowName() {
        return _row.getAdjustedRowName();
    }

    void setAdjustedRowName(@NonNull String adjustedName) {
        _row.setAdjustedRowName(adjustedName);
    }

    boolean isAccumulationPeriodDay() {
        return _row.isAccumulationPeriodDay();
    }

    List<CustomListOption> getCustomList() {
        return _row.getCustomList();
    }

    int getDataType() {
        return _row.getDataType();
    }

    int getDecimals() {
        return _row.getDecimals();
    }

    List<String> getGraphTypes() {
        return _row.getGraphTypes();
    }

    String getId() {
        return _row.getId();
    }

    String getInstructions() {
        return _row.getInstructions();
    }

    boolean isBarGraph() {
        return _row.isBarGraph();
    }

    boolean isCustomValue() {
        return _row.isCustomValue();
    }

    boolean isDiastolic() {
        return _row.isDiastolic();
    }

    boolean isNumericValue() {
        return _row.isNumericValue();
    }

    boolean isStringValue() {
        return _row.isStringValue();
    }

    boolean isSystolic() {
        return _row.isSystolic();
    }

    boolean isValidMaxValue() {
        return _row.isValidMaxValue();
    }

    boolean isValidMinValue() {
        return _row.isValidMinValue();
    }

    boolean isValidWarningMaxValue() {
        return _row.isValidWarningMaxValue();
    }

    boolean isValidWarningMinValue() {
        return _row.isValidWarningMinValue();
    }

    double getMaxValue() {
        return _row.getMaxValue();
    }

    double getMinValue() {
        return _row.getMinValue();
    }

    String getName() {
        return _row.getName();
    }

    String getUnit() {
        return _row.getUnit();
    }

    FlowsheetRowValueType getRowValueType() {
        return _row.getRowValueType();
    }

    double getWarningMaxValue() {
        return _row.getWarningMaxValue();
    }

    double getWarningMinValue() {
        return _row.getWarningMinValue();
    }

    FlowsheetRow getRow() {
        return _row;
    }
    // endregion


    // region Reading Shortcuts
    // Provides access to the list of readings.
    // For internal use only.

    List<FlowsheetReading> getReadings() {
        // Returns the live list rather than a copy; callers that modify it change this object's
        // readings.
        return _readings;
    }

    void setReadings(List<FlowsheetReading> readings) {
        // The list is cleared and then refilled from the argument, so the caller's list object is
        // never kept.
        _readings.clear();
        _readings.addAll(readings);
    }
    //endregion
}
