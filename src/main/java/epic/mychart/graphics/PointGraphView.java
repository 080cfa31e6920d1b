package epic.mychart.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* A View with data to render as a point graph.
*/
public class PointGraphView extends GraphView {

	// <editor-fold desc="Private Fields">

	private final PointCanvasHelper _canvasHelper = new PointCanvasHelper();

	/**
	 * Must be set through setupDataSet before the first draw, because onDraw throws while this is
	 * null.
	 */
	private DataSet[] _dataSets;

	private String _yText = getContext().getString(R.string.wp_flowsheet_point_graph_entry);
	private final Set<GraphText> _xTexts = new HashSet<>();

	// The minimum and maximum x values for the whole graph.
	private double _rawMinX;
	private double _rawMaxX;
	/**
	 * Set only by setXRange and never cleared here, so once set, every later draw uses the stored
	 * range.
	 */
	private boolean _xRangeReset;

	private boolean _drawMiddleLine = true;

	private int _middleLineColor = ContextCompat.getColor(getContext(), R.color.White);
	/**
	 * Read once at construction, so later changes to the canvas background do not reach the inner
	 * circle unless setCircleInnerColor is called.
	 */
	private int _circleInnerColor = getCanvasBackgroundColor();
	private float _radius = getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);

	// </editor-fold>

	// <editor-fold desc="General Overrides">

	public PointGraphView(Context context) {
		super(context);
	}

	public PointGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public PointGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before setupDataSet, or with a logical width or height of zero or less.
		if (_dataSets == null || getLogicalWidth() <= 0 || getLogicalHeight() <= 0) {
			return;
		}

		// Prepare the drawing area.
		int deviceWidth = getWidth();
		int deviceHeight = getHeight();

		// Use the device resolution and the logical resolution we were given to prepare the help to draw on the screen.
		_canvasHelper.init(_dataSets,
				deviceWidth, deviceHeight,
				getLogicalWidth(), getLogicalHeight(),
				getLogicalPaddingLeft(), getLogicalPaddingRight(),
				getLogicalPaddingTop(), getLogicalPaddingBottom());

		// This runs after init on every draw, so the range from setXRange is the one the helper
		// holds for this frame.
		if (_xRangeReset) {
			_canvasHelper.setMinX(_rawMinX);
			_canvasHelper.setMaxX(_rawMaxX);
		}

		// Erase the previous drawing before rendering again.
		canvas.drawColor(getCanvasBackgroundColor());

		// Drawn before the points, so points that fall on the line cover it.
		if (isDrawMiddleLine()) {
			drawMiddleLine(canvas);
		}

		// The order of how the graph is rendered will affect how the rendering looks on the screen.
		// Draw the points graph first as the background color for the contained texts and icons need to cover the graph lines.
		drawPointGraph(canvas);

		if (isDrawText()) {
			drawXText(canvas);
			drawYText(canvas);
		}
	}

	// </editor-fold>

	// <editor-fold desc="Public Methods">

	public void setupDataSet(DataSet[] dataSets) {
		// This is a shallow copy. Later changes to the caller's array do not reach the view, but
		// the DataSet objects are shared. A null argument throws.
		_dataSets = Arrays.copyOf(dataSets, dataSets.length);
	}

	public void setXRange(double minX, double maxX) {
		// Accepts the bounds in either order: setXRange(10, 2) stores a range of 2 to 10.
		_rawMinX = Math.min(minX, maxX);
		_rawMaxX = Math.max(minX, maxX);
		_xRangeReset = true;
	}

	public double deviceXToRawX(float deviceX) {
		return _canvasHelper.deviceXToRawX(deviceX);
	}

	public double getSpanX() {
		return _canvasHelper.getRawSpanX();
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void addXText(GraphText graphText) {
		_xTexts.add(graphText);
	}

	public void clearXTexts() {
		_xTexts.clear();
	}

	// </editor-fold>

	// <editor-fold desc="Private Methods">

	// Draw every data set's points and mark the last point of each with a circle.
	private void drawPointGraph(Canvas canvas) {
		if (DataSet.isDataSetsEmpty(_dataSets)) {
			return;
		}

		for (DataSet dataSet : _dataSets) {
			drawPoints(canvas, dataSet.getDataPoints());

			if (!dataSet.isEmpty()) {
				// Drawn after all of the set's points, so its ring sits over the plain point at
				// the same position.
				DataPoint dataPoint = dataSet.getDataPoints().get(dataSet.getDataPoints().size() - 1);
				drawCircle(canvas, dataPoint.getX(), dataPoint.getY(), getNormalColor());
			}
		}
	}

	// Draw all the points.
	private void drawPoints(Canvas canvas, List<DataPoint> dataPoints) {
		for (DataPoint dataPoint : dataPoints) {
			drawPoint(canvas, dataPoint.getX(), dataPoint.getY(), getNormalColor());
		}
	}

	private void drawMiddleLine(Canvas canvas) {
		double x1 = getLogicalPaddingLeft();
		// The vertical middle of the drawing area, shifted up by the bottom padding. With a
		// drawing height of 100 and a bottom padding of 20, y is 70.
		double y1 = _canvasHelper.getDrawingAreaLogicalHeight() / 2 + getLogicalPaddingBottom();
		double x2 = getLogicalPaddingLeft() + _canvasHelper.getDrawingAreaLogicalWidth();
		drawLineLogical(canvas, x1, y1, x2, y1, getMiddleLineColor());
	}

	// Draw a line with a given start point and end point on the screen.
	private void drawLineLogical(Canvas canvas, double x1, double y1, double x2, double y2, int color) {
		getGraphPaint().setColor(color);
		canvas.drawLine(_canvasHelper.logicalXToDeviceX(x1), _canvasHelper.logicalYToDeviceY(y1),
				_canvasHelper.logicalXToDeviceX(x2), _canvasHelper.logicalYToDeviceY(y2),
				getGraphPaint());
	}

	// Draw a point on the screen.
	private void drawPoint(Canvas canvas, double rawX, double rawY, int color, float radius) {
		getGraphPaint().setColor(color);

		// Use the provided radius.
		canvas.drawCircle(_canvasHelper.rawXToDeviceX(rawX), _canvasHelper.rawYToDeviceY(rawY), radius, getGraphPaint());
	}

	// Draw a point on the screen.
	private void drawPoint(Canvas canvas, double rawX, double rawY, int color) {
		drawPoint(canvas, rawX, rawY, color, getRadius());
	}

	// Draw a circle as two points: the outer point in the given color and a smaller inner point
	// in the inner color on top of it.
	private void drawCircle(Canvas canvas, double rawX, double rawY, int outerColor,  float outerRadius, float wholeRadius) {
		// Draw the outer part first so the inner point covers its center.
		drawPoint(canvas, rawX, rawY, outerColor, outerRadius);
		// The inner radius of 0.5r over the outer 1.5r leaves a ring r wide. For r = 4 the outer
		// radius is 6, the inner is 2, and the ring is 4.
		drawPoint(canvas, rawX, rawY, getCircleInnerColor(), wholeRadius);
	}

	// Draw a circle sized relative to the point radius.
	private void drawCircle(Canvas canvas, double rawX, double rawY, int outerColor) {
		drawCircle(canvas, rawX, rawY, outerColor, 1.5f * getRadius(), 0.5f * getRadius());
	}

	// Draw all the texts on the X axis.
	private void drawXText(Canvas canvas) {
		if (DataSet.isDataSetsEmpty(_dataSets)) {
			return;
		}

		int textColor = getTextColor();
		// Centers the labels vertically in the bottom padding band.
		double y = getLogicalPaddingBottom() / 2;
		// Iterates a snapshot, so the label set itself is not walked during drawing.
		Set<GraphText> xTexts = new HashSet<>(_xTexts);

		if (xTexts.isEmpty()) {
			return;
		}

		// Draw the texts on the X axis whose values fall in the range: [rawMinX, rawMaxX].
		for (GraphText xText : xTexts) {
			double rawX = xText.getRawValue();

			// The bounds are inclusive. Labels outside the helper's current x range are skipped,
			// not clamped.
			if (rawX <= _canvasHelper.getRawMaxX() && rawX >= _canvasHelper.getRawMinX()) {
				drawTextLogical(canvas, xText.getDisplayText(),
						textColor, _canvasHelper.rawXToLogicalX(rawX),
						y, _canvasHelper);
			}
		}
	}

	// Draw a text on the Y axis.
	private void drawYText(Canvas canvas) {
		if (GraphicsUtil.isNullOrWhiteSpace(_yText)) {
			return;
		}

		int textColor = getTextColor();
		// Centered in the left padding, or in the right padding when the text goes on the right.
		double x = isDrawTextOnLeft() ?
				getLogicalPaddingLeft() / 2 :
				(getLogicalPaddingLeft() + _canvasHelper.getDrawingAreaLogicalWidth()
						+ getLogicalPaddingRight() / 2);
		double y = _canvasHelper.getDrawingAreaLogicalHeight() / 2 + getLogicalPaddingBottom();

		drawTextLogical(canvas, _yText, textColor, x, y, _canvasHelper);
	}

	// </editor-fold>

	// <editor-fold desc="Public Properties">

	public int getCircleInnerColor() {
		return _circleInnerColor;
	}

	public int getMiddleLineColor() {
		return _middleLineColor;
	}

	public float getRadius() {
		return _radius;
	}

	public String getYText() {
		return _yText;
	}

	public boolean isDrawMiddleLine() {
		return _drawMiddleLine;
	}

	public void setCircleInnerColor(int circleInnerColor) {
		this._circleInnerColor = circleInnerColor;
	}

	public void setDrawMiddleLine(boolean drawMiddleLine) {
		_drawMiddleLine = drawMiddleLine;
	}

	public void setMiddleLineColor(int middleLineColor) {
		_middleLineColor = middleLineColor;
	}

	public void setRadius(float radius) {
		// A radius of zero or less is ignored and the previous radius is kept.
		if (radius > 0) {
			_radius = radius;
		}
	}

	public void setYText(String yText) {
		_yText = yText;
	}

	// </editor-fold>
}
