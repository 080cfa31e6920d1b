/*
 * Plots a series of test-result values as circles joined by line segments, coloring each piece of
 * a segment black where it lies inside the calculator's normal range and red where it lies
 * outside, and shows a value-and-date callout for a tapped point. onDraw flips the canvas so y
 * grows upward. drawGraph then places each GraphPoint and stores its pixel center on it, and
 * calculateAndDrawLine splits each link at the range boundaries. onTouchEvent reads those stored
 * centers to pick a point, enlarges it, records it in zoomedPoint and notifies the listener, and
 * the next draw adds the callout through drawDetailsRectForZoomedPoint. setGraphCalculator must be
 * called before the first draw or touch.
 */
package org.lanvedor.myhealth.testresultgraphs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;

public class GraphView extends View {

    /**
     * Plot area size in pixels, recomputed on every onDraw from the view size: graphWidth is 75%
     * of the width and graphHeight is the height less offsetY.
     */
    float graphWidth, graphHeight;
    //offsets for the axes
    float offsetY, offsetX;

    /**
     * The point currently enlarged by a tap, or null. onTouchEvent sets and clears it, and onDraw
     * reads it to decide whether to draw the callout.
     */
    GraphPoint zoomedPoint;
    /**
     * Optional listener; both calls to it are null-checked.
     */
    GraphPointTouchedListener mPointTouchListener;

    /**
     * Point radii in dp, converted to pixels wherever a point is drawn or hit-tested. A tapped
     * point gets zoomedReadius and is put back to regularRadius when the zoom moves or clears.
     */
    float regularRadius = 5, zoomedReadius = 10;
    /**
     * Segment colors: abnormalColor for parts outside [range minimum, range maximum], normalColor
     * for parts inside. Point circles use each point's own paint instead.
     */
    int abnormalColor = Color.RED;
    int normalColor = Color.BLACK;

    /**
     * Source of the points, the range limits and the top cutoff; draw and touch handling
     * dereference it without a null check.
     */
    TestResultsGraphCalculator mGraphCalculator;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layout as fractions of the view size: for a 1000×500 view, offsetX = 200, offsetY = 50,
        // graphWidth = 900 − 150 = 750 and graphHeight = 450.
        offsetX  = 0.20f * getWidth();
        offsetY = 0.10f * getHeight();

        graphWidth = 0.90f * getWidth() - 0.15f * getWidth();
        graphHeight = getHeight() - offsetY;

        // Flip the y axis so y = 0 is the bottom edge and values grow upward. Every point center
        // stored by drawGraph is therefore measured from the bottom, and restore() must follow so
        // the callout is drawn in normal top-down coordinates.
        canvas.save();
        canvas.translate(0, canvas.getHeight());
        canvas.scale(1,-1);
        drawGraph(canvas);
        canvas.restore();

