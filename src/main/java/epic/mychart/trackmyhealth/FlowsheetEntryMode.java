package epic.mychart.trackmyhealth;

/**
 * Mode (frequency of unit of time) of which a flowsheet value is entered on.
 */
enum FlowsheetEntryMode {
    NORMAL(1),
    DAY(2);

    private final int _value;

    FlowsheetEntryMode(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    /**
     * An unrecognized code falls back to NORMAL rather than returning null.
     */
    public static FlowsheetEntryMode toEntryMode(int value)
    {
        for (FlowsheetEntryMode mode : FlowsheetEntryMode.values())
        {
            if (mode.getValue() == value)
            {
                return mode;
            }
        }
        return NORMAL;
    }
}
