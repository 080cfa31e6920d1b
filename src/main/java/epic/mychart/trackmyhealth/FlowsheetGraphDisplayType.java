package epic.mychart.trackmyhealth;

/**
 * Enum of states for Flowsheet Graph.
 */
enum FlowsheetGraphDisplayType
{
    /**
     * No numeric codes here; reordering changes ordinal() and the values() order.
     */
    DATA_DISPLAYED,         // Graph displays entries
    EMPTY_NO_DATA_IN_RANGE, // There is no data in the range
    EMPTY_TAP_TO_ADD_READINGS, // Tracker can be added to
    EMPTY_NO_DATA     // There is no data
}
