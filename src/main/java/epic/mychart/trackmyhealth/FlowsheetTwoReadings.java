/*
 * Holds a pair of readings recorded together: the inherited FlowsheetReading state is the first
 * reading, and a second FlowsheetReading object holds the other. Each accessor ending in 2
 * forwards to that second object. Parcelling writes the inherited fields before the second
 * reading, and the Parcel constructor reads them back in that same order, so both sides must
 * change together. getReadingValue2 turns the second value into text according to its row value
 * type.
 */
package epic.mychart.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.utilities.GenericUtil;
import epic.mychart.utilities.WPLocale;

import java.util.Date;
import java.util.Locale;

/**
 * Represents two flowsheet readings (e.g. blood pressure).
 */
class FlowsheetTwoReadings extends FlowsheetReading
{
    /**
     * The second reading; the inherited fields hold the first.
     */
    private final FlowsheetReading _reading2;

    /**
     * Default constructor
     */
    public FlowsheetTwoReadings()
    {
        // The first reading will be initialized in FlowsheetReading
        _reading2 = new FlowsheetReading();
    }

    /**
     * Builds the first reading through the superclass from reading1 and gives the pair a new
     * FlowsheetReading made from reading2, so _reading2 is never the caller's own object.
     */
    public FlowsheetTwoReadings(FlowsheetReading reading1, FlowsheetReading reading2)
    {
        super(reading1);
        _reading2 = new FlowsheetReading(reading2);
    }

    public FlowsheetTwoReadings(Parcel source)
    {
        super(source);
        // Has to follow super(source), which reads the inherited fields first, matching the order
        // writeToParcel uses.
        _reading2 = (FlowsheetReading) source.readParcelable(FlowsheetReading.class.getClassLoader());
    }

    public static final Parcelable.Creator<FlowsheetTwoReadings> CREATOR = new Parcelable.Creator<FlowsheetTwoReadings>()
    {

        @Override
        public FlowsheetTwoReadings createFromParcel(Parcel source)
        {
            return new FlowsheetTwoReadings(source);
        }

        @Override
        public FlowsheetTwoReadings[] newArray(int size)
        {
            return new FlowsheetTwoReadings[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Goes after the inherited fields, which is the order the Parcel constructor expects.
        dest.writeParcelable(_reading2, flags);
    }

    boolean isSystolic2()
    {
        // getDataType2 gives the raw int code, and toDataType maps it to the enum before the
        // comparison.
        return FlowsheetDataType.toDataType(getDataType2()) == FlowsheetDataType.SYSTOLIC;
    }
    boolean isDiastolic2()
    {
        return FlowsheetDataType.toDataType(getDataType2()) == FlowsheetDataType.DIASTOLIC;
    }

    boolean isNumericValue2()
    {
        return getRowValueType2() == FlowsheetRowValueType.NUMERIC;
    }
    boolean isStringValue2()
    {
        return getRowValueType2() == FlowsheetRowValueType.STRING;
    }
    boolean isCustomValue2()
    {
        return getRowValueType2() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     * Reading 2 getter.
     * @param displayString A boolean to determine if you want the value to be
     *                      displayed as a string or not.
     * @param decimalCount The number of decimal places you want to round
     *                     the double value to.
     * @return The value of the rows value type.
     */
    String getReadingValue2(boolean displayString, int decimalCount)
    {
        FlowsheetRowValueType valueType = getRowValueType2();

        switch (valueType)
        {
            case NUMERIC:
                Locale currentLocale = Locale.getDefault();
                // Swaps the process-wide default locale for the app's locale only around the
                // formatting call, then puts the saved one back, so the formatting below runs
                // under the app's locale.
                Locale.setDefault(WPLocale.getLocale());

                // With displayString true the value goes through formatDouble, otherwise through
                // shortenDouble; both get decimalCount as the number of decimal places.
                String value = displayString ? GenericUtil.formatDouble(Double.valueOf(getNumericValue2()), decimalCount)
                        : GenericUtil.shortenDouble(getNumericValue2(), decimalCount);

                Locale.setDefault(currentLocale);
                return value;
            case STRING:
                return getStringValue2();
            default:
                // Any type other than NUMERIC and STRING lands here and is treated as a custom
                // list choice: the option's display name when displaying, its stored value
                // otherwise.
                return displayString ? getDisplayName2() : getCustomValue2();
        }
    }

    String getCustomValue2()
    {
        return getCustomListValue2().getValue();
    }

    String getDisplayName2()
    {
        return getCustomListValue2().getDisplayName();
    }

    // *** Second reading properties ***

    CustomListOption getCustomListValue2()
    {
        // This getter and each following ...2 getter forward to the same getter on _reading2.
        return _reading2.getCustomListValue();
    }

    int getDataType2()
    {
        return _reading2.getDataType();
    }

    FlowsheetReadingExternalSource getExternalSource2()
    {
        return _reading2.getExternalSource();
    }

    Date getInstantTaken2()
    {
        return _reading2.getInstantTaken();
    }

    boolean isAbnormal2()
    {
        return _reading2.isAbnormal();
    }

    boolean isEditable2()
    {
        return _reading2.isEditable();
    }

    double getNumericValue2()
    {
        return _reading2.getNumericValue();
    }

    String getRowId2()
    {
        return _reading2.getRowId();
    }

    String getStringValue2()
    {
        return _reading2.getStringValue();
    }

    FlowsheetRowValueType getRowValueType2()
    {
        return _reading2.getRowValueType();
    }

    // *** Getters ****

    FlowsheetReading getReading2()
    {
        // Returns the live second reading rather than a copy, so changes made through it alter
        // this pair.
        return _reading2;
    }
}
