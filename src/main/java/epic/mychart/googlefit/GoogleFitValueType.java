/*
 * Maps each value kind to its key string. getValueTypeString gives the key to look up in a data
 * point's value.
 */
package epic.mychart.googlefit;

/**
 * The field of a Google Fit data point value that holds the number: "intVal" for integer data
 * types (step count), "fpVal" for floating point ones (weight, height, heart rate, ...).
 */
public enum GoogleFitValueType
{
    INTEGER_VALUE("intVal"),
    FLOAT_POINT_VALUE("fpVal");

    private final String _valueTypeString;

    GoogleFitValueType(String valueTypeString)
    {
        _valueTypeString = valueTypeString;
    }

    public String getValueTypeString()
    {
        return _valueTypeString;
    }
}