        // Drawn after restore and on top of the graph; the callout converts the stored bottom-up
        // centers itself.
        if(zoomedPoint != null) {
            drawDetailsRectForZoomedPoint(canvas);
        }
    }

    private void drawGraph(Canvas canvas){

        ArrayList<GraphPoint> points = mGraphCalculator.getAllGraphPoints();

        // n splits the plot width into equal slots, each point sitting at the left edge of its
        // slot, so the last point stops one slot short of offsetX + graphWidth. An empty list
        // skips the loop and draws nothing.
        int n = points.size();


        float minRange = mGraphCalculator.getRangeMinimum();
        float maxRange = mGraphCalculator.getRangeMaximum();
        // Value that maps to the top of the plot area. calculateAndDrawLine uses the same mapping
        // so the boundary rows line up with the points.
        float maxValue = mGraphCalculator.getTopCutoffValue();


        GraphPoint prevPoint = null;
        int count = 0;
        for (GraphPoint point : points){
            float val = point.getPointValue();

            // Example: with the 1000×500 layout, n = 5 and maxValue = 90, a value of 45 at count 2
            // lands at x = 200 + 150·2 = 500 and y = 50 + 5·45 = 275 from the bottom.
            float x =  offsetX + ((graphWidth / n) * count );
            float y =  offsetY + ((graphHeight / maxValue) * val);
            Paint barPaint = point.getPaint();
            // Sets the stroke on the point's own Paint, so the change stays on that GraphPoint.
            barPaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(2,getContext()));
            if(count == 0){ //first circle

                canvas.drawCircle(x,y, SHCMiscUtilities.dpToPixels(point.getRadius(),getContext()), barPaint);
                // The center is stored on the point so the next link, onTouchEvent and the callout
                // can find it; it moves whenever the view size changes.
                point.setPointCenter(new PointF(x, y));
            }
            else{
                float prevVal = prevPoint.getPointValue();

                canvas.drawCircle(x,y,SHCMiscUtilities.dpToPixels(point.getRadius(),getContext()), barPaint);
                point.setPointCenter(new PointF(x, y));

                // Classifies the pair against [minRange, maxRange] to know which boundary rows the
                // link crosses; Ascending and Descending tell whether the value rises or falls. A
                // pair matching none of the tests stays Unknown, and calculateAndDrawLine draws
                // nothing for it.
                PathRangeType rangeType = PathRangeType.Unknown;

                if((prevVal <= minRange && val < minRange) || (prevVal >= maxRange && val > maxRange))
                    rangeType = PathRangeType.BothOutOfRangeSameSide;

                else if((prevVal >= minRange && prevVal <= maxRange)  &&  (val >= minRange && val <= maxRange))
                    rangeType = PathRangeType.BothInRange;

                else if(prevVal < minRange &&  val >= minRange && val <= maxRange)
                    rangeType = PathRangeType.FirstOutSecondInAscending;

                else if(prevVal > maxRange &&  val <= maxRange && val >= minRange)
                    rangeType = PathRangeType.FirstOutSecondInDescending;

                else if(prevVal >= minRange && prevVal < maxRange &&  val > maxRange)
                    rangeType = PathRangeType.FirstInSecondOutAscending;

                else if(prevVal <= maxRange && prevVal > minRange &&  val < minRange)
                    rangeType = PathRangeType.FirstInSecondOutDescending;

                else if(prevVal < minRange &&  val > maxRange)
                    rangeType = PathRangeType.BothOutOfRangeDifferentSidesAscending;

                else if(prevVal > maxRange &&  val < minRange)
                    rangeType = PathRangeType.BothOutOfRangeDifferentSidesDescending;

                // Both centers are set by now, because this point's center was stored just above
                // and the previous one on the prior pass.
                calculateAndDrawLine(prevPoint, point, rangeType, canvas);
            }

            count++;
            prevPoint = point;
        }

    }

    /**
     * Draws the link between two consecutive points, trimmed so it starts and ends on the circle
     * edges rather than at the centers. It then splits the link where it crosses the pixel rows of
     * the range limits and colors each piece.
     */
    private void calculateAndDrawLine(GraphPoint prevPoint, GraphPoint nextPoint, PathRangeType rangeType, Canvas canvas){

        double lineStartX, lineStartY;
        double lineEndX, lineEndY;
        float slope;
        float alpha ;

        float xDiff = nextPoint.getPointCenter().x - prevPoint.getPointCenter().x;
        float yDiff = nextPoint.getPointCenter().y - prevPoint.getPointCenter().y;

        // Rising link: alpha is the direction angle, so with xDiff = 3 and yDiff = 4 the offsets
        // along the line are 0.6 and 0.8 of the radius. Converting to degrees and back leaves
        // alpha equal to slope.
        if(prevPoint.getPointCenter().y < nextPoint.getPointCenter().y) {

            slope = (float)Math.atan2(yDiff, xDiff);
            alpha = (float)Math.toRadians(Math.toDegrees(slope));

            lineStartX = prevPoint.getPointCenter().x + (SHCMiscUtilities.dpToPixels(prevPoint.getRadius(),getContext())) * Math.cos(alpha);
            lineStartY = prevPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels(prevPoint.getRadius(),getContext()) * Math.sin(alpha);

            lineEndX = nextPoint.getPointCenter().x - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext()) * Math.cos(alpha);
            lineEndY = nextPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext()) * Math.sin(alpha);

        }
        else{

            // Falling or level link: alpha = 180° − atan2(xDiff, yDiff), so sin(alpha) and
            // cos(alpha) are the x and −y parts of the unit direction. For xDiff = 3 and yDiff =
            // −4, atan2 is about 143.13° and alpha about 36.87°, so the start moves (+0.6r, −0.8r)
            // toward the next point. A level link gives alpha = 90° and a pure x offset.
            slope = (float)-Math.atan2(xDiff, yDiff);
            alpha = (float)Math.toRadians(180 + Math.toDegrees(slope));

            lineStartX = prevPoint.getPointCenter().x + SHCMiscUtilities.dpToPixels(prevPoint.getRadius(),getContext()) * Math.sin(alpha);
            lineStartY = prevPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(prevPoint.getRadius(),getContext()) * Math.cos(alpha);

            lineEndX = nextPoint.getPointCenter().x - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext()) * Math.sin(alpha);
            lineEndY = nextPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext()) * Math.cos(alpha);
        }

        // New Paint objects for every link, both 2 dp wide.
        Paint inRangePaint = new Paint();
        inRangePaint.setStyle(Paint.Style.STROKE);
        inRangePaint.setAntiAlias(true);
        inRangePaint.setColor(normalColor);
        inRangePaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(2,getContext()));

        Paint outOfRangePaint = new Paint();
        outOfRangePaint.setStyle(Paint.Style.STROKE);
        outOfRangePaint.setAntiAlias(true);
        outOfRangePaint.setColor(abnormalColor);
        outOfRangePaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(2,getContext()));

        float minRange = mGraphCalculator.getRangeMinimum();
        float maxRange = mGraphCalculator.getRangeMaximum();
        float maxValue = mGraphCalculator.getTopCutoffValue();

        // Pixel rows of the range limits under drawGraph's mapping. For example, minRange 20 and
        // maxRange 60 at 5 px per unit, plus offsetY 50, become rows 150 and 350.
        float minYPixelVal = offsetY + ((graphHeight / maxValue) * minRange);
        float maxYPixelVal = offsetY + ((graphHeight / maxValue) * maxRange);

        // Line through the trimmed endpoints, used to find where it meets a boundary row: x = (row
        // − b) / m. For start (200, 100) and end (300, 200) the slope is 1 and b is −100, so row
        // 150 is met at x = 250.
        double lineSlope = (lineStartY - lineEndY) / (lineStartX - lineEndX) ;
        double yIntercept = lineStartY - (lineSlope * lineStartX);

        if(rangeType == PathRangeType.BothInRange) {
            drawLine((float) lineStartX, (float) lineStartY, (float) lineEndX, (float) lineEndY, inRangePaint, canvas);
        }
        else if(rangeType == PathRangeType.BothOutOfRangeSameSide) {
            drawLine((float) lineStartX, (float) lineStartY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
        }
        else if(rangeType == PathRangeType.FirstOutSecondInAscending) {

            // If the boundary row passes through either circle, the trimmed segment may never
            // reach it, so the whole link is drawn as out of range instead of being split.
            if (( minYPixelVal >= (nextPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext())))
                    && (minYPixelVal <= (nextPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((nextPoint.getRadius()),getContext())))
                    || ((minYPixelVal >= (prevPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(prevPoint.getRadius(), getContext())))
                    && (minYPixelVal <= (prevPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((prevPoint.getRadius()),getContext()))))) {
                drawLine((float) lineStartX, (float) lineStartY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
            } else {
                // Split at the lower limit: the part before the crossing is out of range and the
                // rest is in range.
                float x = (float) ((minYPixelVal - yIntercept) / lineSlope);
                float y = minYPixelVal;
                drawLine((float) lineStartX, (float) lineStartY, x, y, outOfRangePaint, canvas);
                drawLine(x, y, (float) lineEndX, (float) lineEndY, inRangePaint, canvas);
            }
        }
        else if(rangeType == PathRangeType.FirstOutSecondInDescending) {
            // Falling from above the range into it: the same circle test, but against the
            // upper-limit row.
            if (( maxYPixelVal >= (nextPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext())))
                    && (maxYPixelVal <= (nextPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((nextPoint.getRadius()),getContext())))
                    || ((maxYPixelVal >= (prevPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(prevPoint.getRadius(), getContext())))
                    && (maxYPixelVal <= (prevPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((prevPoint.getRadius()),getContext()))))) {
                drawLine((float) lineStartX, (float) lineStartY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
            } else {
                float x = (float) ((maxYPixelVal - yIntercept) / lineSlope);
                float y = maxYPixelVal;
                drawLine((float) lineStartX, (float) lineStartY, x, y, outOfRangePaint, canvas);
                drawLine(x, y, (float) lineEndX, (float) lineEndY, inRangePaint, canvas);
            }

        }
        else if(rangeType == PathRangeType.FirstInSecondOutAscending) {
            if (( maxYPixelVal >= (nextPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext())))
                    && (maxYPixelVal <= (nextPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((nextPoint.getRadius()),getContext())))
                    || ((maxYPixelVal >= (prevPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(prevPoint.getRadius(), getContext())))
                    && (maxYPixelVal <= (prevPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((prevPoint.getRadius()),getContext()))))) {
                drawLine((float) lineStartX, (float) lineStartY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
            } else {
                // Inside the range up to the upper-limit crossing, out of range after it.
                float x = (float) ((maxYPixelVal - yIntercept) / lineSlope);
                float y = maxYPixelVal;
                drawLine((float) lineStartX, (float) lineStartY, x, y, inRangePaint, canvas);
                drawLine(x, y, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
            }
        }
        else if(rangeType == PathRangeType.FirstInSecondOutDescending) {
            if (( minYPixelVal >= (nextPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(nextPoint.getRadius(),getContext())))
                    && (minYPixelVal <= (nextPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((nextPoint.getRadius()),getContext())))
                    || ((minYPixelVal >= (prevPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(prevPoint.getRadius(), getContext())))
                    && (minYPixelVal <= (prevPoint.getPointCenter().y + SHCMiscUtilities.dpToPixels((prevPoint.getRadius()),getContext()))))) {
                drawLine((float) lineStartX, (float) lineStartY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
            } else {
                // Falling out through the lower limit: the colors are reversed from the rising
                // entry case.
                float x = (float) ((minYPixelVal - yIntercept) / lineSlope);
                float y = minYPixelVal;
                drawLine((float) lineStartX, (float) lineStartY, x, y, inRangePaint, canvas);
                drawLine(x, y, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
            }
        }
        else if(rangeType == PathRangeType.BothOutOfRangeDifferentSidesAscending) {

            // Crossing the whole band upward: out of range up to the lower row, in range between
            // the two rows, and out of range beyond the upper row. This branch makes no circle
            // test, so both crossings are drawn.
            float x = (float) ((minYPixelVal - yIntercept) / lineSlope);
            float y = minYPixelVal;
            drawLine((float) lineStartX, (float) lineStartY, x, y, outOfRangePaint, canvas);

            float nextX = (float) ((maxYPixelVal - yIntercept) / lineSlope);
            float nextY = maxYPixelVal;
            drawLine(x, y, nextX, nextY, inRangePaint, canvas);

            drawLine(nextX, nextY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);

        }
        else if(rangeType == PathRangeType.BothOutOfRangeDifferentSidesDescending) {

            // Downward mirror: the upper row is met first, then the lower one.
            float x = (float) ((maxYPixelVal - yIntercept) / lineSlope);
            float y = maxYPixelVal;
            drawLine((float) lineStartX, (float) lineStartY, x, y, outOfRangePaint, canvas);

            float nextX = (float) ((minYPixelVal - yIntercept) / lineSlope);
            float nextY = minYPixelVal;
            drawLine(x, y, nextX, nextY, inRangePaint, canvas);


            drawLine(nextX, nextY, (float) lineEndX, (float) lineEndY, outOfRangePaint, canvas);
        }
    }

    /**
     * Draws one straight piece as a Path with the given paint.
     */
    private void drawLine(float startX, float startY, float endX, float endY, Paint linePaint, Canvas canvas){
        Path path = new Path();
        path.moveTo(startX, startY); // Set the start
        path.lineTo(endX, endY);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is handled, and only it returns true; every other action returns false.
        if(event.getAction() == MotionEvent.ACTION_DOWN){

            int x = (int)event.getX();
            // Converts the touch to the bottom-up y used by the stored centers; for example, a
            // touch at y = 225 on a 500 px view becomes 275.
            int y = getHeight() - (int)event.getY();

            // check if touched on any point(s), getting max range as a magic number 5 for each point or space on each side
            for (GraphPoint p : mGraphCalculator.getAllGraphPoints()) {
                PointF cPoint = p.getPointCenter();

                // The hit radius is the point's radius plus 5 dp, so a zoomed point (10 dp) gets a
                // 15 dp hit radius.
                float r = SHCMiscUtilities.dpToPixels(p.getRadius() + 5, getContext());

                // distance between point touched and the circle center point
                float distance = (float)Math.sqrt(Math.pow((x - cPoint.x), 2) + Math.pow((y - cPoint.y), 2));

                // check if the touch point is inside any graph point
                if(distance <= r) {

                    p.setRadius(zoomedReadius);

                    // Shrink the previously zoomed point unless it is this same point; points are
                    // identified by their drawn center.
                    if(zoomedPoint != null && !(isZoomedPointClicked(cPoint, zoomedPoint.getPointCenter()))) {
                        zoomedPoint.setRadius(regularRadius); // need to make the zoomed point out of zoomed range when touched on some other point
                    }

                    zoomedPoint = p;

                    //Send a callback with the lab result of this graph point

                    if(mPointTouchListener!=null){
                        mPointTouchListener.onGraphPointTouched(p.getLabResult());
                    }

                    break;
                }

                // Reached for each point that misses, before later points are tested. An existing
                // zoom is cleared at the first miss, so a tap on a later point can report
                // onGraphPointUntouched and then onGraphPointTouched, and a tap on empty space
                // clears the zoom.
                if(zoomedPoint != null){

                    // In this case when any point is zoomed but this point is not touched
                    // Revert its size to normal
                    zoomedPoint.setRadius(regularRadius);

                    zoomedPoint = null;

                    // Notify that no graph point is touched

                    if(mPointTouchListener!=null){
                        mPointTouchListener.onGraphPointUntouched();
                    }

                }
            }

            // Redraws so radius changes and the callout appear or disappear.
            invalidate();
            return true;
        }

        return false;
    }

    /**
     * Compares centers with exact float equality; distinct points get distinct x positions while
     * graphWidth is positive.
     */
    private boolean isZoomedPointClicked(PointF p1, PointF p2){

        return (Float.compare(p1.x, p2.x) == 0 && Float.compare(p1.y, p2.y) == 0);
    }

    // draw the rect containing details about zoomed point
    private void drawDetailsRectForZoomedPoint(Canvas canvas) {

        // The first text line shows the value and unit in the point's color and the second shows
        // the date in black, both centered horizontally.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(zoomedPoint.getPaint().getColor());
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.drawableTextLarge));
        textPaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(3,getContext()));

        String value = zoomedPoint.getActualTestValue()  + " " + zoomedPoint.getUnit() ;

        Paint datePaint = new Paint();
        datePaint.setAntiAlias(true);
        datePaint.setStyle(Paint.Style.FILL);
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setColor(Color.BLACK);
        datePaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.drawableTextMedium));
        datePaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(2,getContext()));

        String date = zoomedPoint.getTestDateToDisplay();

        float valueWidth = textPaint.measureText(value);
        float dateWidth = datePaint.measureText(date);

        float textPadding = SHCMiscUtilities.dpToPixels(20, getContext());
        float rectWidth;

        // The box width fits the wider text plus 20 dp of padding and never goes below 120 dp; the
        // height is fixed at 60 dp.
        if(valueWidth > dateWidth){
            rectWidth = valueWidth + textPadding;
        }
        else{
            rectWidth = dateWidth + textPadding;
        }

        if(rectWidth < SHCMiscUtilities.dpToPixels(120,getContext())){
            rectWidth = SHCMiscUtilities.dpToPixels(120,getContext());
        }
        float rectHeight = SHCMiscUtilities.dpToPixels(60,getContext());

        float startX, endX, startY, endY;

        float SPACE_TO_CHECK = 10;

        // Keeps the box inside the view horizontally. If centering it on the point would cross 15%
        // of the width, it is left-aligned 10 dp past that line. If it would pass the right edge,
        // its right side goes to 0.90·width + offsetX/2, which is the view width, less 10 dp.
        // Example: width 1000, box 300 and point x 200 give 50 < 150, so startX = 150 + 10 dp.
        if((zoomedPoint.getPointCenter().x - rectWidth/2) < 0.15f * getWidth()){
            startX = (0.15f * getWidth()) + SHCMiscUtilities.dpToPixels(SPACE_TO_CHECK, getContext());
            endX = startX + rectWidth ;

        }
        else if((zoomedPoint.getPointCenter().x + rectWidth / 2) > getWidth() ){
            endX = (0.90f * getWidth() + offsetX/2) - SHCMiscUtilities.dpToPixels(SPACE_TO_CHECK, getContext());
            startX = endX - rectWidth ;
        }
        else {
            startX = zoomedPoint.getPointCenter().x - (rectWidth / 2);
            endX = startX + rectWidth ;

        }

        // Room needed below the point: a 10 dp gap plus the point radius.
        float mySpace = SHCMiscUtilities.dpToPixels(SPACE_TO_CHECK, getContext()) + SHCMiscUtilities.dpToPixels(zoomedPoint.getRadius(), getContext()) ;

        float y;
        int DEFAULT = 0;
        int SECOND = 1;
        int position = DEFAULT;

        // The stored y is the point's height above the bottom. When that is less than the gap plus
        // the box height, the box goes above the point (SECOND); otherwise it goes below.
        if(mySpace + rectHeight > zoomedPoint.getPointCenter().y){
            y = this.getHeight() - zoomedPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(zoomedPoint.getRadius(), getContext()) - SHCMiscUtilities.dpToPixels(SPACE_TO_CHECK, getContext());
            startY = y - rectHeight;
            endY = y;
            position = SECOND;
        }

        else {
            // The box starts one radius plus 10 dp below the point in screen coordinates: with
            // height 500, stored y 275, and 10 px each for radius and gap, startY = 500 − 255 =
            // 245.
            y = this.getHeight() - (zoomedPoint.getPointCenter().y - SHCMiscUtilities.dpToPixels(zoomedPoint.getRadius(), getContext()) - SHCMiscUtilities.dpToPixels(SPACE_TO_CHECK, getContext()));
            startY = y;
            endY = startY + rectHeight;
        }

        // White fill first, then the outline in the point's color, so the box hides the graph
        // underneath.
        Paint rectFillPaint = new Paint();
        rectFillPaint.setColor(Color.WHITE);
        rectFillPaint.setStyle(Paint.Style.FILL);

        // Draw full rect with white color that will fill the inner area also
        canvas.drawRect(startX, startY, endX, endY, rectFillPaint);

        // Draw outline of rect with given color
        rectFillPaint.setStyle(Paint.Style.STROKE);
        rectFillPaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(1,getContext()));
        rectFillPaint.setColor(zoomedPoint.getPaint().getColor());
        canvas.drawRect(startX, startY, endX, endY, rectFillPaint);

        Paint polyFillPaint = new Paint();
        polyFillPaint.setColor(Color.WHITE);
        polyFillPaint.setStyle(Paint.Style.FILL);

        Paint polyLinePaint = new Paint();
        polyLinePaint.setStyle(Paint.Style.STROKE);
        polyLinePaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(1, getContext()));
        polyLinePaint.setColor(zoomedPoint.getPaint().getColor());
        polyLinePaint.setAntiAlias(true);

        Path path = new Path();
        Path linePath = new Path();

        // Pointer triangle 35 dp wide, starting a third of the way along the box, with its apex at
        // the point's center on screen.
        float polyWidth = SHCMiscUtilities.dpToPixels(35, getContext());
        float start, end;

        // Box below the point: the pointer rises from the top edge.
        if(position == DEFAULT) {

            start = startX + rectWidth/3;
            end = start + polyWidth;

            path.moveTo(start, startY); // Set the start
            path.lineTo(zoomedPoint.getPointCenter().x + SHCMiscUtilities.dpToPixels(1, getContext()), getHeight() - (zoomedPoint.getPointCenter().y));
            path.lineTo(end, startY);
            path.lineTo(start, startY);
            path.close();
            canvas.drawPath(path, polyFillPaint);

            // remove upper line
            rectFillPaint.setColor(Color.WHITE);
            rectFillPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(start, startY, end, startY, rectFillPaint);

            // Outline only the two slanted sides so the pointer opens into the box.
            linePath.moveTo(start, startY);
            linePath.lineTo(zoomedPoint.getPointCenter().x, getHeight() - zoomedPoint.getPointCenter().y);
            linePath.lineTo(end, startY);
            canvas.drawPath(linePath, polyLinePaint);

        }
        else {

            // Box above the point: the pointer hangs from the bottom edge, mirroring the case
            // above.
            start = startX + rectWidth/3;
            end = start + polyWidth;

            path.moveTo(start, endY); // Set the start
            path.lineTo(zoomedPoint.getPointCenter().x , getHeight() - (zoomedPoint.getPointCenter().y ));
            path.lineTo(end, endY);
            path.lineTo(start, endY);
            path.close();
            canvas.drawPath(path, polyFillPaint);

            // remove lower line
            rectFillPaint.setColor(Color.WHITE);
            rectFillPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(start, endY, end, endY, rectFillPaint);

            linePath.moveTo(start, endY);
            linePath.lineTo(zoomedPoint.getPointCenter().x, getHeight() - zoomedPoint.getPointCenter().y);
            linePath.lineTo(end, endY);
            canvas.drawPath(linePath, polyLinePaint);

        }


        // The value baseline sits 10 dp above the box's vertical middle and the date baseline 10
        // dp below it.
        float textLineSpacing = SHCMiscUtilities.dpToPixels(10, getContext());
        float textX = startX + (rectWidth / 2);
        float textY = startY + (rectHeight / 2);
        canvas.drawText(value, textX, textY - textLineSpacing, textPaint);
        canvas.drawText(date, textX, textY + textLineSpacing, datePaint);

    }

    /**
     * Relation of two consecutive values to [minimum, maximum]; it selects how
     * calculateAndDrawLine splits and colors the link.
     */
    enum PathRangeType{
        Unknown,
        BothOutOfRangeSameSide,
        BothInRange,
        FirstOutSecondInAscending,
        FirstOutSecondInDescending,
        FirstInSecondOutAscending,
        FirstInSecondOutDescending,
        BothOutOfRangeDifferentSidesAscending,
        BothOutOfRangeDifferentSidesDescending
    }

    /**
     * Callbacks from onTouchEvent: onGraphPointTouched receives the tapped point's lab result, and
     * onGraphPointUntouched fires when a tap that misses clears an existing zoom.
     */
    public interface GraphPointTouchedListener {

        void onGraphPointTouched(OrionInpatientLabResult p);

        void onGraphPointUntouched();
    }

    /**
     * Must be set before the view draws or is touched. It does not invalidate, so new data shows
     * on the next draw.
     */
    public void setGraphCalculator(TestResultsGraphCalculator graphCalculator){
        mGraphCalculator = graphCalculator;
    }

    /**
     * May be null; the view then only updates its own zoom state.
     */
    public void setPointTouchListener(GraphPointTouchedListener pointTouchListener){
        mPointTouchListener = pointTouchListener;
    }
}
