package epic.mychart.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A view that draws one or more lines representing numeric data values.
 */
public class LineGraphView extends GraphView {
    /**
     * Holds information about the current state of the graph's data.  Also provides methods to convert data coordinates
     * to device coordinates and vice versa.
     */
    private final LineCanvasHelper _canvasHelper = new LineCanvasHelper();
    /**
     * Labels supplied by callers for the y-axis. When this set is empty, drawYText falls back to
     * the warning bounds or to the visible min and max.
     */
    private final Set<GraphText> _yTexts = new HashSet<>();
    /**
     * Labels supplied by callers for the x-axis. Each is drawn only when its raw value lies within
     * the visible x range, bounds included.
     */
    private final Set<GraphText> _xTexts = new HashSet<>();
    /**
     * Raw x positions of the vertical dashed lines. Because this is a set, adding the same value
     * twice still draws one line.
     */
    private final Set<Double> _dashedLineValues = new HashSet<>();

    /**
     * Must be set before the first draw, because onDraw throws while this is null. The field holds
     * the caller's array by reference.
     */
    private DataSet[] _dataSets;

    /**
     * Explicit ranges from setXRange and setYRange, stored already ordered so that min <= max.
     */
    private double _rawMinX;
    private double _rawMaxX;
    private double _rawMinY;
    private double _rawMaxY;

