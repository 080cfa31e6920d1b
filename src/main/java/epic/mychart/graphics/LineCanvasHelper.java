package epic.mychart.graphics;

/**
 * Canvas helper class for drawing line graphs.
 *
 */
/* package */ class LineCanvasHelper extends PointCanvasHelper
{
    /**
     * Initializes this object and resets all values to work with the current canvas width and height
     * @param dataSets the series we will graph
     * @param canvasWidth the width of the canvas we are drawing on
     * @param canvasHeight the height of the canvas we are drawing on
     * @param logicalWidth the desired logical width of the canvas
     * @param logicalHeight the desired logical height of the canvas
     */
    @Override
    public void init(DataSet[] dataSets, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight)
    {
        // No padding on any side.
        init(dataSets, canvasWidth, canvasHeight, logicalWidth, logicalHeight, 0, 0, 0, 0);
    }

    /**
     * Initializes this object and resets all values to work with the current canvas width and height, as well as the provided padding amounts
     * @param dataSets the series we will graph
     * @param canvasWidth the width of the canvas we are drawing on
     * @param canvasHeight the height of the canvas we are drawing on
     * @param logicalWidth the desired logical width of the canvas
     * @param logicalHeight the desired logical height of the canvas
     * @param logicalPaddingLeft the desired logical left padding of the canvas
     * @param logicalPaddingRight the desired logical right padding of the canvas
     * @param logicalPaddingTop the desired logical top padding of the canvas
     * @param logicalPaddingBottom the desired logical bottom padding of the canvas
     */
    @Override
    public void init(DataSet[] dataSets, int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight, double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom)
    {
        // The y range is scanned after super.init. setupY only widens the current bounds and never
        // resets them.
        super.init(dataSets, canvasWidth, canvasHeight, logicalWidth, logicalHeight, logicalPaddingLeft, logicalPaddingRight, logicalPaddingTop, logicalPaddingBottom);

        setupY();
    }

    /**
     * Updates the y max value if the new y value is greater than the current max
     * @param y         the new y max
     */
    /* package */ void setMaxY(double y)
    {
        // Widens the y range past the data points. A value already inside the range changes
        // nothing.
        setRawMaxY(y);
    }

    /**
     * Updates the y min value if the new y value is less than the current min
     * @param y         the new y min
     */
    /* package */ void setMinY(double y)
    {
        setRawMinY(y);
    }


    /**
     * Goes through all the data points in each series and finds the minimum and maximum y values in all the series combined
     */
    private void setupY()
    {
        // With no data sets, the y bounds stay as they are.
        if (getDataSets() == null)
        {
            return;
        }

        // Add each series and their data points
        for (DataSet dataSet : getDataSets())
        {
            // Null sets are skipped. Non-numeric points still count, with the y value of 0 that
            // DataPoint gives them.
            if (dataSet != null)
            {
                for (DataPoint point : dataSet.getDataPoints())
                {
                    double y = point.getY();

                    // Every y goes to both bounds, so a single point sets min equal to max and the
                    // span to 0, which places it in the vertical middle.
                    setRawMinY(y);
                    setRawMaxY(y);
                }
            }
        }
    }
}
