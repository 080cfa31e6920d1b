package epic.mychart.trackmyhealth;

/**
 * Enum for the types of entries that can be posted to a flowsheet row.
 */
enum FlowsheetEntryType
{
    PATIENT_ENTERED(1),
    DEVICE_SYNCED(2);

    private final int _value;

    private FlowsheetEntryType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * An unrecognized code maps to PATIENT_ENTERED, so the result is never null.
     */
    public static FlowsheetEntryType toEntryType(int value)
    {
        for (FlowsheetEntryType type : FlowsheetEntryType.values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }
        return PATIENT_ENTERED;
    }
}
