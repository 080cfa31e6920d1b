package epic.mychart.trackmyhealth;

/**
 * Indicates whether a flowsheet row's numeric values must be always positive or negative.
 */
enum FlowsheetDataSign
{
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
     */
    ALL_ALLOWED, POSITIVE_ONLY, POSITIVE_OR_ZERO, NEGATIVE_ONLY, NEGATIVE_OR_ZERO
}
