package epic.mychart.graphics;

/**
 * The helper class to manage the verification of and the placement/scaling of
 * various kinds of objects in a bar graph.
 */
final class BarCanvasHelper extends CanvasHelper
{
	/**
	 * The data we're graphing.
	 */
	private BarData _barData;

	/**
	 * Whether negative values are allowed in the graph.
	 */
	private boolean _negativeAllowed;

	/**
	 * Initializes a new instance of the BarCanvasHelper class.
	 * 
	 * @param barData The data we're graphing.
	 * @param totalDeviceWidth The width of the view we're drawing in.
	 * @param totalDeviceHeight The height of the view we're drawing in.
	 * @param logicalWidth The logical width of the canvas we're drawing in.
	 * @param logicalHeight The logical height of the canvas we're drawing in.
	 */
	public void init(BarData barData, int totalDeviceWidth, int totalDeviceHeight, double logicalWidth, double logicalHeight)
	{
		// Same as the full overload with zero padding on all four sides.
		init(barData,
				totalDeviceWidth,
				totalDeviceHeight,
				logicalWidth,
				logicalHeight,
				0,
				0,
				0,
				0);
	}

	/**
	 * Initializes a new instance of the BarCanvasHelper class.
	 * 
	 * @param barData The data we're graphing.
	 * @param totalDeviceWidth The width of the view we're drawing in.
	 * @param totalDeviceHeight The height of the view we're drawing in.
	 * @param logicalWidth The logical width of the canvas we're drawing in.
	 * @param logicalHeight The logical height of the canvas we're drawing in.
	 */
	public void init(BarData barData,
					 int totalDeviceWidth,
					 int totalDeviceHeight,
					 double logicalWidth,
					 double logicalHeight,
					 double paddingLeft,
					 double paddingRight,
					 double paddingTop,
					 double paddingBottom)
	{
		super.init(totalDeviceWidth,
				totalDeviceHeight,
				logicalWidth,
				logicalHeight,
				paddingLeft,
				paddingRight,
				paddingTop,
				paddingBottom);

		// setupY reads _barData, so this assignment must come before it.
		_barData = barData;
		setupY();
	}

	/**
	 * Discovers the minimum and maximum Y values that the graph can support.
	 */
	private void setupY()
	{
		//Loop through the data and find the min and max.
		for (int i = 0; i < _barData.size(); i++)
		{
			//Get i'th Y value.
			double currRawY = _barData.getRawValue(i);

			//See how it compares next to our minimum.
			setRawMinY(currRawY);

			//See how it compares next to our maximum.
			setRawMaxY(currRawY);

			// See if negative values are allowed.
			if (currRawY < 0)
			{
				// This flag is only ever set to true here, so on a reused helper it stays true
				// across later init calls.
				setNegativeAllowed(true);
			}
		}

		// If no negative values were specified in the data, and if 0 is lower than what min we have,
		// then change our min to 0 so that we don't show the negative region.
		if (!isNegativeAllowed() && getRawMinY() > 0)
		{
			// Example: values 3, 7 and 5 with no negatives give a minimum of 0, so bars rise from
			// the base line instead of from 3.
			setRawMinY(0);
		}
	}

	/**
	 * Overrides the maximum Y value to be tracked for the associated data-set.
	 * @param rawMaxY The new maximum Y value of the graph.
	 */
	void setMaxY(double rawMaxY)
	{
		setRawMaxY(rawMaxY);
	}

	/**
	 * Overrides the minimum Y value to be tracked for the associated data-set.
	 * @param rawMinY The new minimum Y value of the graph.
	 */
	void setMinY(double rawMinY)
	{
		// When negatives are not allowed, a negative minimum is ignored outright, not clamped to
		// 0, and the current minimum stays.
		if (!isNegativeAllowed() && rawMinY < 0)
		{
			return;
		}

		setRawMinY(rawMinY);
	}

	/** @return Whether negative values are allowed in the graph. */
	boolean isNegativeAllowed()
	{
		return _negativeAllowed;
	}

	/**
	 * Sets whether negative values are allowed in the graph.
	 * @param negativeAllowed Whether negative values are allowed in the graph.
	 */
	void setNegativeAllowed(boolean negativeAllowed)
	{
		_negativeAllowed = negativeAllowed;
	}
}
