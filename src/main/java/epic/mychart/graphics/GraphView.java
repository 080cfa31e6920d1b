package epic.mychart.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

/**
 * Base class for graph views for our sparklines graphs. Subclassing of this class
 * will enable the ability to construct points, lines, bar graphs, etc...to represent
 * our data.
 *
 */
public abstract class GraphView extends View
{
    // The maximum alpha value
    public static final int MAX_ALPHA = 0xFF;

    /**
     * Colors used when drawing the graph
     */
    private int _normalColor;
    private int _abnormalColor;
    private int _textColor;
    private int _canvasBackgroundColor;

    /**
     * The default stroke width for the graph if it is not set by anything else
     */
    private float _strokeWidth;

    /**
     * The size of the text to draw onscreen
     */
    private float _textSize;

    /**
     * Whether to draw text
     */
    private boolean _drawText = true;
    
    /**
     * Whether to draw text on the left 
     */
    private boolean _drawTextOnLeft = true;

    /**
     * Paint objects that we will use while drawing this graph
     */
    private Paint _graphPaint;
    private Paint _textPaint;

    /**
     * The logical dimensions of the canvas to draw which correspond to a set of intended rules for drawing.
     */
    private double _logicalWidth;
    private double _logicalHeight;

    /**
     * The padding around the drawing area, in logical pixels
     */
    private double _logicalPaddingLeft;
    private double _logicalPaddingRight;
    private double _logicalPaddingTop;
    private double _logicalPaddingBottom;

    /**
     * The error message to throw when there is something terribly wrong with our graphing
     */
    /* package */ static final String GRAPHICS_EXCEPTION_MESSAGE = "Graph data or logical width or height were not set up correctly.";

