/*
 * Stands in as a flowsheet reading that only shows a fixed string, "-" unless another string is
 * given. It always reports the STRING type, is never abnormal and is always editable.
 */
package epic.mychart.trackmyhealth;

/**
 * A special FlowsheetReading whose value just represents something like "no value yet", etc.
 *
 */

class DummyReading extends FlowsheetReading {
    private String _dummyReadingValue = "";

    public DummyReading()
    {
        this("-");
    }

    public DummyReading(String dummyReadingValue)
    {
        _dummyReadingValue = dummyReadingValue;
    }

    @Override
    public FlowsheetRowValueType getRowValueType() {
        return FlowsheetRowValueType.STRING;
    }

    @Override
    public String getStringValue() {
        return _dummyReadingValue;
    }

    @Override
    public boolean isAbnormal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
