/*
 * Row value categories, each with an integer code; toRowValueType maps a code back to its
 * constant.
 */
package epic.mychart.trackmyhealth;

/**
 * Different types of Flowsheet values (categories).
 */
public enum FlowsheetRowValueType {
    NUMERIC(1),
    STRING(2),
    CUSTOM_LIST(8);

    private final int _value;

    FlowsheetRowValueType(int value) {
        this._value = value;
    }

    public static FlowsheetRowValueType toRowValueType(int type) {
        for (FlowsheetRowValueType rowValueType : FlowsheetRowValueType.values()) {
            if (rowValueType.getValue() == type) {
                return rowValueType;
            }
        }
        // Unknown codes fall back to NUMERIC: toRowValueType(8) gives CUSTOM_LIST, but
        // toRowValueType(4) gives NUMERIC.
        return NUMERIC;
    }

    public int getValue() {
        return _value;
    }
}
