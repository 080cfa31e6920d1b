package epic.mychart.graphics;

import java.util.Arrays;

/**
 * The data set to be displayed in a bar graph.
 */
public class BarData extends GraphData
{
    private GraphText[] _data;

    /**
     * Initializes a new instance of the BarData class
     *
     * @param name The name of the data
     * @param data The data to be displayed
     */
    private BarData(String name, double[] data)
    {
        super(name);
        _data = new GraphText[0];
        GraphText[] texts = new GraphText[data.length];
        for (int i = 0; i < data.length; i++)
        {
            // Each value gets empty display text, so the X axis draws no label for these bars.
            texts[i] = new GraphText(data[i], "");
        }
        setNumeric(true);
        _data = Arrays.copyOf(texts, texts.length);
    }

    /**
     * Initializes a new instance of the BarData class.
     *
     * @param name The name of the data
     * @param data The data to be displayed
     */
    private BarData(String name, GraphText[] data)
    {
        super(name);
        _data = new GraphText[0];
        setNumeric(true);
        // Arrays.copyOf is shallow: the GraphText objects are shared with the caller's array, so
        // setRawValue through either changes both.
        _data = Arrays.copyOf(data, data.length);
    }

    /**
     * Copy constructor. Initializes a new instance of the {@link BarData} class
     * with a copy of the data array of the given instance.
     *
     * @param data The data to create this {@link BarData} with.
     */
    BarData(BarData data)
    {
        // Shares the GraphText elements of data, as the private constructor copies only the array.
        this(data.getName(), data._data);
    }

    @Override
    public int size()
    {
        return _data.length;
    }

    @Override
    public boolean isEmpty()
    {
        for (GraphText d : _data)
        {
            // Counts as empty when every value is zero by GraphicsUtil.isZero, and also when there
            // are no entries.
            if (!GraphicsUtil.isZero(d.getRawValue()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Comparisons are strict: with a warning max of 10, a value of 10 is normal and 10.5 is
     * abnormal.
     */
    public boolean isAbnormal(double value)
    {
        //Do we have a max and is it greater than our value?
        if (isWarningMaxYSet() && value > getWarningMaxY())
            return true;

        //Do we have a min and is it less than our value?
        return isWarningMinYSet() && value < getWarningMinY();
    }

    public double getRawValue(int i)
    {
        // Out-of-range indexes are clamped, not rejected: with size 3, i = -2 reads entry 0 and i
        // = 7 reads entry 2. An empty array still throws.
        if (i <= 0)
            return _data[0].getRawValue();
        if (i >= size() - 1)
            return _data[size() - 1].getRawValue();

        return _data[i].getRawValue();
    }

    /**
     * Same clamping as getRawValue; an empty array still throws.
     */
    public String getDisplayText(int i)
    {
        if(i <= 0){
            return _data[0].getDisplayText();
        }

        if(i >= size() - 1){
            return _data[size() - 1].getDisplayText();
        }

        return _data[i].getDisplayText();
    }

    /**
     * Clamps like getRawValue, so an out-of-range index silently overwrites the first or last
     * entry.
     */
    public void setRawValue(int i, double value)
    {
        if (i <= 0)
        {
            _data[0].setRawValue(value);
        }
        else if (i >= size() - 1)
        {
            _data[size() - 1].setRawValue(value);
        }
        else
        {
            _data[i].setRawValue(value);
        }
    }

    /**
     * Clamps like getRawValue, so an out-of-range index overwrites the first or last entry's text.
     */
    public void setDisplayText(int i, String displayText)
    {
        if (i <= 0)
        {
            _data[0].setDisplayText(displayText);
        }
        else if (i >= size() - 1)
        {
            _data[size() - 1].setDisplayText(displayText);
        }
        else
        {
            _data[i].setDisplayText(displayText);
        }
    }

    /**
     * build returns the same instance every time, so setters called after build still change the
     * built object.
     */
    public static class Builder
    {
        private final BarData _barData;

        public Builder(String name, double[] data)
        {
            _barData = new BarData(name, data);
        }

        public Builder(String name, GraphText[] data)
        {
            _barData = new BarData(name, data);
        }

        public Builder setUnit(String units)
        {
            _barData.setUnit(units);
            return this;
        }

        public Builder setWarningMaxY(double warningMaxY)
        {
            _barData.setWarningMaxY(warningMaxY);
            return this;
        }

        public Builder setWarningMinY(double warningMinY)
        {
            _barData.setWarningMinY(warningMinY);
            return this;
        }

        public BarData build()
        {
            return _barData;
        }
    }
}
