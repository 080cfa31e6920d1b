package epic.mychart.graphics;

/**
 * A data point for our sparklines graph that has an x-value, y-value, and whether it is
 * abnormal.
 *
 */
public class DataPoint
{
    /**
     * The default value for a non numeric y value
     */
    private static final double NON_NUMERIC = 0;

    /**
     * The x value of this data point
     */
    private final double _x;

    /**
     * The y value of this data point
     */
    private final double _y;

    /**
     * True if this point is abnormal, otherwise false. Determines what color the point
     * will be drawn in on the sparklines graph
     */
    private final boolean _abnormal;
    
    /**
     * Indicates whether this data point is numeric/scalar or not
     */    
    private boolean _numeric = true;

    /**
     * Constructor
     *
     * @param x - {@code double} x value of the data point
     */
    public DataPoint(double x)
    {
        // A point built without a y value is marked non-numeric.
        this(x, false);
    }

    /**
     * Constructor
     *
     * @param x        - {@code double} x value of the data point
     * @param abnormal - {@code boolean} flag which determines whether the point is abnormal
     */
    public DataPoint(double x, boolean abnormal)
    {
        // The flag is cleared after delegating, because the three-argument constructor leaves it
        // at its initial true. Such a point reports y as 0, and isNumeric tells it apart from a
        // real 0.
        this(x, NON_NUMERIC, abnormal);
        _numeric = false;
    }

    /**
     * Constructor
     *
     * @param x - {@code double} x value of the data point
     * @param y - {@code double} y value of the data point
     */
    public DataPoint(double x, double y)
    {
        // A numeric point; _numeric keeps its initial value of true.
        this(x, y, false);
    }

    /**
     * Constructor
     *
     * @param x        - {@code double} x value of the data point
     * @param y        - {@code double} y value of the data point
     * @param abnormal - {@code boolean} flag which determines whether the point is abnormal
     */
    public DataPoint(double x, double y, boolean abnormal)
    {
        _x = x;
        _y = y;
        _abnormal = abnormal;
    }

    /**
     * Gets the x value of the data point
     *
     * @return {@code double} value of the data point
     */
    public double getX()
    {
        return _x;
    }

    /**
     * Gets the y value of the data point
     *
     * @return {@code double} value of the data point
     */
    public double getY()
    {
        return _y;
    }

    /**
     * Gets whether this point abnormal
     *
     * @return {@code boolean} true if this point is abnormal, otherwise false.
     */
    public boolean isAbnormal()
    {
    	return _abnormal;
    }

	/**
	 * Whether this data point is numeric/scalar or not
	 *
	 * @return {@code boolean} true if the data point is numeric, otherwise false
	 */
	public boolean isNumeric()
    {
    	return _numeric;
    }
}
