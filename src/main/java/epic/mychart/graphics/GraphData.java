package epic.mychart.graphics;

/**
 * This class represents all the data that makes up a graph (Data sets, warning lines, etc...). 
 *
 */
abstract class GraphData
{
	/**
	 * The name of the data
	 */
	private final String _name;

	/**
	 * The unit of the y values represented as a string
	 */
	private String _unit;

	/**
	 * The maximum warning level for the domain that this data represents in domain's range
	 */
	private double _warningMaxY;

	/**
	 * True if the max Y warning has been set, otherwise false
	 */
	private boolean _warningMaxYSet;

	/**
	 * The minimum warning level for the domain that this data represents in domain's range
	 */
	private double _warningMinY;

	/**
	 * True if the min Y warning has been set, otherwise false
	 */
	private boolean _warningMinYSet;
	
	/**
	 * Flag indicating whether this graph data is numeric or not
	 */	
	private boolean _numeric;
	
    /**
     * Unit, warning levels and the numeric flag start out as null, 0 and false.
     */
    GraphData(String name)
	{
		_name = name;
	}


	/**
	 * Gets a value indicating whether this graph data has data
	 *
	 * @return {@code boolean} true if there are no data points, otherwise false
	 */
	public boolean isEmpty()
	{
		return size() == 0;
	}

	/**
	 * Gets the number of data represented
	 *
	 * @return {@code int} number of data represented
	 */
	public abstract int size();

	/**
	 * Gets the name of the data.
	 *
	 * @return {@code String} name of the data
	 */
	public String getName()
	{
		return _name;
	}

	/**
	 * Gets the unit of measurement for this data represented as a string
	 *
	 * @return {@code String} unit of measurement for this data
	 */
	public String getUnit()
	{
		return _unit;
	}

	/**
	 * Gets the maximum warning level for the data
	 *
	 * @return {@code double} maximum warning level for the data
	 */
	double getWarningMaxY()
	{
		// Returns 0 when the level was never set. Check isWarningMaxYSet to tell that apart from a
		// real level of 0.
		return _warningMaxY;
	}

	/**
	 * Gets the minimum warning level for the data
	 *
	 * @return {@code double} minimum warning level for the data
	 */
	double getWarningMinY()
	{
		// Returns 0 when the level was never set. Check isWarningMinYSet to tell that apart from a
		// real level of 0.
		return _warningMinY;
	}
	
    /**
     * Whether this data is numeric/scalar or not
     *
     * @return {@code boolean} true if the data is numeric, otherwise false
     */
    public boolean isNumeric()
    {
        return _numeric;
    }
    
	/**
	 * Determines if max is set
	 *
	 * @return {@code boolean} true is max is set, otherwise false
	 */
	boolean isWarningMaxYSet()
	{
		return _warningMaxYSet;
	}

	/**
	 * Determines if min is set
	 *
	 * @return {@code boolean} true is min is set, otherwise false
	 */
	boolean isWarningMinYSet()
	{
		return _warningMinYSet;
	}

    protected void setNumeric(boolean numeric)
    {
    	_numeric = numeric;
    }

	/**
	 * Adds a unit to the data set and marks the data as numeric
	 *
	 * @param unit - {@code String} the unit of the data
	 */
	protected void setUnit(String unit)
	{
		_unit = unit;
        // Setting a unit or either warning level forces the numeric flag on. A later
        // setNumeric(false) is the only way to clear it.
        _numeric = true;
	}

	/**
	 * Adds a maximum warning range to the data set
	 *
	 * @param warningMaxY - {@code double} the max warning range of the data
	 */
	void setWarningMaxY(double warningMaxY)
	{
		_warningMaxY = warningMaxY;
		// The flag separates an unset level from one deliberately set to 0.
		_warningMaxYSet = true;
        _numeric = true;
	}

	/**
	 * Adds a minimum warning range to the data set
	 *
	 * @param warningMinY - {@code double} the min warning range of the data
	 */
	void setWarningMinY(double warningMinY)
	{
		_warningMinY = warningMinY;
		_warningMinYSet = true;
        _numeric = true;
	}
}
