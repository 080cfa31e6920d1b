/*
 * Joins two flowsheet rows and their readings into one item: the inherited
 * FlowsheetRowWithReadings state holds the first row and its readings, while _row2 and _readings2
 * hold the second, and the methods ending in 2 read or change that second half. Instances come
 * from the constructors, which combine two single rows under an adjusted id and name, copy another
 * pair, or read a parcel. The parcel layout is the inherited fields, then the second row, then its
 * readings list, and the writer and the Parcel constructor must keep that order.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents two flowsheet rows with readings
 */
class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings
{
    private final FlowsheetRow _row2;
    private final List<FlowsheetReading> _readings2;

    /**
     * Default constructor
     */
    public FlowsheetTwoRowsWithReadings()
    {
        // The first row and reading array will be initialized in FlowsheetRowWithReadings
        _row2 = new FlowsheetRow();
        _readings2 = new ArrayList<>();
    }

    public FlowsheetTwoRowsWithReadings(final FlowsheetTwoRowsWithReadings other)
    {
        super(other);

        // Gives the copy its own FlowsheetRow and its own list for the second row; the reading
        // objects inside the list are the same ones the other pair holds.
        _row2 = new FlowsheetRow(other.getRow2());
        _readings2 = new ArrayList<>(other.getReadings2());
    }

    /**
     * Takes the first row through the superclass, copies the second row and its readings into new
     * objects, and then sets adjustedId and adjustedName through the inherited setters.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings flowsheetRowWithReadings1, FlowsheetRowWithReadings flowsheetRowWithReadings2, String adjustedId, String adjustedName)
    {
        super(flowsheetRowWithReadings1);
        _row2 = new FlowsheetRow(flowsheetRowWithReadings2.getRow());
        _readings2 = new ArrayList<>(flowsheetRowWithReadings2.getReadings());

        setAdjustedRowId(adjustedId);
        setAdjustedRowName(adjustedName);
    }

    public FlowsheetTwoRowsWithReadings(Parcel source)
    {
        super(source);
        // Read after super(source), in the order writeToParcel wrote them: the second row, then
        // its readings into a fresh list.
        _row2 = (FlowsheetRow) source.readParcelable(FlowsheetRow.class.getClassLoader());
        _readings2 = new ArrayList<>();
        source.readList(_readings2, FlowsheetReading.class.getClassLoader());
    }

    public static final Parcelable.Creator<FlowsheetTwoRowsWithReadings> CREATOR = new Parcelable.Creator<FlowsheetTwoRowsWithReadings>()
    {

        @Override
        public FlowsheetTwoRowsWithReadings createFromParcel(Parcel source)
        {
            return new FlowsheetTwoRowsWithReadings(source);
        }

        @Override
        public FlowsheetTwoRowsWithReadings[] newArray(int size)
        {
            return new FlowsheetTwoRowsWithReadings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(_row2, flags);
        // Written last, after the second row, matching the Parcel constructor.
        dest.writeList(_readings2);
    }

    /**
     * Parsing leaves a pair unchanged; its state comes only from the constructors.
     */
    @Override
    public void parse(XmlPullParser xpp, String ns) throws XmlPullParserException, IOException
    {
        // Intentionally empty.
    }

    /**
     * These ...2 queries, like the property getters further down, forward straight to the same
     * method on _row2.
     */
    boolean isBarGraph2()
    {
        return _row2.isBarGraph();
    }
    boolean isAccumulationPeriodDay2()
    {
        return _row2.isAccumulationPeriodDay();
    }

    boolean isNumericValue2()
    {
        return _row2.isNumericValue();
    }
    boolean isStringValue2()
    {
        return _row2.isStringValue();
    }
    boolean isCustomValue2()
    {
        return _row2.isCustomValue();
    }

    @Override
    public FlowsheetTwoRowsWithReadings getInstanceCloneReadingList()
    {
        FlowsheetTwoRowsWithReadings newInstance = new FlowsheetTwoRowsWithReadings(this);

        // Initialize the readings list in the cloned object.
        newInstance.setReadings(new ArrayList<>(getReadings()));
        // The copy constructor already made a separate list, and this refills it with the same
        // readings; either way the clone's second list is its own, so adding or clearing readings
        // on it leaves this pair's list alone.
        newInstance.setReadings2(new ArrayList<>(getReadings2()));
        return newInstance;
    }

    /**
     * Removes all readings from the flowsheet row2.
     */
    void deleteAllReadings2()
    {
        // Clears the live list, so anyone still holding the result of getReadings2 sees it empty
        // too.
        getReadings2().clear();
    }

    /**
     * Add reading to the second row
     */
    void addReading2(FlowsheetReading reading)
    {
        // Appends to the live list as is, with no check for duplicates or null.
        getReadings2().add(reading);
    }

    /**
     * Returns the number of readings for the second row.
     */
    int getNumOfReadings2()
    {
        return getReadings2().size();
    }

    // *** Second row properties ***

    boolean isSystolic2()
    {
        return _row2.isSystolic();
    }
    boolean isDiastolic2()
    {
        return _row2.isDiastolic();
    }
    boolean isValidMaxValue2()
    {
        return _row2.isValidMaxValue();
    }
    boolean isValidMinValue2()
    {
        return _row2.isValidMinValue();
    }
    boolean isValidWarningMaxValue2()
    {
        return _row2.isValidWarningMaxValue();
    }
    boolean isValidWarningMinValue2()
    {
        return _row2.isValidWarningMinValue();
    }

    List<String> getAccumulationPeriods2()
    {
        return _row2.getAccumulationPeriods();
    }
    List<CustomListOption> getCustomList2()
    {
        return _row2.getCustomList();
    }
    int getDataType2()
    {
        return _row2.getDataType();
    }
    int getDecimals2()
    {
        return _row2.getDecimals();
    }
    List<String> getGraphTypes2()
    {
        return _row2.getGraphTypes();
    }
    String getId2()
    {
        return _row2.getId();
    }
    String getInstructions2()
    {
        return _row2.getInstructions();
    }
    double getMaxValue2()
    {
        return _row2.getMaxValue();
    }
    double getMinValue2()
    {
        return _row2.getMinValue();
    }
    String getName2()
    {
        return _row2.getName();
    }
    String getUnit2()
    {
        return _row2.getUnit();
    }
    FlowsheetRowValueType getRowValueType2()
    {
        return _row2.getRowValueType();
    }
    double getWarningMaxValue2()
    {
        return _row2.getWarningMaxValue();
    }
    double getWarningMinValue2()
    {
        return _row2.getWarningMinValue();
    }

    // *** Setters ***

    private void setReadings2(final List<FlowsheetReading> readings)
    {
        // Clears before copying, so callers must pass a list other than _readings2 itself; passing
        // that same list would leave it empty.
        _readings2.clear();
        _readings2.addAll(readings);
    }

    // *** Getters ***

    List<FlowsheetReading> getReadings2()
    {
        // Returns the live list, not a copy; the helper methods above work on it directly.
        return _readings2;
    }

    FlowsheetRow getRow2()
    {
        return _row2;
    }
}
