package epic.mychart.graphics;

/**
 * Special implementation of {@link CanvasHelper} which is tailored toward holding {@link DataSet}s.
 */
class PointCanvasHelper extends CanvasHelper {

    /**
     * The dataset represented in this helper
     */
    private DataSet[] _dataSets;

    /**
     * Standard initialization method.  Allows for a pre-configured logical width and logical height of the
     * corresponding canvas, with no padding.
     *
     * @param dataSets      Data sets that these canvas coordinates return or translate to and from
     * @param width         The <i>actual</i> width of the corresponding canvas
     * @param height        The <i>actual</i> height of the corresponding canvas
     * @param logicalWidth  Initialized width of the canvas for the data points, as set in {@link GraphView}
     * @param logicalHeight Initialized height of the canvas for the data points, as set in {@link GraphView}
     */
    public void init(DataSet[] dataSets, final int width, final int height, final double logicalWidth, final double logicalHeight) {
        // Same as the full init with all four paddings set to zero.
        init(dataSets, width, height, logicalWidth, logicalHeight, 0, 0, 0, 0);
    }

    /**
     * Expanded initialization method, allowing for customized padding and a pre-set logical size.
     *
     * @param dataSets             Data that this graph will represent
     * @param width                The <i>actual</i> width of the corresponding canvas
     * @param height               The <i>actual</i> height of the corresponding canvas
     * @param logicalWidth         Initialized width of the canvas for the data points, as set in {@link GraphView}
     * @param logicalHeight        Initialized height of the canvas for the data points, as set in {@link GraphView}
     * @param logicalPaddingLeft   The logical padding on the left of the graph
     * @param logicalPaddingRight  The logical padding on the right of the graph
     * @param logicalPaddingTop    The logical padding above the graph
     * @param logicalPaddingBottom The logical padding below the graph
     */
    public void init(DataSet[] dataSets, final int width, final int height, final double logicalWidth, final double logicalHeight, final double logicalPaddingLeft, final double logicalPaddingRight, final double logicalPaddingTop, final double logicalPaddingBottom) {
        // Base init runs first, then setupX applies the x extents of the data on top of what the
        // base init set.
        super.init(width, height, logicalWidth, logicalHeight, logicalPaddingLeft, logicalPaddingRight, logicalPaddingTop, logicalPaddingBottom);
        _dataSets = dataSets;
        setupX();
    }

    /**
     * Sets the maximum x value for this graph
     *
     * @param maxX The maximum x value the graph can show at one time
     */
    void setMaxX(final double maxX) {
        // Delegates to setRawMaxX, the same setter that setupX calls for every data point.
        setRawMaxX(maxX);
    }

    /**
     * Sets the minimum x value for this graph
     *
     * @param minX The minimum x value the graph can show at one time
     */
    void setMinX(final double minX) {
        setRawMinX(minX);
    }

    /**
     * Sets the values for the x-axis using the data points of each data set.
     *
     * @see #setRawMaxX(double)
     * @see #setRawMinX(double)
     */
    private void setupX() {
        // A null array or null entries contribute nothing. An empty data set leaves the x extent
        // as the base init left it.
        if (_dataSets == null) {
            return;
        }
        for (final DataSet sortedDataSet : _dataSets) {
            if (sortedDataSet == null) {
                continue;
            }
            for (final DataPoint dataPoint : sortedDataSet.getDataPoints()) {
                final double value = dataPoint.getX();
                // Both setters receive every x. The result covers all points only if they widen
                // the current bounds rather than overwrite them.
                setRawMinX(value);
                setRawMaxX(value);
            }
        }
    }

    /**
     * Returns the data sets
     *
     * @return the data sets represented in this helper
     */
    DataSet[] getDataSets() {
        // Returns the stored array itself, the same one passed to init.
        return _dataSets;
    }
}