    private boolean _drawWarningRect;
    /**
     * Only ever set to true. Once a range is given, it overrides the data-derived extent on every
     * later draw.
     */
    private boolean _xRangeReset;
    private boolean _yRangeReset;
    /**
     * Alpha in [0, 255] for the warning rectangle; the default of 30 keeps the zone faint under
     * the lines.
     */
    private int _rectAlpha = 30;
    /**
     * These defaults are read once, when the field initializers run after the superclass
     * constructor. Later changes to the background or normal color do not update them.
     */
    protected int _circleInnerColor = getCanvasBackgroundColor();
    protected int _warningRectColor = getNormalColor();
    private int _dashedLineColor = ContextCompat.getColor(getContext(), R.color.Grey69);
    private float _radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);

    /**
     * Creates a LineGraphView with the given context.
     *
     * @param context The context in which this View is being created.
     */
    public LineGraphView(final Context context) {
        super(context);
    }

    /**
     * Creates a LineGraphView with the given context and attribute set.
     *
     * @param context The context in which this View is being created.
     * @param attrs   The attribute set used to inflate the view.
     */
    public LineGraphView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a LineGraphView with the given context, attribute set, and default style.
     *
     * @param context  The context in which this View is being created.
     * @param attrs    The attribute set used to inflate the view.
     * @param defStyle The default style for this view.
     */
    public LineGraphView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the background, the dashed lines, the data lines and, if enabled, the axis text.
     * Nothing is drawn until the data sets and a positive logical width and height are set up.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // Drawing needs data sets and a positive logical size, because every coordinate conversion
        // below scales by that size.
        if (_dataSets == null || getLogicalWidth() <= 0 || getLogicalHeight() <= 0) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        // The helper is rebuilt from the data on every draw, so changes to the data sets, size or
        // padding appear at the next draw.
        _canvasHelper.init(
                _dataSets, width, height, getLogicalWidth(), getLogicalHeight(),
                getLogicalPaddingLeft(), getLogicalPaddingRight(), getLogicalPaddingTop(), getLogicalPaddingBottom()
        );
        // Applied after init so that an explicit range replaces the extent the helper derived from
        // the data points.
        if (_xRangeReset) {
            _canvasHelper.setMinX(_rawMinX);
            _canvasHelper.setMaxX(_rawMaxX);
        }
        if (_yRangeReset) {
            _canvasHelper.setMinY(_rawMinY);
            _canvasHelper.setMaxY(_rawMaxY);
        }
        // Runs last, so the warning bounds are applied after both the data extent and any explicit
        // y range.
        applyWarningYRangeToMinMax();
        //Draw the background of the graph
        canvas.drawColor(getCanvasBackgroundColor());
        // Order matters: dashed lines first, then warning zones and data lines over them, then
        // text on top.
        drawDottedLines(canvas);
        drawLineGraph(canvas);
        if (isDrawText()) {
            drawYText(canvas);
            drawXText(canvas);
        }
    }

    /**
     * Sets the minimum and maximum values on the x-axis.  If <code>xMin</code> is greater than <code>xMax</code>,
     * both values are swapped.
     *
     * @param xMin The minimum x value shown on the graph draw area, and the leftmost point on the x-axis
     * @param xMax The maximum x value shown on the graph draw area, and the rightmost point on the x-axis
     */
    public void setXRange(final double xMin, final double xMax) {
        _rawMinX = Math.min(xMin, xMax);
        _rawMaxX = Math.max(xMin, xMax);
        _xRangeReset = true;
    }

    /**
     * Sets the minimum and maximum values on the y-axis.  If <code>yMin</code> is greater than <code>yMax</code>,
     * both values are swapped.
     *
     * @param yMin The minimum y value shown on the graph draw area, and the lowest point on the y-axis
     * @param yMax The maximum y value shown on the graph draw area, and the highest point on the y-axis
     */
    public void setYRange(final double yMin, final double yMax) {
        _rawMinY = Math.min(yMin, yMax);
        _rawMaxY = Math.max(yMin, yMax);
        _yRangeReset = true;
    }

    /**
     * Given <code>isAbnormal</code> (a boolean indicating that the outer circle to which this color belongs to has an
     * abnormal result), returns the color integer which represents the circle's outer coloring.
     *
     * @param isAbnormal True if the data point has abnormal data, false otherwise
     * @return The color of the circle's outer coloring, based on whether it has normal or abnormal data
     */
    public int getCircleOuterColor(final boolean isAbnormal) {

        return (isAbnormal ? getAbnormalColor() : getNormalColor());
    }

    /**
     * Returns int color from normal or abnormal result
     *
     * @param isAbnormal True if data point has abnormal result; false otherwise.
     * @return Int color indicating abnormal or normal graphical data.
     */
    public int getLineColor(final boolean isAbnormal) {
        return (isAbnormal ? getAbnormalColor() : getNormalColor());
    }

    /**
     * Returns the raw equivalent of the <code>float</code> native pixel point <code>x</code>.
     *
     * @param x The x position in Android device pixels
     * @return The translation of <code>x</code> to the graph's coordinate system as a double
     */
    public double deviceXToRawX(final float x) {
        return _canvasHelper.deviceXToRawX(x);
    }

    /**
     * Returns the logical span of the x-axis.
     *
     * @return double x-axis span
     */
    public double getSpanX() {
        return _canvasHelper.getRawSpanX();
    }

    /**
     * Returns the raw equivalent of the <code>float</code> native pixel point y.
     *
     * @param y The y position in Android device pixels
     * @return The translation of <code>y</code> to the graph's coordinate system as a <code>double</code>
     */
    public double deviceYToRawY(final float y) {
        return _canvasHelper.deviceYToRawY(y);
    }

    /**
     * Returns the logical span of the y-axis.
     *
     * @return double y-axis span
     */
    public double getSpanY() {
        return _canvasHelper.getRawSpanY();
    }

    /**
     * Given a position in X or Y, return a ratio representing the position of that value in the span of the graph.
     *
     * @param value position in x or y
     * @return The ratio of push event position in span of graph view's range
     */
    public double getRatioOfPosition(final float value) {
        return _canvasHelper.getRatioOfPosition(value);
    }

    /**
     * Propagates a click on this view by delegating to the default implementation.
     *
     * @return The result of the default implementation.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Draws a dotted line at specified X values.
     *
     * @param canvas Canvas object on which all drawing is done for this graph.
     */
    private void drawDottedLines(final Canvas canvas) {
        if (_dashedLineValues.isEmpty()) {
            return;
        }

        // Iterates over a copy, so changes to the set during drawing cannot disturb the loop.
        for (final double dashedLineValue : new HashSet<>(_dashedLineValues)) {
            // Skips values outside the visible x range; a value equal to either bound is still
            // drawn.
            if (dashedLineValue > _canvasHelper.getRawMaxX() || dashedLineValue < _canvasHelper.getRawMinX()) {
                continue;
            }
            final float x = _canvasHelper.rawXToDeviceX(dashedLineValue);
            final float startY = _canvasHelper.logicalYToDeviceY(getLogicalPaddingBottom());
            // Runs from the bottom of the drawing area to half way into the top padding, so the
            // line rises a little above the plotted area.
            final float endY = _canvasHelper.logicalYToDeviceY(
                    getLogicalPaddingBottom()
                            + _canvasHelper.getDrawingAreaLogicalHeight()
                            + getLogicalPaddingTop() / 2
            );
            //Dashed lines' path effect
            final PathEffect pathEffect = getGraphPaint().getPathEffect();
            // Dashes are 20 px drawn and 10 px gap, since dotLength / 2 uses integer math.
            final int dotLength = 20;
            getGraphPaint().setColor(_dashedLineColor);
            getGraphPaint().setPathEffect(new DashPathEffect(new float[]{dotLength, dotLength / 2}, 0));
            final Path path = new Path();
            path.moveTo(x, startY);
            path.lineTo(x, endY);
            canvas.drawPath(path, getGraphPaint());
            // Restores the saved effect so later lines on the shared paint are solid. The color is
            // not restored, because each later draw call sets its own.
            getGraphPaint().setPathEffect(pathEffect);
        }
    }

    /**
     * Draws the line graph itself
     *
     * @param canvas Canvas object on which all drawing is done for this graph
     */
    private void drawLineGraph(final Canvas canvas) {
        if (DataSet.isDataSetsEmpty(_dataSets)) {
            return;
        }

        // Warning zones are drawn before any data line, so lines and circles appear over the
        // translucent band.
        if (isDrawWarningRect()) {
            //Draw zones of warning
            for (final DataSet dataSet : _dataSets) {
                if (dataSet != null && (dataSet.isWarningMinYSet() || dataSet.isWarningMaxYSet())) {
                    final double top;
                    final double bottom;
                    // A missing bound falls back to the visible y limit, so a one-sided warning
                    // zone reaches the edge of the drawing area.
                    if (dataSet.isWarningMinYSet()) {
                        bottom = dataSet.getWarningMinY();
                    } else {
                        bottom = _canvasHelper.getRawMinY();
                    }
                    if (dataSet.isWarningMaxYSet()) {
                        top = dataSet.getWarningMaxY();
                    } else {
                        top = _canvasHelper.getRawMaxY();
                    }
                    // Left and right are logical x values spanning the whole drawing area; top and
                    // bottom are converted from raw y.
                    final double left = getLogicalPaddingLeft();
                    final double right = getLogicalPaddingLeft() + _canvasHelper.getDrawingAreaLogicalWidth();
                    drawRectLogical(canvas, left, _canvasHelper.rawYToLogicalY(top), right, _canvasHelper.rawYToLogicalY(bottom));
                }
            }
        }

        // Each set is drawn in full, lines and then its end circle, before the next set, so later
        // sets paint over earlier ones.
        for (final DataSet dataSet : _dataSets) {
            if (dataSet == null) {
                continue;
            }
            drawLines(
                    canvas,
                    dataSet.getDataPoints(),
                    dataSet.getWarningMaxY(),
                    dataSet.isWarningMaxYSet(),
                    dataSet.getWarningMinY(),
                    dataSet.isWarningMinYSet()
            );
            //Sets the last point with bigger circle
            if (!dataSet.isEmpty()) {
                //Get last item in list
                final DataPoint lastItem = dataSet.getDataPoints().get(dataSet.getDataPoints().size() - 1);
                // Only the last point in list order gets a circle; with points sorted by x this is
                // the rightmost one.
                drawCircle(canvas, lastItem.getX(), lastItem.getY(), getCircleOuterColor(lastItem.isAbnormal()));
            }
        }
    }

    /**
     * Draws lines under the Canvas based on the list of <code>DataPoints</code> sorted in ascending order.
     *
     * @param canvas  Canvas object on which all drawing is done for this graph
     * @param dataSet A list of <code>DataPoints</code> sorted in ascending order by X values
     */
    private void drawLines(final Canvas canvas, final List<DataPoint> dataSet, final double warningTopY, final boolean isWarningTopYSet, final double warningBottomY, final boolean isWarningBottomYSet) {
        // Connects consecutive points, so a list with fewer than two points draws no segment.
        for (int i = 1; i < dataSet.size(); i++) {
            drawLine(canvas, dataSet.get(i - 1), dataSet.get(i), warningTopY, isWarningTopYSet, warningBottomY, isWarningBottomYSet);
        }
    }

    /**
     * Draws a line on the canvas based on the endpoints from two <code>DataPoints</code>.
     *
     * @param canvas The <code>Canvas</code> on which all drawing is done for this graph
     * @param p1     The first point of the line to draw onto the canvas
     * @param p2     The second point of the line to draw onto the canvas
     */
    private void drawLine(final Canvas canvas, final DataPoint p1, final DataPoint p2, final double warningTopY, final boolean isWarningTopYSet, final double warningBottomY, final boolean isWarningBottomYSet) {
        // Orders the endpoints so that p1 is the left end. Equal x values are not swapped, so the
        // recursion ends after at most one step.
        if (p1.getX() > p2.getX()) {
            drawLine(canvas, p2, p1, warningTopY, isWarningTopYSet, warningBottomY, isWarningBottomYSet);
            return;
        }

        // A flat segment takes its color from p1's abnormal flag, not from the warning bounds. It
        // never reaches the intercept code, so getInterceptX is not asked about a horizontal line
        // here.
        if (GraphicsUtil.isEqual(p1.getY(), p2.getY())) {
            final int color = p1.isAbnormal() ? getAbnormalColor() : getNormalColor();
            drawLine(canvas, p1.getX(), p1.getY(), p2.getX(), p2.getY(), color);
            return;
        } else if (isWarningTopYSet && p1.getY() >= warningTopY && p2.getY() >= warningTopY) {
            drawLine(canvas, p1.getX(), p1.getY(), p2.getX(), p2.getY(), getAbnormalColor());
            return;
        } else if (isWarningBottomYSet && p1.getY() <= warningBottomY && p2.getY() <= warningBottomY) {
            drawLine(canvas, p1.getX(), p1.getY(), p2.getX(), p2.getY(), getAbnormalColor());
            return;
        } else if (isWarningTopYSet && p1.getY() <= warningTopY && p2.getY() <= warningTopY && isWarningBottomYSet && p1.getY() >= warningBottomY && p2.getY() >= warningBottomY) {
            // This branch needs both bounds set. With only one bound, a segment on the normal side
            // falls to the crossing branch, finds no crossing there, and is drawn normal in full.
            drawLine(canvas, p1.getX(), p1.getY(), p2.getX(), p2.getY(), getNormalColor());
            return;
        } else {
            //The line crosses a warning boundary, see comments below
            double normalP1X = p1.getX();
            // Starts as the whole segment. Each crossed bound trims the end that lies beyond it,
            // and what remains is drawn normal. Example: with bounds 70 and 120, the segment
            // (0,50) to (10,150) is abnormal from x 0 to 2 and from 7 to 10, and normal from
            // (2,70) to (7,120).
            double normalP1Y = p1.getY();
            double normalP2X = p2.getX();
            double normalP2Y = p2.getY();

            if (isWarningBottomYSet) {
                final double intersectionX = getInterceptX(p1.getX(), p1.getY(), p2.getX(), p2.getY(), warningBottomY);
                if (intersectionX >= 0) {
                    if (p1.getY() <= warningBottomY && p2.getY() >= warningBottomY) {
                        //If p1 is below bottom p2 is above bottom, draw p1 to intersection abnormal, draw intersection to p2 normal
                        drawLine(canvas, p1.getX(), p1.getY(), intersectionX, warningBottomY, getAbnormalColor());
                        normalP1X = intersectionX;
                        normalP1Y = warningBottomY;
                    } else if (p1.getY() >= warningBottomY && p2.getY() <= warningBottomY) {
                        //If p1 is above bottom p2 is below bottom, draw p2 to intersection abnormal, draw intersection p1 normal
                        drawLine(canvas, p2.getX(), p2.getY(), intersectionX, warningBottomY, getAbnormalColor());
                        normalP2X = intersectionX;
                        normalP2Y = warningBottomY;
                    }
                }
            }
            if (isWarningTopYSet) {
                final double intersectionX = getInterceptX(p1.getX(), p1.getY(), p2.getX(), p2.getY(), warningTopY);
                if (intersectionX >= 0) {
                    if (p1.getY() >= warningTopY && p2.getY() <= warningTopY) {
                        //If p1 is above top and p2 is below top, draw p1 to intersection abnormal, intersection to p2 normal
                        drawLine(canvas, p1.getX(), p1.getY(), intersectionX, warningTopY, getAbnormalColor());
                        normalP1X = intersectionX;
                        normalP1Y = warningTopY;
                    } else if (p1.getY() <= warningTopY && p2.getY() >= warningTopY) {
                        //If p1 is below top and p2 is above top, draw p2 to intersection abnormal, intersection to p1 normal
                        drawLine(canvas, p2.getX(), p2.getY(), intersectionX, warningTopY, getAbnormalColor());
                        normalP2X = intersectionX;
                        normalP2Y = warningTopY;
                    }
                }
            }
            drawLine(canvas, normalP1X, normalP1Y, normalP2X, normalP2Y, getNormalColor());
        }
    }

    /**
     * Draws a line on the <code>Canvas</code> based on the endpoints and a <code>color</code>.
     *
     * @param canvas The <code>Canvas</code> on which all drawing is done for this graph
     * @param px1    The x position of the first point to draw onto the <code>Canvas</code>
     * @param py1    The y position of the first point to draw onto the <code>Canvas</code>
     * @param px2    The x position of the second point to draw onto the <code>Canvas</code>
     * @param py2    The y position of the second point to draw onto the <code>Canvas</code>
     * @param color  The color with which <code>GraphPaint</code> will draw points onto the <code>Canvas</code>
     */
    private void drawLine(final Canvas canvas, final double px1, final double py1, final double px2, final double py2, final int color) {
        // Takes raw data coordinates and converts each end to device pixels using the helper's
        // current state.
        getGraphPaint().setColor(color);
        canvas.drawLine(_canvasHelper.rawXToDeviceX(px1), _canvasHelper.rawYToDeviceY(py1), _canvasHelper.rawXToDeviceX(px2), _canvasHelper.rawYToDeviceY(py2), getGraphPaint());
    }

    /**
     * Draws a rectangle on the canvas cross the x axis at specific y and height values
     *
     * @param canvas     canvas object on which all drawings are done for this graph
     * @param left       x value of the left boundary
     * @param topNorm    y value of the top boundary
     * @param right      x value of the right boundary
     * @param bottomNorm y value of the bottom boundary
     */
    private void drawRectLogical(final Canvas canvas, final double left, final double topNorm, final double right, final double bottomNorm) {

        // The alpha is set after the color because Paint.setColor replaces the alpha as well. The
        // next setColor call on the shared paint brings back that color's own alpha.
        getGraphPaint().setColor(getWarningRectColor());
        getGraphPaint().setAlpha(getRectAlpha());
        canvas.drawRect(
                _canvasHelper.logicalXToDeviceX(left),
                _canvasHelper.logicalYToDeviceY(topNorm),
                _canvasHelper.logicalXToDeviceX(right),
                _canvasHelper.logicalYToDeviceY(bottomNorm),
                getGraphPaint()
        );
    }

    /**
     * Draws a <code>Point</code> <code>px</code> horizontally and <code>py</code> vertically in device coordinates
     * with a radius of <code>r</code> onto <code>canvas</code> based on <code>color</code>.
     * <p>
     * Note: The portion of the point that falls outside of the canvas will not be drawn.
     *
     * @param canvas The <code>Canvas</code> on which all drawing is done for the graph
     * @param px     The 'x' value to draw a circle based on the 'x' axis
     * @param py     The 'y' value to draw a circle based on the 'y' axis
     * @param color  The <code>color</code> with which the <code>GraphPaint</code> will fill the circle's area
     * @param r      The circle's radius
     */
    private void drawPoint(final Canvas canvas, final double px, final double py, final int color, final float r) {
        getGraphPaint().setColor(color);
        canvas.drawCircle(_canvasHelper.rawXToDeviceX(px), _canvasHelper.rawYToDeviceY(py), r, getGraphPaint());
    }

    /**
     * Draws a circle <code>px</code> horizontally and <code>py</code> vertically in device coordinates
     * with an outer radius of <code>rOuter</code> and an inner radius of <code>rInner</code> onto <code>Canvas</code>,
     * filled with <code>colorOuter</code> and the circle inner color.
     * <p>
     * Note: The portion of the point that falls outside of the <code>Canvas</code> will not be drawn.
     *
     * @param canvas      The <code>Canvas</code> in which to draw the point
     * @param px          The point's x-value based on the <code>Canvas</code>
     * @param py          The point's y-value based on the <code>Canvas</code>
     * @param colorOuter  The color of the circle's outer coloring
     * @param rOuter      The point's outer radius
     * @param rInner      The point's inner radius
     */
    private void drawCircle(final Canvas canvas, final double px, final double py, final int colorOuter, final float rOuter, final float rInner) {
        // The inner disc is drawn over the outer one, leaving a ring of the outer color. With the
        // default inner color equal to the background, the circle looks hollow.
        drawPoint(canvas, px, py, colorOuter, rOuter);
        drawPoint(canvas, px, py, getCircleInnerColor(), rInner);
    }

    /**
     * Draws a circle <code>px</code> horizontally and <code>py</code> vertically in device coordinates
     * onto <code>Canvas</code> based on <code>color</code>.
     * <p>
     * Note: The portion of the point that falls outside of the <code>Canvas</code> will not be drawn.
     *
     * @param canvas  The <code>Canvas</code> in which to draw the point
     * @param px      The point's x-value based on the <code>Canvas</code>
     * @param py      The point's y-value based on the <code>Canvas</code>
     * @param color   The color of the circle's outer coloring
     */
    private void drawCircle(final Canvas canvas, final double px, final double py, final int color) {
        // The outer radius is 1.5r and the inner 0.5r, so the ring is one radius thick. For r = 8
        // px that gives a 12 px circle with a 4 px hole.
        drawCircle(canvas, px, py, color, getRadius() * 1.5f, getRadius() * .5f);
    }

    /**
     * Draws the numbers representing the values on the x-axis
     *
     * @param canvas The <code>Canvas</code> on which all drawing is done for this graph
     */
    private void drawXText(final Canvas canvas) {
        if (DataSet.isDataSetsEmpty(_dataSets)) {
            return;
        }

        // Labels sit half way down the bottom padding, in logical units.
        final double y = getLogicalPaddingBottom() / 2;

        if (_xTexts.isEmpty()) {
            return;
        }

        // Iterates over a copy and skips labels whose raw value is outside the visible x range.
        for (final GraphText text : new HashSet<>(_xTexts)) {
            final double x = text.getRawValue(); // already raw
            if (x > _canvasHelper.getRawMaxX() || x < _canvasHelper.getRawMinX()) {
                continue;
            }
            drawTextLogical(canvas, text.getDisplayText(), _canvasHelper.rawXToLogicalX(x), y, _canvasHelper);
        }
    }

    /**
     * Draws the numbers representing the values on the y-axis
     *
     * @param canvas The <code>Canvas</code> on which all drawing is done for this graph
     */
    private void drawYText(final Canvas canvas) {
        if (DataSet.isDataSetsEmpty(_dataSets)) {
            return;
        }

        final double x;
        // Centres the labels in the left padding, or in the right padding when text is drawn on
        // the right.
        if (isDrawTextOnLeft()) {
            x = getLogicalPaddingLeft() / 2;
        } else {
            x = getLogicalPaddingLeft() + _canvasHelper.getDrawingAreaLogicalWidth() + getLogicalPaddingRight() / 2;
        }

        // When the visible y span is zero, one label at the middle of the drawing area replaces
        // all others, including labels supplied by callers.
        final boolean oneYValue = GraphicsUtil.isZero(_canvasHelper.getRawSpanY());
        if (oneYValue) {
            drawTextLogical(canvas, GraphicsUtil.shortenDouble(_canvasHelper.getRawMinY()), x, _canvasHelper.getDrawingAreaLogicalHeight() / 2 + getLogicalPaddingBottom(), _canvasHelper);
            return;
        }

        // Copied so that the fallback labels added below never end up in _yTexts. Labels supplied
        // by callers replace the fallback entirely.
        final Set<GraphText> ys = new HashSet<>(_yTexts);
        if (ys.isEmpty()) {
            for (final DataSet dataSet : _dataSets) {
                if (dataSet == null) {
                    continue;
                }
                final boolean maxWarning;
                final boolean minWarning;

                // For each data set, a warning bound is labelled where it is set; otherwise the
                // visible max or min is labelled in its place.
                if (dataSet.isWarningMaxYSet()) {
                    ys.add(new GraphText(dataSet.getWarningMaxY()));
                    maxWarning = true;
                } else {
                    maxWarning = false;
                }
                if (dataSet.isWarningMinYSet()) {
                    ys.add(new GraphText(dataSet.getWarningMinY()));
                    minWarning = true;
                } else {
                    minWarning = false;
                }
                if (!maxWarning) {
                    ys.add(new GraphText(_canvasHelper.getRawMaxY()));
                }
                if (!minWarning) {
                    ys.add(new GraphText(_canvasHelper.getRawMinY()));
                }

            }
        }
        // Overlap is thinned over all candidates, including values that are later skipped as out
        // of range.
        final Set<GraphText> reducedYs = removeOverlap(ys);

        for (final GraphText graphText : reducedYs) {
            final double y = graphText.getRawValue(); // already raw
            if (y > _canvasHelper.getRawMaxY() || y < _canvasHelper.getRawMinY()) {
                // Outside of the shown y range, don't draw
                continue;
            }
            drawTextLogical(canvas, graphText.getDisplayText(), x, _canvasHelper.rawYToLogicalY(y), _canvasHelper);
        }
    }

    /**
     * Removes texts whose values lie too close together to be drawn without overlapping, keeping the lowest and
     * highest values.
     *
     * @param graphTexts The texts to reduce
     * @return A new set of texts that can be drawn without overlapping
     */
    private Set<GraphText> removeOverlap(final Set<GraphText> graphTexts) {
        // Two or fewer labels are kept unchanged.
        if (graphTexts.size() <= 2) {
            return new HashSet<>(graphTexts);
        }
        final List<GraphText> texts = new ArrayList<>(graphTexts);
        // Sorts ascending; values within the GraphicsUtil zero tolerance compare as equal.
        Collections.sort(texts, new Comparator<GraphText>() {
                    @Override
                    public int compare(final GraphText textA, final GraphText textB) {
                        final double diff = textA.getRawValue() - textB.getRawValue();
                        if (GraphicsUtil.isZero(diff)) {
                            return 0;
                        }
                        return (diff > 0 ? 1 : -1);
                    }
                }
        );

        final double maxRawValue = texts.get(texts.size() - 1).getRawValue();
        final double minRawValue = texts.get(0).getRawValue();

        final Paint.FontMetrics fontMetrics = getTextPaint().getFontMetrics();
        // Text height in pixels. The ascent is negative, so descent - ascent adds both parts.
        final double yPxsNeededBetweenText = fontMetrics.descent - fontMetrics.ascent;
        // The absolute value keeps the result independent of which way device y runs relative to
        // raw y.
        final double totalPxs = Math.abs(_canvasHelper.rawYToDeviceY(maxRawValue) - _canvasHelper.rawYToDeviceY(minRawValue));
        final double ratio = totalPxs / (maxRawValue - minRawValue);
        // Converts the text height into raw units. Example: labels from 0 to 100 spanning 300 px
        // give 3 px per unit, so a 30 px text height needs 10 units between labels.
        final double neededValueSpace = yPxsNeededBetweenText / ratio;
        // Walks from the top pair downward. For each pair closer than that space, both members are
        // removed, except the overall min at index 0 and the max at the end, which always survive.
        for (int i = texts.size() - 2; i >= 0; i--) {
            if (Math.abs(texts.get(i).getRawValue() - texts.get(i + 1).getRawValue()) < neededValueSpace) {
                if (i + 1 != texts.size() - 1) { // Don't delete max value
                    texts.remove(i + 1);
                }
                if (i != 0) { // Don't delete min value
                    texts.remove(i);
                }
            }
        }
        return new HashSet<>(texts);
    }

    /**
     * Add text to x-axis.
     *
     * @param text GraphText to be added to x-axis.
     */
    public void addXText(final GraphText text) {
        // Takes effect at the next draw; this method does not request one.
        _xTexts.add(text);
    }

    /**
     * Clear the Set holding the text representing the x values to be shown on the graph
     */
    public void clearXTexts() {
        _xTexts.clear();
    }

    /**
     * Adds a <code>double</code> that represents the position along the X-axis at which this graph will draw a dashed line
     *
     * @param value The x-value that corresponds to the dashed line
     */
    public void addDashedLineValue(final double value) {
        _dashedLineValues.add(value);
    }

    /**
     * Clears all <code>double</code> position values that correspond to dashed lines
     */
    public void clearDashedLineValues() {
        _dashedLineValues.clear();
    }

    /**
     * Add text to y-axis.
     *
     * @param text GraphText to be added to y-axis.
     */
    public void addYText(final GraphText text) {
        _yTexts.add(text);
    }

    /**
     * Clear Set containing text to be displayed on y-axis.
     */
    public void clearYTexts() {
        _yTexts.clear();
    }

    /**
     * Returns the x intercept of a line drawn connecting (x1, y1) and (x2, y2) given a y value
     *
     * @param x1 x value of the first point along the line
     * @param y1 y value of the first point along the line
     * @param x2 x value of the second point along the line
     * @param y2 y value of the second point along the line
     * @param y  y value to find the intercept with
     * @return the x value where <code>y</code> intersects the line, or -1 if the line is horizontal
     */
    private double getInterceptX(double x1, double y1, double x2, double y2, double y) {
        // A horizontal line has no single crossing, which is signalled by -1. A vertical line
        // crosses every y at x1.
        if (GraphicsUtil.isEqual(y1, y2)) {
            return -1;
        } else if (GraphicsUtil.isEqual(x1, x2)) {
            return x1;
        } else {
            // Orders the ends so that y1 is the larger; the interpolation gives the same x either
            // way. Example: (0,50), (10,150) and y = 70 give (70 - 50) * 10 / 100 = 2.
            if (y1 < y2) {
                final double swap = x1;
                x1 = x2;
                x2 = swap;
                final double swap2 = y1;
                y1 = y2;
                y2 = swap2;
            }
            return ((y - y2) * (x1 - x2) / (y1 - y2) + x2);
        }
    }

    /**
     * Alters the graph's min and max y range based on any set warning y ranges
     */
    private void applyWarningYRangeToMinMax() {
        // Each data set's warning bounds are passed to the helper in array order, after any
        // explicit y range.
        for (final DataSet dataSet : _dataSets) {
            if (dataSet == null) {
                continue;
            }
            if (dataSet.isWarningMaxYSet()) {
                _canvasHelper.setMaxY(dataSet.getWarningMaxY());
            }
            if (dataSet.isWarningMinYSet()) {
                _canvasHelper.setMinY(dataSet.getWarningMinY());
            }
        }
    }

    /*
     * Getters and setters
     */

    /**
     * This is the color that goes inside of the points / circles.
     *
     * @return the circle inner color
     */
    public int getCircleInnerColor() {
        return _circleInnerColor;
    }

    /**
     * The color of the vertical dashed lines
     *
     * @return the color of the vertical dashed lines
     */
    public int getDashedLineColor() {
        return _dashedLineColor;
    }

    /**
     * This is the size of the points / circles at each line graph coordinate.
     *
     * @return The radius of the line graph coordinate points when drawn
     */
    public float getRadius() {
        return _radius;
    }

    /**
     * Get the alpha value for the warning region
     *
     * @return int alpha value [0-255]
     */
    public int getRectAlpha() {
        return _rectAlpha;
    }

    /**
     * Get the color of the warning region
     *
     * @return the color of the warning rect
     */
    public int getWarningRectColor() {
        return _warningRectColor;
    }

    /**
     * Returns whether this graph is set to draw a warning zone on the graph
     *
     * @return True if this graph will draw a warning zone, False otherwise
     */
    public boolean isDrawWarningRect() {
        return _drawWarningRect;
    }

    /**
     * This is the color that goes inside of the points / circles.
     * <p>
     * Default: current background color of the canvas
     *
     * @param circleInnerColor The circle inner color
     */
    public void setCircleInnerColor(final int circleInnerColor) {
        _circleInnerColor = circleInnerColor;
    }

    /**
     * The color of the vertical dashed lines
     * <p>
     * Default: Grey69
     *
     * @param dashedLineColor The dashed line color
     */
    public void setDashedLineColor(final int dashedLineColor) {
        _dashedLineColor = dashedLineColor;
    }

    /**
     * This method is to add a warning rectangle to the graph
     *
     * @param isCovered A flag indicating whether to cover the warning region
     */
    public void setDrawWarningRect(final boolean isCovered) {
        _drawWarningRect = isCovered;
    }

    /**
     * This is the size of the points / circles at each line graph coordinate.
     * <p>
     * Default: (Default context resource value of) R.dimen.wp_graph_circle_radius
     *
     * @param radius The graph radius when drawing coordinate points
     */
    public void setRadius(final float radius) {
        // Non-positive radii are ignored, and the previous value is kept.
        if (radius > 0) {
            _radius = radius;
        }
    }

    /**
     * Set the alpha for <code>Color</code> in range warning rectangle.  Set to 255 for opaque.
     * <p>
     * Default: 30 (transparent)
     *
     * @param rectAlpha Number in range [0, 255]
     */
    public void setRectAlpha(final int rectAlpha) {
        // Values outside [0, 255] are ignored, and the previous alpha is kept.
        if (rectAlpha >= 0 && rectAlpha <= 255) {
            _rectAlpha = rectAlpha;
        }
    }

    /**
     * Sets the color of the warning rect
     * <p>
     * Default: the normal color of the graph
     *
     * @param warningRectColor The warning rect color
     */
    public void setWarningRectColor(final int warningRectColor) {
        _warningRectColor = warningRectColor;
    }

    /**
     * Sets up the dataset field with new dataset in form of array of {@link DataSet}
     *
     * @param dataSet dataset to contain
     */
    public void setupDataSet(final DataSet[] dataSet) {
        // Keeps the caller's array itself rather than a copy. A null array makes the next onDraw
        // throw.
        _dataSets = dataSet;
    }

}
