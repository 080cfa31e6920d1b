package epic.mychart.trackmyhealth;

/**
 * External Apps that provide Flowsheet Readings to MyChart
 */
public enum FlowsheetReadingExternalSource
{
    /**
     * Unknown external source.
     */
    UNKNOWN(-1),
    /**
     * Apple HealthKit
     */
    APPLE_HEALTH_KIT(1),
    /**
     * Withings
     */
    WITHINGS(2),
    /**
     * Fitbit
     */
    FITBIT(3),
    /**
     * Google Fit
     */
    GOOGLE_FIT(4);

    /**
     * Integer code exchanged in XML and parcels. It is independent of ordinal, so reordering the
     * constants does not change the codes.
     */
    private int _value;
    /**
     * Constructor for the external source enum.
     * @param value The integer value for this enum value.
     */
    FlowsheetReadingExternalSource(int value)
    {
        _value = value;
    }

    /**
     * Retrieves a FlowsheetReadingExternalSource based on the passed-in integer
     *
     * @param value The value to map to an external source.
     *
     * @return The FlowsheetReadingExternalSource that matches the passed-in int, or UNKNOWN if no match was found.
     */
    public static FlowsheetReadingExternalSource getExternalSource(int value)
    {
        // Linear scan where the first match wins, so codes must stay unique. Any unmatched value,
        // as well as -1, yields UNKNOWN.
        for (FlowsheetReadingExternalSource dt : FlowsheetReadingExternalSource.values())
        {
            if (dt.getValue() == value)
            {
                return dt;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns the int representation of this FlowsheetReadingExternalSource
     *
     * @return The int representation of this FlowsheetReadingExternalSource
     */
    public int getValue()
    {
        return _value;
    }
}
