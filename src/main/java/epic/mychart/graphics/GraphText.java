package epic.mychart.graphics;

/**
 * Represents a piece of text shown on the graph. Each piece of text has a corresponding
 * numeric value so it can be placed on our canvas relative to the other pieces of text.
 *
 */
public final class GraphText
{
    /**
     * The display text for this represents canvas object
     */
    private String _displayText;

    /**
     * The raw value this object represents
     */
    private double _rawValue;

    /**
     * Creates a new GraphText object with a default display text
     * @param rawValue the raw value we should map to the screen
     */
    public GraphText(double rawValue)
    {
        // The default text is the compact form from shortenDouble, for example 1500 gives "1.5K".
        this(rawValue, GraphicsUtil.shortenDouble(rawValue));
    }

    /**
     * Creates a new GraphText object with a custom display text
     * @param rawValue      the raw value we should map to the screen
     * @param displayText   the text that will represent this object
     */
    public GraphText(double rawValue, String displayText)
    {
        _rawValue = rawValue;
        // Stored as given. Unlike setDisplayText, nothing here trims the text or turns null or
        // blank text into an empty string.
        _displayText = displayText;
    }

    /**
     * Updates the display text for this object
     *
     * @param displayText the text to show for the corresponding value
     */
    public void setDisplayText(String displayText)
    {
        if (GraphicsUtil.isNullOrWhiteSpace(displayText))
        {
            _displayText = "";
        }
        else
        {
            _displayText = displayText.trim();
        }
    }

    /**
     * Whether the the two GraphText objects are equal
     *
     * @param other {@code Object} the other object to compare
     * @return {@code boolean} true if the two objects are equal, otherwise false
     */
    @Override
    public boolean equals(Object other)
    {
        // If both references are the same, they are equal
        if (this == other)
        {
            return true;
        }
        // If other is not a GraphText, return false immediately
        else if (!(other instanceof GraphText))
        {
            return false;
        }

        GraphText otherGraphData = (GraphText)other;
        // Only the raw values are compared, within GraphicsUtil's 0.00001 tolerance. The display
        // text is ignored.
        return GraphicsUtil.isEqual(getRawValue(), otherGraphData.getRawValue());
    }

    /**
     * Gets the hash code for this object which is just the hash code of its raw value
     *
     * @return {@code int} raw value hash code for this object
     */
    @Override
    public int hashCode()
    {
        // The display text is left out, as it is in equals.
        return Double.valueOf(_rawValue).hashCode();
    }

    /**
     * Gets the text to show for the corresponding numeric value
     *
     * @return the display text
     */
    public String getDisplayText()
    {
        return _displayText;
    }

    /**
     * Gets the raw value we are mapping
     *
     * @return the raw value
     */
    public double getRawValue()
    {
        return _rawValue;
    }

    /**
     * Updates the raw value we are mapping to the screen. Please make sure this is called
     * before any canvas values are updated!!
     *
     * @param rawValue the new raw value for this object
     */
    public void setRawValue(double rawValue)
    {
        // The display text is not updated to match the new value.
        _rawValue = rawValue;
    }
}
