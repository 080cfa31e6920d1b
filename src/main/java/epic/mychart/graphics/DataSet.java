package epic.mychart.graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a collection of data points all in the same category. This will
 * be used when creating the sparklines graph.
 *
 */
public class DataSet extends GraphData
{
	/**
	 * List containing the data points in the data set
	 */
	private final List<DataPoint> _dataPoints = new ArrayList<DataPoint>();

	/**
	 * Class used to build DataSet objects.
	 */
	public static class Builder
	{
		/**
		 * The dataset to build.
		 */
		private final DataSet _dataSet;

		/**
		 * Builds a DataSet and keeps track of the options.
		 *
		 * @param name - {@code String} name of the data set
		 */
		public Builder(String name)
		{
			// Starts from an empty list of points.
			this(name, new ArrayList<DataPoint>());
		}

		/**
		 * Builds a DataSet and keeps track of the options.
		 *
		 * @param name    - {@code String} name of the data set
		 * @param points - {@code List<DataPoint>} list to start the list with
		 */
		public Builder(String name, List<DataPoint> points)
		{
			// The points are copied into the set's own list, so later changes to the passed list
			// do not reach it. A null list makes addAll throw NullPointerException.
			_dataSet = new DataSet(name, points);
		}

		/**
		 * Adds an indicator specifying whether this dataset is numeric/scalar or not
		 * @param numeric {@code boolean} indicator
		 * @return {@code Builder} this builder
		 */
		public Builder setNumeric(boolean numeric)
	    {	    	
			// setUnit and both warning setters force numeric back to true, so setNumeric(false)
			// only holds if it is called after them.
			_dataSet.setNumeric(numeric);
			
			return this;
	    }

		/**
		 * Adds a unit to the data set
		 *
		 * @param unit - {@code String} the unit of the data set
		 * @return {@code Builder} this builder
		 */
		public Builder setUnit(String unit)
		{
			_dataSet.setUnit(unit);

            return this;
		}

		/**
		 * Adds a maximum warning range to the dataset
		 *
		 * @param warningMaxY - {@code double} the max warning range of the data set
		 * @return {@code Builder} this builder
		 */
		public Builder setWarningMaxY(double warningMaxY)
		{
			_dataSet.setWarningMaxY(warningMaxY);

            return this;
		}

		/**
		 * Adds a minimum warning range to the data set
		 *
		 * @param warningMinY - {@code double} the min warning range of the data set
		 * @return {@code Builder} this builder
		 */
		public Builder setWarningMinY(double warningMinY)
		{
			_dataSet.setWarningMinY(warningMinY);

            return this;
		}

		/**
		 * Builds the DataSet object
		 *
		 * @return {@code DataSet} the fully built DataSet object
		 */
		public DataSet build()
		{
			// Returns the same instance every time and does not copy it. Builder calls made after
			// build still change a set that was already returned.
			return _dataSet;
		}
	}

	/**
	 * Constructor specifying the name of the data set and a collection of {@code DataPoint} objects to add
	 *
	 * @param points - {@code List<DataPoint>} collection of points to add to the data set
	 * @param name - {@code String} the name of the data set
	 */
	private DataSet(String name, List<DataPoint> points)
	{
		super(name);

        // Clear points and add the new points
        _dataPoints.clear();
        _dataPoints.addAll(points);
	}

	/**
	 * Checks if there are no data sets or if there is no data in the data set
	 *
	 * @param dataSets {@code DataSet[]} data sets
	 * @return {@code boolean} true if there is no data in the data sets, otherwise false
	 */
	public static boolean isDataSetsEmpty(DataSet[] dataSets)
	{
		// A null array counts as empty. Null entries inside it are skipped; one non-empty set is
		// enough to return false.
		if(dataSets == null)
		{
			return true;
		}

		boolean containsNoPoints = true;

		for(DataSet dataSet : dataSets)
		{
			if(dataSet != null && !dataSet.isEmpty())
			{
				containsNoPoints = false;
			}
		}
		return containsNoPoints;
	}

    /**
     * Gets the data points from the data set
     *
     * @return {@code List<DataPoint>} unmodifiable list of data points
     */
    List<DataPoint> getDataPoints()
    {
        // A read-only view of the live list, so points added later through addDataPoint show up in
        // it.
        return Collections.unmodifiableList(_dataPoints);
    }

    /**
     * Adds a new DataPoint to the existing data set
     *
     * @param newPoint - new DataPoint to be added to data set
     */
    public void addDataPoint(DataPoint newPoint)
    {
        _dataPoints.add(newPoint);
    }

    @Override
    public int size()
    {
        // isEmpty in GraphData is based on this count.
        return _dataPoints.size();
    }
}
