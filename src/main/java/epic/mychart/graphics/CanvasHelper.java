package epic.mychart.graphics;

/**
 * Helper class for Canvas. This class has some basic tools to help
 * manage draw calls on a canvas. It can translate "device" or raw
 * pixels to "logical" pixels and back. It can also convert to our 
 * logical coordinates and back.
 *
 */
/* package */ abstract class CanvasHelper
{
    // Canvas Dimensions - Size of the drawing area in pixels
    private int _canvasWidth;
    private int _canvasHeight;

    // Our logical dimensions. It uses double since raw values must map to the logical coordinate space
    private double _logicalWidth;
    private double _logicalHeight;

    // Padding around the logical area
    private double _logicalPaddingLeft;
    private double _logicalPaddingRight;
    private double _logicalPaddingTop;
    private double _logicalPaddingBottom;

    // The minimum and maximum X and Y values we have received
    private double _rawMinX;
    /**
     * Min and max start at opposite extremes (see initRawMinAndMax), so the first value given to
     * each setter always replaces them, whatever its sign.
     */
    private double _rawMaxX;
    private double _rawMinY;
    private double _rawMaxY;

    // The span of x and y values we have received; just max-min
    private double _rawSpanX;
    /**
     * Never negative, because setRawSpanX/Y clamp anything below zero to 0. A span of 0 means
     * either a single value or that min and max have not both been seen yet.
     */
    private double _rawSpanY;
 
    /**
     * Initializes this object and resets all values to work with the current canvas width and height
     * @param canvasWidth the width of the canvas we are drawing on
     * @param canvasHeight the height of the canvas we are drawing on
     * @param logicalWidth the desired logical width of the canvas
     * @param logicalHeight the desired logical height of the canvas
     */
    public void init(int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight)
    {
        // Zero padding makes the drawing area the whole logical area.
        init(canvasWidth, canvasHeight, logicalWidth, logicalHeight, 0, 0, 0, 0);
    }

    /**
     * Initializes this object and resets all values to work with the current canvas width and height, as well as the provided padding amounts
     * @param canvasWidth the width of the canvas we are drawing on
     * @param canvasHeight the height of the canvas we are drawing on
     * @param logicalWidth the desired logical width of the canvas
     * @param logicalHeight the desired logical height of the canvas
     * @param logicalPaddingLeft the desired logical left padding of the canvas
     * @param logicalPaddingRight the desired logical right padding of the canvas
     * @param logicalPaddingTop the desired logical top padding of the canvas
     * @param logicalPaddingBottom the desired logical bottom padding of the canvas
     */
    public void init(int canvasWidth, int canvasHeight, double logicalWidth, double logicalHeight, double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom)
    {
        // Setup all the different values to define this base canvas drawer
        setCanvasWidth(canvasWidth);
        // Each setter throws IllegalArgumentException on a bad value. A throw leaves the fields
        // set before it changed and skips the reset of the raw bounds. The bounds are reset last,
        // so raw values must be fed in after init; a later init discards them.
        setCanvasHeight(canvasHeight);
        setLogicalWidth(logicalWidth);
        setLogicalHeight(logicalHeight);
        setLogicalPaddingLeft(logicalPaddingLeft);
        setLogicalPaddingRight(logicalPaddingRight);
        setLogicalPaddingTop(logicalPaddingTop);
        setLogicalPaddingBottom(logicalPaddingBottom);

        // We have not seen anything yet
        initRawMinAndMax();
    }

    /**
     * Updates the x max value if the new x value is greater than the current max
     * @param x the new x max
     */
    /* package */ void setRawMaxX(double x)
    {
        // Only ever widens the range. A value at or inside the current bound leaves it alone and
        // does not recompute the span.
        if (_rawMaxX < x)
        {
            _rawMaxX = x;
            resetRawSpanX();
        }
    }

    /**
     * Updates the x min value if the new x value is less than the current min
     * @param x the new x min
     */
    /* package */ void setRawMinX(double x)
    {
        // Strict comparison, so repeating the current minimum changes nothing.
        if (_rawMinX > x)
        {
            _rawMinX = x;
            resetRawSpanX();
        }
    }

    /**
     * Updates the y max value if the new y value is greater than the current max
     * @param y the new y max
     */
    /* package */ void setRawMaxY(double y)
    {
        if (_rawMaxY < y)
        {
            _rawMaxY = y;
            resetRawSpanY();
        }
    }

    /**
     * Updates the y min value if the new y value is less than the current min
     * @param y the new y min
     */
    /* package */ void setRawMinY(double y)
    {
        if (_rawMinY > y)
        {
            _rawMinY = y;
            resetRawSpanY();
        }
    }

    /**
     * Finds the span of x values we have seen; max - min
     */
    private void resetRawSpanX()
    {
        // With only one side seen, max - min is hugely negative (for example 5 -
        // Double.MAX_VALUE), and setRawSpanX turns that into 0.
        setRawSpanX(_rawMaxX - _rawMinX);
    }

    /**
     * Finds the span of y values we have seen; max - min
     */
    private void resetRawSpanY()
    {
        setRawSpanY(_rawMaxY - _rawMinY);
    }

    /**
     * Sets the width of the canvas
     * @param canvasWidth the width of the canvas
     */
    private void setCanvasWidth(int canvasWidth)
    {
        // The device-to-logical conversions divide by the canvas width and height, so these must
        // be positive.
        if (canvasWidth <= 0)
        {
            throw new IllegalArgumentException("Canvas width must be greater than zero.");
        }
        _canvasWidth = canvasWidth;
    }

    /**
     * Sets the height of the canvas
     * @param canvasHeight the height of the canvas
     */
    private void setCanvasHeight(int canvasHeight)
    {
        if (canvasHeight <= 0)
        {
            throw new IllegalArgumentException("Canvas height must be greater than zero.");
        }
        _canvasHeight = canvasHeight;
    }

    /**
     * Sets the logical width of the canvas
     * @param logicalWidth the logical width of the canvas
     */
    private void setLogicalWidth(double logicalWidth)
    {
        // Written as !(x > 0) so NaN is rejected as well; a plain x <= 0 test would let NaN
        // through.
        if (!(logicalWidth > 0))
        {
            throw new IllegalArgumentException("Logical width must be greater than zero.");
        }
        _logicalWidth = logicalWidth;
    }

    /**
     * Sets the logical height of the canvas
     * @param logicalHeight the logical height of the canvas
     */
    private void setLogicalHeight(double logicalHeight)
    {
        if (!(logicalHeight > 0))
        {
            throw new IllegalArgumentException("Logical height must be greater than zero.");
        }
        _logicalHeight = logicalHeight;
    }

    private void setLogicalPaddingLeft(double logicalPaddingLeft)
    {
        // Zero padding is accepted here. Negative values and NaN are rejected.
        if (!(logicalPaddingLeft >= 0))
        {
            throw new IllegalArgumentException("Logical padding left must be greater than zero.");
        }
        _logicalPaddingLeft = logicalPaddingLeft;
    }

    private void setLogicalPaddingRight(double logicalPaddingRight)
    {
        if (!(logicalPaddingRight >= 0))
        {
            throw new IllegalArgumentException("Logical padding right must be greater than zero.");
        }
        _logicalPaddingRight = logicalPaddingRight;
    }

    private void setLogicalPaddingTop(double logicalPaddingTop)
    {
        if (!(logicalPaddingTop >= 0))
        {
            throw new IllegalArgumentException("Logical padding top must be greater than zero.");
        }
        _logicalPaddingTop = logicalPaddingTop;
    }

    private void setLogicalPaddingBottom(double logicalPaddingBottom)
    {
        if (!(logicalPaddingBottom >= 0))
        {
            throw new IllegalArgumentException("Logical padding bottom must be greater than zero.");
        }
        _logicalPaddingBottom = logicalPaddingBottom;
    }
    /**
     * Converts a raw x value to a point on the canvas
     * @param rawX the raw x value to map to the canvas
     * @return the x point on the canvas that corresponds to the raw x value
     */
    /* package */ float rawXToDeviceX(double rawX)
    {
        // Raw to logical to device. With logical width 100, no padding, canvas 400 px, raw min 0
        // and span 50: raw 25 becomes logical 50, then device 200.
        return logicalXToDeviceX(rawXToLogicalX(rawX));
    }

    /**
     * Converts a x point on the canvas to a raw x value that would result in this device x value
     * @param deviceX the x point on the canvas in pixels
     * @return the raw x value that maps to this device x value
     */
    /* package */ double deviceXToRawX(float deviceX)
    {
        // Inverse of rawXToDeviceX. When the x span is 0, every device x maps back to the raw
        // minimum.
        return logicalXToRawX(deviceXToLogicalX(deviceX));
    }

    /**
     * Converts a raw y value to a point on the canvas
     * @param rawY the raw y value to map to the canvas
     * @return the y point on the canvas that corresponds to the raw y value
     */
    /* package */ float rawYToDeviceY(double rawY)
    {
        return logicalYToDeviceY(rawYToLogicalY(rawY));
    }

    /**
     * Converts a y point on the canvas to a raw y value that would result in this device y value
     * @param deviceY the y point on the canvas in pixels
     * @return the raw y value that maps to this device y value
     */
    /* package */ double deviceYToRawY(float deviceY)
    {
        return logicalYToRawY(deviceYToLogicalY(deviceY));
    }

    // LOGICAL TO DEVICE

    /**
     * Converts a logical x value to a point on the canvas
     * @param logicalX the logical x value to map to the canvas
     * @return the x point on the canvas that corresponds to the logical x value, or -1 if there was an error
     */
    /* package */ float logicalXToDeviceX(double logicalX)
    {
        // setLogicalWidth accepts any positive value, so this catches widths below GraphicsUtil's
        // 0.00001 tolerance.
        if (GraphicsUtil.isZero(_logicalWidth))
        {
            return -1;
        }
        // For example, logical 25 of width 100 on a 400 px canvas gives 100 px.
        return (float)(logicalX / _logicalWidth * _canvasWidth);
    }

    /**
     * Converts a x point on the canvas to a logical x value that would result in this device x value
     * @param deviceX the x point on the canvas in pixels
     * @return the logical x value that maps to this device x value, or -1 if there was an error
     */
    private double deviceXToLogicalX(float deviceX)
    {
        if (GraphicsUtil.isZero(_canvasWidth))
        {
            return -1;
        }
        // deviceX is a float and the width an int, so the division is floating point. For example,
        // 100 px of 400 px at width 100 gives 25.
        return deviceX / _canvasWidth * _logicalWidth;
    }

    /**
     * Converts a logical y value to a point on the canvas
     * @param logicalY the logical y value to map to the canvas
     * @return the y point on the canvas that corresponds to the logical y value, or -1 if there was an error
     */
    /* package */ float logicalYToDeviceY(double logicalY)
    {
        if (GraphicsUtil.isZero(_logicalHeight))
        {
            return -1;
        }
        // Device y grows downward while logical y grows upward, so the result is flipped. Logical
        // 0 is the bottom row (canvasHeight) and the full logical height is row 0. For example,
        // height 100 on a 200 px canvas: logical 25 gives 150.
        return (float)(_canvasHeight - (logicalY / _logicalHeight * _canvasHeight));
    }

    /**
     * Converts a y point on the canvas to a logical y value that would result in this device y value
     * @param deviceY the y point on the canvas in pixels
     * @return the logical y value that maps to this device y value, or -1 if there was an error
     */
    private double deviceYToLogicalY(float deviceY)
    {
        if (GraphicsUtil.isZero(_canvasHeight))
        {
            return -1;
        }
        // Undoes the flip: (200 - 150) / 200 * 100 = 25.
        return (_canvasHeight - deviceY) / _canvasHeight * _logicalHeight;
    }


    // RAW TO LOGICAL

    /**
     * Converts a raw x value to a logical x value
     * @param rawX the raw x value to map to a logical value
     * @return the x value in the logical coordinate space for this raw value, or -1 if there was an error
     */
    /* package */ double rawXToLogicalX(double rawX)
    {
        double drawingAreaWidth = getDrawingAreaLogicalWidth();
        // The drawing area is the logical width less both paddings. This guards the division below
        // when the paddings take up the whole width.
        if (GraphicsUtil.isZero(drawingAreaWidth))
        {
            return -1;
        }
        
        // If the span of the values is zero, then this is the only value we have, so put it in the middle
        // and do not divide by zero
        if (GraphicsUtil.isZero(_rawSpanX))
        {
            // For example, width 100 with padding 10 and 10 gives 80 / 2 + 10 = 50.
            return (drawingAreaWidth / 2) + _logicalPaddingLeft;
        }

        // For example, raw min 0, span 50, drawing width 80, left padding 10: raw 25 gives 25 / 50
        // * 80 + 10 = 50. Raw values outside min..max land outside the drawing area, in the
        // padding or beyond.
        return (rawX - _rawMinX) / _rawSpanX * drawingAreaWidth + _logicalPaddingLeft;
    }

    /**
     * Converts a logical x value to a raw x value that would result in this logical x value
     * @param logicalX the logical x value to map to a raw value
     * @return the raw x value that maps to this logical x value, or -1 if there was an error
     */
    private double logicalXToRawX(double logicalX)
    {
        double drawingAreaWidth = getDrawingAreaLogicalWidth();
        if (GraphicsUtil.isZero(drawingAreaWidth))
        {
            return -1;
        }

        // Inverse of rawXToLogicalX: logical 50 gives (50 - 10) / 80 * 50 + 0 = 25. There is no
        // zero-span branch, so with span 0 every logical x maps to the raw minimum.
        return ((logicalX - _logicalPaddingLeft) / drawingAreaWidth) * _rawSpanX + _rawMinX;
    }

    /**
     * Converts a raw y value to a logical y value
     * @param rawY the raw y value to map to a logical value
     * @return the y value in the logical coordinate space for this raw value, or -1 if there was an error
     */
    /* package */ double rawYToLogicalY(double rawY)
    {
        double drawingAreaHeight = getDrawingAreaLogicalHeight();
        if (GraphicsUtil.isZero(drawingAreaHeight))
        {
            return -1;
        }
        
        // If the span of the values is zero, then this is the only value we have, so put it in the middle
        // and do not divide by zero
        if (GraphicsUtil.isZero(_rawSpanY))
        {
            return (drawingAreaHeight / 2) + _logicalPaddingBottom;
        }

        // Measured up from the bottom padding, because logical y grows upward; logicalYToDeviceY
        // flips it to screen rows afterwards.
        return ((rawY - _rawMinY) / _rawSpanY) * drawingAreaHeight + _logicalPaddingBottom;
    }

    /**
     * Converts a logical y value to a raw y value that would result in this logical y value
     * @param logicalY the logical y value to map to a raw value
     * @return the raw y value that maps to this logical y value, or -1 if there was an error
     */
    private double logicalYToRawY(double logicalY)
    {
        double drawingAreaHeight = getDrawingAreaLogicalHeight();
        if (GraphicsUtil.isZero(drawingAreaHeight))
        {
            return -1;
        }

        // Inverse of rawYToLogicalY. With span 0 every logical y maps to the raw minimum.
        return ((logicalY - _logicalPaddingBottom) / drawingAreaHeight) * _rawSpanY + _rawMinY;
    }
    
    /**
     * Gets where the given device x lies within the drawing area, as a fraction of its logical width
     * @param deviceX the x point on the canvas in pixels
     * @return the ratio of the position within the drawing area, or -1 if there was an error
     */
    double getRatioOfPosition(float deviceX)
    {
    	// Returns 0 at the left edge of the drawing area and 1 at the right edge. Positions inside
    	// the side padding give values below 0 or above 1. For example, logical 100, padding 10
    	// and 10, canvas 400 px: device 200 gives logical 50, then (50 - 10) / 80 = 0.5.
    	double width = getDrawingAreaLogicalWidth();
    	
    	if (GraphicsUtil.isZero(width))
    	{
    		return -1;
    	}
    	
    	return (deviceXToLogicalX(deviceX) - _logicalPaddingLeft) / width;
    }

    /**
     * Resets the raw min and max values
     */
    private void initRawMinAndMax()
    {
        // We have not yet seen any data points
        _rawMaxX = -Double.MAX_VALUE;
        // Each bound starts at the opposite extreme, so until both a min and a max have been seen,
        // max is below min.
        _rawMinX = Double.MAX_VALUE;
        _rawMaxY = -Double.MAX_VALUE;
        _rawMinY = Double.MAX_VALUE;
    }

    private boolean isValid(double logicalSize, double logicalPaddingStart, double logicalPaddingEnd)
    {
        return !(logicalSize <= 0) && !(logicalPaddingStart < 0) && !(logicalPaddingEnd < 0) && logicalSize > logicalPaddingStart + logicalPaddingEnd;
    }

    /**
     * Sets the span of x values
     * @param rawSpanX the span of x values
     */
    private void setRawSpanX(double rawSpanX)
    {
        // We either have a valid span of positive size or zero
        _rawSpanX = rawSpanX > 0 ? rawSpanX : 0;
    }

    /**
     * Sets the span of y values
     * @param rawSpanY the span of y values
     */
    private void setRawSpanY(double rawSpanY)
    {
        // We either have a valid span of positive size or zero
        _rawSpanY = rawSpanY > 0 ? rawSpanY : 0;
    }

    /**
     * Gets the height of the canvas
     * @return the height of the canvas
     */
    public int getCanvasHeight()
    {
        return _canvasHeight;
    }

    /**
     * Gets the width of the canvas
     * @return the width of the canvas
     */
    public int getCanvasWidth()
    {
        return _canvasWidth;
    }

    /**
     * Gets the height of the drawing area
     * @return the height of the drawing area
     */
    /* package */ double getDrawingAreaLogicalHeight()
    {
        // Logical height less top and bottom padding, for example 100 - 5 - 15 = 80.
        return _logicalHeight - _logicalPaddingTop - _logicalPaddingBottom;
    }

    /**
     * Gets the width of the drawing area
     * @return the width of the drawing area
     */
    /* package */ double getDrawingAreaLogicalWidth()
    {
        // Logical width less left and right padding, for example 100 - 10 - 10 = 80.
        return _logicalWidth - _logicalPaddingLeft - _logicalPaddingRight;
    }

    /**
     * Gets the logical height of the canvas
     * @return the logical height of the canvas
     */
    public double getLogicalHeight()
    {
        return _logicalHeight;
    }

    public double getLogicalPaddingBottom()
    {
        return _logicalPaddingBottom;
    }

    public double getLogicalPaddingLeft()
    {
        return _logicalPaddingLeft;
    }

    public double getLogicalPaddingRight()
    {
        return _logicalPaddingRight;
    }

    public double getLogicalPaddingTop()
    {
        return _logicalPaddingTop;
    }

    /**
     * Gets the logical width of the canvas
     * @return the logical width of the canvas
     */
    public double getLogicalWidth()
    {
        return _logicalWidth;
    }

    /**
     * Gets the maximum raw x value we have seen
     * @return the maximum raw x value we have seen
     */
    /* package */ double getRawMaxX() 
    {
        return _rawMaxX;
    }

    /**
     * Gets the maximum raw y value we have seen
     * @return the maximum raw y value we have seen
     */
    /* package */ double getRawMaxY() 
    {
        return _rawMaxY;
    }

    /**
     * Gets the minimum raw x value we have seen
     * @return the minimum raw x value we have seen
     */
    /* package */ double getRawMinX() 
    {
        return _rawMinX;
    }

    /**
     * Gets the minimum raw y value we have seen
     * @return the minimum raw y value we have seen
     */
    /* package */ double getRawMinY() 
    {
        return _rawMinY;
    }

    /**
     * Gets the span of x values we have seen
     * @return the span of x values we have seen
     */
    /* package */ double getRawSpanX() 
    {
        return _rawSpanX;
    }

    /**
     * Gets the span of y values we have seen
     * @return the span of y values we have seen
     */
    /* package */ double getRawSpanY() 
    {
        return _rawSpanY;
    }
}