    /**
     * Constructor
     *
     * @param context Context
     */
    public GraphView(Context context)
    {
        // Every constructor ends with init(), so colors, sizes and paints are ready before any
        // setter or draw call.
        super(context);

        init();
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public GraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle int
     */
    public GraphView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Initializes the "constants" of this class, not to be confused with field
     * constants or colors and such. This will set up things like the paint objects
     * and other things
     */
    private void init()
    {
        // The color in which we will draw the sparklines view
        _normalColor = ContextCompat.getColor(getContext(), R.color.shcTeal);
        _abnormalColor = ContextCompat.getColor(getContext(), R.color.shcBrick);
        _textColor = ContextCompat.getColor(getContext(), R.color.shcGray);
        _canvasBackgroundColor = ContextCompat.getColor(getContext(), R.color.White);
        // getDimensionPixelSize rounds to whole pixels, so the stroke width and text size start
        // out integral even though they are stored as floats.
        _strokeWidth = getResources().getDimensionPixelSize(R.dimen.wp_graph_line_width);
        _textSize = getResources().getDimensionPixelSize(R.dimen.wp_graph_text_size);

        // Create the objects we will use to draw this graph
        _graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both paints anti-alias. The text is centered on its x, which drawTextLogical relies on
        // when it checks half the text width against each canvas edge.
        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _graphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        _graphPaint.setStrokeWidth(_strokeWidth);
        // Copies the current field value. A later setTextSize changes only the field, not this
        // paint.
        _textPaint.setTextSize(getTextSize());
    }

    /**
     * Updates the logical values if the provided values are valid.
     * @param logicalWidth          the new logical width of the canvas
     * @param logicalHeight         the new logical height of the canvas
     * @param logicalPaddingLeft    the new logical left padding of the canvas
     * @param logicalPaddingRight   the new logical right padding of the canvas
     * @param logicalPaddingTop     the new logical top padding of the canvas
     * @param logicalPaddingBottom  the new logical bottom padding of the canvas
     */
    public void setLogicalValues(double logicalWidth, double logicalHeight, double logicalPaddingLeft, double logicalPaddingRight, double logicalPaddingTop, double logicalPaddingBottom)
    {
        // Logical width, padding left and padding right
        if (isValid(logicalWidth, logicalPaddingLeft, logicalPaddingRight))
        {
            // Each axis is applied as a whole and checked separately. If a size and its two
            // paddings fail isValid, that axis keeps its earlier values.
            setLogicalWidth(logicalWidth);
            _logicalPaddingLeft = logicalPaddingLeft;
            _logicalPaddingRight = logicalPaddingRight;
        }

        // Logical height, padding top and padding bottom
        if (isValid(logicalHeight, logicalPaddingTop, logicalPaddingBottom))
        {
            setLogicalHeight(logicalHeight);
            _logicalPaddingTop = logicalPaddingTop;
            _logicalPaddingBottom = logicalPaddingBottom;
        }
    }

    /**
     * Sets the logical width of the canvas
     * @param logicalWidth the logical width of the canvas
     */
    public void setLogicalWidth(double logicalWidth)
    {
        // !(x > 0) also rejects NaN.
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
    public void setLogicalHeight(double logicalHeight)
    {
        if (!(logicalHeight > 0))
        {
            throw new IllegalArgumentException("Logical height must be greater than zero.");
        }
        _logicalHeight = logicalHeight;
    }

    /**
     * Sets the logical padding for the left of the canvas
     * @param logicalPaddingLeft the logical padding for the left of the canvas
     */
    public void setLogicalPaddingLeft(double logicalPaddingLeft)
    {
        // Zero is rejected here along with negative values and NaN.
        if (!(logicalPaddingLeft > 0))
        {
            throw new IllegalArgumentException("Logical padding left must be greater than zero.");
        }
        _logicalPaddingLeft = logicalPaddingLeft;
    }

    /**
     * Sets the logical padding for the right of the canvas
     * @param logicalPaddingRight the logical padding for the right of the canvas
     */
    public void setLogicalPaddingRight(double logicalPaddingRight)
    {
        if (!(logicalPaddingRight > 0))
        {
            throw new IllegalArgumentException("Logical padding right must be greater than zero.");
        }
        _logicalPaddingRight = logicalPaddingRight;
    }

    /**
     * Sets the logical padding for the top of the canvas
     * @param logicalPaddingTop the logical padding for the top of the canvas
     */
    public void setLogicalPaddingTop(double logicalPaddingTop)
    {
        if (!(logicalPaddingTop > 0))
        {
            throw new IllegalArgumentException("Logical padding top must be greater than zero.");
        }
        _logicalPaddingTop = logicalPaddingTop;
    }

    /**
     * Sets the logical padding for the bottom of the canvas
     * @param logicalPaddingBottom the logical padding for the bottom of the canvas
     */
    public void setLogicalPaddingBottom(double logicalPaddingBottom)
    {
        if (!(logicalPaddingBottom > 0))
        {
            throw new IllegalArgumentException("Logical padding bottom must be greater than zero.");
        }
        _logicalPaddingBottom = logicalPaddingBottom;
    }


    /**
     * Draws text centered on the given logical point in the default text color
     *
     * @param text The text to draw
     * @param logicalCenterX The logical x of the center of the text
     * @param logicalCenterY The logical y of the center of the text
     */
    protected void drawTextLogical(Canvas canvas, String text, double logicalCenterX, double logicalCenterY, CanvasHelper canvasHelper)
    {
        // Uses the current text color from getTextColor.
        drawTextLogical(canvas, text, getTextColor(), logicalCenterX, logicalCenterY, canvasHelper);
    }

    /**
     * Draws text centered on the given logical point, shrinking it until it fits within the canvas width
     *
     * @param text The text to draw
     * @param color The color of the text
     * @param logicalCenterX The logical x of the center of the text
     * @param logicalCenterY The logical y of the center of the text
     */
    protected void drawTextLogical(Canvas canvas, String text, int color, double logicalCenterX, double logicalCenterY, CanvasHelper canvasHelper)
    {
        // Set the color of the text we are drawing
        getTextPaint().setColor(color);

        // Convert this to a device value
        float centerX = canvasHelper.logicalXToDeviceX(logicalCenterX);

        // Convert this to a device value and make sure the text is centered in y
        float centerY = canvasHelper.logicalYToDeviceY(logicalCenterY) - ((getTextPaint().ascent() + getTextPaint().descent()) / 2);

        // Draw text centered to ^these coordinates
        float textSize = getTextPaint().getTextSize();
        Rect bounds = new Rect();
        float textWidth;

        // Shrinks the text one size unit at a time until half its width fits between centerX and
        // each canvas edge, but never below 8. The do-while always measures at least once. The
        // reduced size stays on the shared text paint after drawing, so the next call starts from
        // it. centerY was computed before the loop, from the size the paint had then.
        do {
            // Reset the text size so we can search until we find a size that fits
            getTextPaint().setTextSize(textSize);
            getTextPaint().getTextBounds(text, 0, text.length(), bounds);
            // bounds.width() is an int, so halving it rounds down, for example 31 px gives 15.
            textWidth = bounds.width() / 2;
            textSize--;
        }
        while ((textWidth > centerX || textWidth > canvasHelper.getCanvasWidth() - centerX) && textSize >= 8);

        // With center alignment, x is the middle of the text and y is its baseline.
        canvas.drawText(text, centerX, centerY, getTextPaint());
    }

    /**
     * Determines whether the given logical size is a valid value for a logical size with the given logical padding
     * @param logicalSize the logical size to check
     * @param logicalPaddingStart the logical padding before the logical size
     * @param logicalPaddingEnd the logical padding after the logical size
     * @return true if the logical size value is valid, otherwise false
     */
    private boolean isValid(double logicalSize, double logicalPaddingStart, double logicalPaddingEnd)
    {
        // The size must exceed both paddings together, leaving a positive drawing area. For
        // example, 100 with 10 and 10 passes, while 100 with 60 and 40 fails. Zero padding passes,
        // and any NaN fails the last comparison.
        return !(logicalSize <= 0) && !(logicalPaddingStart < 0) && !(logicalPaddingEnd < 0) && logicalSize > logicalPaddingStart + logicalPaddingEnd;
    }

    /**
     * Gets the value used for the color when drawing abnormal values
     * @return the color when drawing abnormal values
     */
    public int getAbnormalColor()
    {
        return _abnormalColor;
    }

    /**
     * Gets the value used for the background color when drawing the canvas
     * @return the background color of the canvas
     */
    public int getCanvasBackgroundColor()
    {
        return _canvasBackgroundColor;
    }

    /**
     * Gets the paint used when drawing the graph
     * @return the paint used when drawing the graph
     */
    public Paint getGraphPaint()
    {
        return _graphPaint;
    }

    protected double getLogicalHeight()
    {
        return _logicalHeight;
    }

    protected double getLogicalPaddingBottom()
    {
        return _logicalPaddingBottom;
    }

    protected double getLogicalPaddingLeft()
    {
        return _logicalPaddingLeft;
    }

    protected double getLogicalPaddingRight()
    {
        return _logicalPaddingRight;
    }

    protected double getLogicalPaddingTop()
    {
        return _logicalPaddingTop;
    }

    protected double getLogicalWidth()
    {
        return _logicalWidth;
    }

    /**
     * Gets the value used for the color when drawing normal graph values
     * @return the color when drawing normal graph values
     */
    public int getNormalColor()
    {
        return _normalColor;
    }

    /**
     * Gets the width of the stroke in which to draw
     *
     * @return The width, in pixels
     */
    public float getStrokeWidth()
    {
        return _strokeWidth;
    }

    /**
     * Gets the value used for the text color drawing graph values
     * @return the color when drawing graph values
     */
    public int getTextColor()
    {
        return _textColor;
    }

    /**
     * Gets the paint used for text on the view
     *
     * @return The text paint
     */
    public Paint getTextPaint()
    {
        return _textPaint;
    }

    /**
     * Gets the text size
     *
     * @return The text size, in pixels
     */
    public float getTextSize()
    {
        return _textSize;
    }

    public boolean isDrawText()
    {
        return _drawText;
    }

    public boolean isDrawTextOnLeft()
    {
        return _drawTextOnLeft;
    }

    /**
     * Subclasses must implement this method to draw the points, lines, etc... for the graph
     *
     * @param canvas Canvas
     */
    @Override
    protected abstract void onDraw(Canvas canvas);

    /**
     * Sets the value used for the color when drawing abnormal values
     * @param abnormalColor the color when drawing abnormal values
     */
    public void setAbnormalColor(int abnormalColor)
    {
        _abnormalColor = abnormalColor;
    }

    /**
     * Sets the value used for the background color when drawing the canvas
     * @param backgroundColor the background color of the canvas
     */
    public void setCanvasBackgroundColor(int backgroundColor)
    {
        _canvasBackgroundColor = backgroundColor;
    }

    public void setDrawText(boolean drawText)
    {
        _drawText = drawText;
    }

    public void setDrawTextOnLeft(boolean drawTextOnLeft)
    {
        _drawTextOnLeft = drawTextOnLeft;
    }

    /**
     * Sets the paint used when drawing the graph
     * @param graphPaint the paint used when drawing the graph
     */
    public void setGraphPaint(Paint graphPaint)
    {
        // Replaces the paint set up in init. The new paint keeps its own style and stroke width.
        _graphPaint = graphPaint;
    }

    /**
     * Sets the value used for the color when drawing normal graph values
     * @param normalColor the color when drawing normal graph values
     */
    public void setNormalColor(int normalColor)
    {
        _normalColor = normalColor;
    }

    /**
     * Sets the width of the stroke in which to draw
     *
     * @param strokeWidth The width, in pixels
     */
    public void setStrokeWidth(float strokeWidth)
    {
        // Don't set it if it is 0 or negative
        if (strokeWidth > 0)
        {
            // Only the field changes. The graph paint keeps the stroke width it was given in init.
            _strokeWidth = strokeWidth;
        }
    }

    /**
     * Sets the value used for the text color when drawing graph values
     * @param textColor the color when drawing graph values
     */
    public void setTextColor(int textColor)
    {
        _textColor = textColor;
    }

    /**
     * Sets the paint used for text on the view
     *
     * @param textPaint The text paint
     */
    public void setTextPaint(Paint textPaint)
    {
        _textPaint = textPaint;
    }

    /**
     * Sets the text size
     *
     * @param textSize The text size, in pixels
     */
    public void setTextSize(float textSize)
    {
        // Don't set it if it is 0 or negative
        if (textSize > 0)
        {
            // Only the field changes. drawTextLogical starts from the text paint's own size, not
            // from this field.
            _textSize = textSize;
        }
    }
}
