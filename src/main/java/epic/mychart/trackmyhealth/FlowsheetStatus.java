package epic.mychart.trackmyhealth;

/**
 * Represents the status of a flowsheet.
 */
enum FlowsheetStatus
{
    // No status modifier on the flowsheet
    ACTIVE(1),
    // This flowsheet is completed
    COMPLETED(2);

    /**
     * The numbers 1 and 2 are what getValue returns and toStatus accepts.
     */
    private final int _value;

    FlowsheetStatus(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * Unknown values, including 0 and negatives, fall back to ACTIVE, so this never returns null.
     */
    public static FlowsheetStatus toStatus(int value)
    {
        FlowsheetStatus[] dataTypes = FlowsheetStatus.values();

        for (FlowsheetStatus dataType : dataTypes)
        {
            if (dataType.getValue() == value)
            {
                return dataType;
            }
        }

        // The default data type is active.
        return ACTIVE;
    }
}
