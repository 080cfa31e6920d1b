package epic.mychart.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.HashSet;
import java.util.Set;

/**
 * A bar chart meant to provide trend data to the user.
 */
public final class BarGraphView extends GraphView
{
	/**
	 * The canvas helper for the bar graph.
	 */
	private final BarCanvasHelper _canvasHelper;

	/**
	 * The data for the graph.
	 */
	private BarData _barData;

	/** Width multiplier for the bars. */
	private BarStyle _barStyle;

	/*
	* ==================================
	*  CUSTOMIZABLE
	* ==================================
	*/

	/** Custom locations for Y text. */
	private final Set<GraphText> _yTexts;

	/**
	 * The opacity of the bars themselves in the range [0, 255]. Used with {@link #setBarAlpha(int)}
	 */
	private int _barAlpha;

	/**
	 * The opacity for the rectangle that highlights warning Y ranges in the range [0, 255]. Used with
	 * {@link #setRectAlpha(int)}
	 */
	private int _rectAlpha;

	/** The color of the base line of the graph. Used with {@link #setBaseLineColor(int)} */
	private int _baseLineColor;

	/**
	 * The color of the rectangle that highlights warning Y ranges. Used with {@link #setWarningRectColor(int)}
	 */
	private int _warningRectColor;

	/**
	 * Whether the rectangle that highlights warning Y ranges should be drawn. Used with {@link #setDrawWarningRect(boolean)}
	 */
	private boolean _drawWarningRect;

	//Whether the Y range has been reset.
	private boolean _yRangeReset;

	//The min and max of the Y range.
	private double _rawMinY;
	private double _rawMaxY;

	/**
	 * Initializes a new instance of the BarGraphView class.
	 *
	 * @param context The context to run in.
	 */
	public BarGraphView(Context context)
	{
		super(context);

		// Instantiate defaults.
		_canvasHelper = new BarCanvasHelper();
		// These defaults are repeated in all three constructors; keep them in step.
		_barStyle = BarStyle.LARGE;
		_yTexts = new HashSet<>();
		_barAlpha = 100;
		_rectAlpha = 30;
		_baseLineColor = ContextCompat.getColor(getContext(), R.color.White);

		//By default, the warning rectangle is the same color as the normal bar color.
		_warningRectColor = this.getNormalColor();
		_drawWarningRect = true;
	}

	/**
	 * Initializes a new instance of the BarGraphView class.
	 *
	 * @param context The context to run in.
	 * @param attrs   The attributes from XML.
	 */
	public BarGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Instantiate defaults.
		_canvasHelper = new BarCanvasHelper();
		_barStyle = BarStyle.LARGE;
		_yTexts = new HashSet<>();
		_barAlpha = 100;
		_rectAlpha = 30;
		_baseLineColor = ContextCompat.getColor(getContext(), R.color.White);

		//By default, the warning rectangle is the same color as the normal bar color.
		_warningRectColor = this.getNormalColor();
		_drawWarningRect = true;
	}

	/**
	 * Initializes a new instance of the BarGraphView class.
	 *
	 * @param context      The context to run in.
	 * @param attrs        The attributes from XML.
	 * @param defStyleAttr The attrs to use.
	 */
	public BarGraphView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Instantiate defaults.
		_canvasHelper = new BarCanvasHelper();
		_barStyle = BarStyle.LARGE;
		_yTexts = new HashSet<>();
		_barAlpha = 100;
		_rectAlpha = 30;
		_baseLineColor = ContextCompat.getColor(getContext(), R.color.White);

		//By default, the warning rectangle is the same color as the normal bar color.
		_warningRectColor = this.getNormalColor();
		_drawWarningRect = true;
	}

	/**
	 * Sets up the bar graph with the data.
	 *
	 * @param data The data to be displayed by the graph.
	 */
	public void setupBarData(BarData data)
	{
		// Create a new BarData from the given data.
		_barData = new BarData(data);
	}

	/**
	 * Sets the Y range of the graph, effectively zooming into the area we want to focus on.
	 */
	public void setYRange(double minY, double maxY)
	{
		// Arguments may come in either order: setYRange(50, 10) gives 10 to 50. The range is
		// applied only at draw time.
		_rawMinY = Math.min(minY, maxY);
		_rawMaxY = Math.max(minY, maxY);
		// Never cleared, so once set this range is reapplied on every draw.
		_yRangeReset = true;
	}

	/**
	 * Adds the custom text to the Y axis.
	 */
	public void addYText(GraphText text)
	{
		// Any custom text replaces all default Y labels in drawGraphYText; duplicates collapse
		// according to GraphText equality.
		_yTexts.add(text);
	}

	/**
	 * Draws the current view of the bar graph.
	 *
	 * @param canvas The canvas of this view.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Does our data even exist?
		if (_barData == null || super.getLogicalWidth() <= 0 || super.getLogicalHeight() <= 0)
		{
			// Nothing is drawn until setupBarData and positive logical sizes have been provided.
			return;
		}

		// Get the device's width and height.
		final int width = this.getWidth();
		final int height = this.getHeight();

		// The canvas (as well as the bar widths) must still be setup.
		_canvasHelper.init(_barData,
				width,
				height,
				getLogicalWidth(),
				getLogicalHeight(),
				getLogicalPaddingLeft(),
				getLogicalPaddingRight(),
				getLogicalPaddingTop(),
				getLogicalPaddingBottom());

		//If the Y range was reset, we need to set it in the canvas helper.
		if (_yRangeReset)
		{
			// Applied after init, which rescans the data, so a user range overrides the data
			// range. setMinY drops a negative minimum when the data has no negatives.
			_canvasHelper.setMinY(_rawMinY);
			_canvasHelper.setMaxY(_rawMaxY);
		}

		//We must apply the warning ranges to the graph.
		applyWarningYRangeToMinMax();

		// Clear anything on the canvas before doing anything else
		canvas.drawColor(getCanvasBackgroundColor());

		// Draw the graph
		drawBarGraph(canvas);

		// Draw the Y and X text if applicable.
		if (isDrawText())
		{
			// Text is drawn after the bars so labels sit on top of them.
			drawGraphYText(canvas);
			drawGraphXText(canvas);
		}
	}

	/**
	 * Returns the percent along the horizontal axis corresponding to the
	 * provided x coordinate.<br/>
	 * Ex. If just before the drawing area begins is provided, then 0 would be
	 * returned. If just after the drawing area ends is provided, then 1 would
	 * be returned.
	 *
	 * @param deviceX The x coordinate to determine the ratio for.
	 * @return The percent along the horizontal axis corresponding to the
	 * provided x coordinate.
	 */
	public double getRatioOfPosition(float deviceX)
	{
		// Valid only after a draw, since the helper is initialized in onDraw.
		return _canvasHelper.getRatioOfPosition(deviceX);
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}

	/** Draws the bars of the graph. */
	private void drawBarGraph(Canvas canvas)
	{
		// Whether or not to draw the rectangle that signifies when Y values are abnormal.
		if (isDrawWarningRect() && (_barData.isWarningMaxYSet() || _barData.isWarningMinYSet()))
		{
			//Get the heights of the rectangle from the min and max Y.
			double minLogicalY = _barData.isWarningMinYSet() ? _barData.getWarningMinY() : _canvasHelper.getRawMinY();
			// With only one warning limit set, the rectangle extends to the graph's minimum or
			// maximum on the other side.
			double maxLogicalY = _barData.isWarningMaxYSet() ? _barData.getWarningMaxY() : _canvasHelper.getRawMaxY();

			//Draw the rectangle.
			double rectLeft = getLogicalPaddingLeft();
			double rectTop = _canvasHelper.rawYToLogicalY(maxLogicalY);
			// The rectangle spans the whole drawing width, from the left padding to the start of
			// the right padding.
			double rectRight = _canvasHelper.getDrawingAreaLogicalWidth() + getLogicalPaddingLeft();
			double rectBottom = _canvasHelper.rawYToLogicalY(minLogicalY);
			drawRectLogical(canvas, rectLeft, rectTop, rectRight, rectBottom);
		}

		//Draw the base line of the bar graph.
		drawBaseLine(canvas);

		//Draw the bars themselves, if applicable.
		int size = _barData.size();

		// Draw each of the bars.
		for (int i = 0; i < size; i++)
		{
			double raw = _barData.getRawValue(i);

			// Values that GraphicsUtil.isZero treats as zero draw no bar at all.
			if (!GraphicsUtil.isZero(raw))
			{
				// Determine the anchor x for where we should draw the i-th bar.
				double normalizedCenterX = (i + 0.5) / size;
				// Each bar is centered in an equal slot: with 4 bars, bar 1 is centered at 1.5 / 4
				// = 0.375 of the drawing width.
				double logicalCenterX = normalizedCenterX * _canvasHelper.getDrawingAreaLogicalWidth();
				logicalCenterX += getLogicalPaddingLeft();

				// Determine how tall the i-th bar will be.
				double logicalHeight = _canvasHelper.rawYToLogicalY(raw);

				// Determine whether to draw the i-th bar below or above the base line.
				boolean isAboveBaseLine = raw > 0;

				// Determine the bar's color.
				int color = _barData.isAbnormal(raw) ? getAbnormalColor() : getNormalColor();

				// Draw the i-th bar.
				drawBar(canvas, logicalCenterX, logicalHeight, isAboveBaseLine, color);
			}
		}
	}

	/** Draws the base line of the graph. */
	private void drawBaseLine(Canvas canvas)
	{
		// The logical x coordinate of where the base line will start.
		double p1X = getLogicalPaddingLeft();

		// The logical y coordinate of the base line.
		double p1Y = _canvasHelper.rawYToLogicalY(0);

		// The logical x coordinate of where the base line will end.
		double p2X = getLogicalPaddingLeft() + _canvasHelper.getDrawingAreaLogicalWidth();

		// Draw the line.
		drawLineLogical(canvas, p1X, p1Y, p2X, p1Y, getBaseLineColor());
	}

	/** Draws a line in the specified color with the specified logical coordinates. */
	private void drawLineLogical(Canvas canvas,
								 double logicalStartX,
								 double logicalStartY,
								 double logicalEndX,
								 double logicalEndY,
								 int color)
	{
		// The Paint is shared by all drawing calls, so each helper sets its own color first.
		getGraphPaint().setColor(color);
		canvas.drawLine(_canvasHelper.logicalXToDeviceX(logicalStartX),
				_canvasHelper.logicalYToDeviceY(logicalStartY),
				_canvasHelper.logicalXToDeviceX(logicalEndX),
				_canvasHelper.logicalYToDeviceY(logicalEndY),
				getGraphPaint());
	}

	/** Draws a rectangle in the warning rectangle color with the specified logical coordinates. */
	private void drawRectLogical(Canvas canvas,
								 double logicalLeftX,
								 double logicalTopY,
								 double logicalRightX,
								 double logicalBottomY)
	{
		getGraphPaint().setColor(getWarningRectColor());
		// On Android, setColor also sets alpha, so setAlpha must come after it or the color's own
		// alpha is used.
		getGraphPaint().setAlpha(getRectAlpha());
		canvas.drawRect(_canvasHelper.logicalXToDeviceX(logicalLeftX),
				_canvasHelper.logicalYToDeviceY(logicalTopY),
				_canvasHelper.logicalXToDeviceX(logicalRightX),
				_canvasHelper.logicalYToDeviceY(logicalBottomY),
				getGraphPaint());
	}

	/** Draws a bar graph bar with the provided specifications. */
	private void drawBar(Canvas canvas,
						 double logicalCenterX,
						 double logicalHeight,
						 boolean isAboveBaseLine,
						 int color)
	{
		getGraphPaint().setColor(color);
		getGraphPaint().setStyle(Paint.Style.FILL);
		// Must follow setColor, which would otherwise override this alpha.
		getGraphPaint().setAlpha(getBarAlpha());

		// Left bound
		double barWidth = getLogicalBarWidth();
		// Example: drawing width 100, 4 bars, LARGE (0.9) gives a width of 22.5, so the bar spans
		// 11.25 each side of its center.
		float deviceX1 = _canvasHelper.logicalXToDeviceX(logicalCenterX - (barWidth / 2));

		// Top bound
		float deviceY1;
		// A bar above the base line runs from its value down to zero; one below runs from zero
		// down to its value.
		if (isAboveBaseLine)
			deviceY1 = _canvasHelper.logicalYToDeviceY(logicalHeight);
		else
			deviceY1 = _canvasHelper.rawYToDeviceY(0);

		// Right bound
		float deviceX2 = _canvasHelper.logicalXToDeviceX(logicalCenterX + (barWidth / 2));

		// Bottom bound
		float deviceY2;
		if (isAboveBaseLine)
			deviceY2 = _canvasHelper.rawYToDeviceY(0);
		else
			deviceY2 = _canvasHelper.logicalYToDeviceY(logicalHeight);


		// Draw our bar in the graph.
		canvas.drawRect(deviceX1,
				deviceY1,
				deviceX2,
				deviceY2,
				getGraphPaint());

		//Draw around the bar.
		getGraphPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		// The outline is fully opaque, and only the edge away from the base line is drawn.
		getGraphPaint().setAlpha(255);

		if (isAboveBaseLine)
		{
			//Top bound of bar.
			canvas.drawLine(deviceX1, deviceY1, deviceX2, deviceY1, getGraphPaint());
		}
		else
		{
			//Bottom bound of bar.
			canvas.drawLine(deviceX1, deviceY2, deviceX2, deviceY2, getGraphPaint());
		}
	}

	/** Draws the graph text on the Y axis. */
	private void drawGraphYText(Canvas canvas)
	{
		// If the range is zero, then don't draw the text.
		if (GraphicsUtil.isZero(_canvasHelper.getRawSpanY()))
		{
			// A zero span would divide by zero when computing yPercent below.
			return;
		}

		// The base X of all of the Y text bits.
		boolean onLeft = isDrawTextOnLeft();
		// Labels are centered in whichever side padding is used.
		double baseX = onLeft
				? getLogicalPaddingLeft() / 2
				: getLogicalPaddingLeft() + _canvasHelper.getDrawingAreaLogicalWidth() + getLogicalPaddingRight() / 2;

		//Create a copy of the set so we don't modify the original.
		Set<GraphText> yTexts = new HashSet<>(_yTexts);

		//If we don't have any custom Y text added, add some defaults.
		if (yTexts.isEmpty())
		{
			//Add the warning minimum and maximum if they are set, plus the graph's minimum and maximum.
			if (_barData.isWarningMinYSet())
			{
				// Defaults apply only when no custom texts were added; equal values collapse in
				// the set.
				yTexts.add(new GraphText(_barData.getWarningMinY()));
			}
			if (_barData.isWarningMaxYSet())
			{
				yTexts.add(new GraphText(_barData.getWarningMaxY()));
			}
			yTexts.add(new GraphText(_canvasHelper.getRawMaxY()));
			yTexts.add(new GraphText(_canvasHelper.getRawMinY()));
		}

		//Loop through all of the custom text objects we're drawing.
		for (GraphText currText : yTexts)
		{
			//Get the value of where this one goes.
			double value = currText.getRawValue();

			//If we don't have a range for this value, skip it.
			if ((value > _canvasHelper.getRawMaxY() || value < _canvasHelper.getRawMinY()))
			{
				// Values outside the current range, including warning limits, get no label.
				continue;
			}

			//What percent along the Y axis is the currText at?
			double yPercent = (value - _canvasHelper.getRawMinY()) / _canvasHelper.getRawSpanY();
			// Example: min 0, max 200, value 50 gives yPercent 0.25, a quarter of the drawing
			// height above the bottom padding.
			double baseY = yPercent * _canvasHelper.getDrawingAreaLogicalHeight();

			//Offset from the bottom padding.
			baseY += getLogicalPaddingBottom();

			//Draw the text at the desired location.
			drawTextLogical(canvas, currText.getDisplayText(), baseX, baseY, _canvasHelper);
		}
	}

	/** Draws the graph text on the X axis. */
	private void drawGraphXText(Canvas canvas)
	{
		int size = _barData.size();

		// X labels sit halfway into the bottom padding.
		double y = getLogicalPaddingBottom() / 2;

		for (int i = 0; i < size; i++)
		{
			String text = _barData.getDisplayText(i);

			// Bars with blank text, such as those built from a double array, get no label.
			if (WPString.isNullOrWhiteSpace(text))
			{
				continue;
			}

			// Determine the anchor x for where we should draw the i-th bar's text.
			double normalizedCenterX = (i + 0.5) / size;
			double internalX = normalizedCenterX * _canvasHelper.getDrawingAreaLogicalWidth();
			double logicalX = internalX + getLogicalPaddingLeft();

			// Draw the text of the i-th bar.
			drawTextLogical(canvas, text, logicalX, y, _canvasHelper);
		}
	}

	private double getLogicalBarWidth()
	{
		// The slot width is the drawing width divided by the bar count, scaled by the style ratio.
		// It is only called inside the bar loop, so size is never zero here.
		return (_canvasHelper.getDrawingAreaLogicalWidth() / _barData.size()) * _barStyle.ratioToBarWidth();
	}

	/**
	 * Sets the Min and Max in the CanvasHelper to the warning range.
	 */
	private void applyWarningYRangeToMinMax()
	{
		// Applied after any setYRange values, so warning limits override them. setMinY still drops
		// a negative minimum when the data has no negatives.
		if (_barData.isWarningMaxYSet())
		{
			_canvasHelper.setMaxY(_barData.getWarningMaxY());
		}

		if (_barData.isWarningMinYSet())
		{
			_canvasHelper.setMinY(_barData.getWarningMinY());
		}
	}

	/*
	* ==================================
	*  CUSTOMIZABLE SETTINGS FROM HERE ON
	* ==================================
	*/

	/**
	 * @return The opacity of the bars themselves in the range [0, 255].
	 */
	public int getBarAlpha()
	{
		return _barAlpha;
	}

	/**
	 * @return The style to use in drawing the bars.
	 */
	public BarStyle getBarStyle()
	{
		return _barStyle;
	}

	/**
	 * @return The color of the base line of the graph. Defaults to the White color resource.
	 */
	public int getBaseLineColor()
	{
		return _baseLineColor;
	}

	/**
	 * @return The opacity for the rectangle that highlights warning Y ranges in the range [0, 255].
	 */
	public int getRectAlpha()
	{
		return _rectAlpha;
	}

	/**
	 * @return The color of the rectangle that highlights warning Y ranges. Defaults to {@link #getNormalColor()}.
	 */
	public int getWarningRectColor()
	{
		return _warningRectColor;
	}

	/**
	 * Gets whether a rectangle is drawn to show the area that the dangerous ranges are in.
	 *
	 * @return Whether a rectangle is drawn to show the area that the dangerous ranges are in.
	 */
	public boolean isDrawWarningRect()
	{
		return _drawWarningRect;
	}

	/**
	 * Sets the alpha of the bars in the graph.
	 * <b>Note:</b> The value specified must be in the range [0, 255]. Otherwise,
	 * nothing happens.
	 * @param barAlpha The new alpha of the bars in the graph.
	 */
	public void setBarAlpha(int barAlpha)
	{
		// Values outside [0, 255] are ignored silently and the previous alpha stays.
		if (barAlpha < 0 || barAlpha > 255)
		{
			return;
		}

		_barAlpha = barAlpha;
	}

	/**
	 * Sets how wide the bars should be drawn in the graph.
	 * Defaults to value of LARGE.
	 *
	 * @param barStyle The width multiplier for the bars.
	 */
	public void setBarStyle(BarStyle barStyle)
	{
		// Null is accepted here, but getLogicalBarWidth calls a method on it while drawing bars.
		_barStyle = barStyle;
	}

	/**
	 * Sets the color of the base line of the graph.
	 * <b>Note:</b> Defaults to the White color resource.
	 *
	 * @param baseLineColor The new color of the base line of the graph.
	 */
	public void setBaseLineColor(int baseLineColor)
	{
		_baseLineColor = baseLineColor;
	}

	/**
	 * Sets whether a rectangle is drawn to show the area that the dangerous ranges are in.
	 *
	 * @param drawWarningRect Whether a rectangle is drawn to show the area that the dangerous ranges are in.
	 */
	public void setDrawWarningRect(boolean drawWarningRect)
	{
		_drawWarningRect = drawWarningRect;
	}

	/**
	 * Sets the alpha of the transparent rectangle that highlights warning Y ranges.
	 * <b>Note:</b> The value specified must be in the range [0, 255]. Otherwise,
	 * nothing happens.
	 * @param rectAlpha The new alpha of the transparent rectangle that highlights warning Y ranges.
	 */
	public void setRectAlpha(int rectAlpha)
	{
		// Values outside [0, 255] are ignored silently and the previous alpha stays.
		if (rectAlpha < 0 || rectAlpha > 255)
		{
			return;
		}

		_rectAlpha = rectAlpha;
	}

	/**
	 * Sets the color of the rectangle that highlights warning Y ranges.
	 * <b>Note:</b> Defaults to {@link #getNormalColor()}.
	 *
	 * @param warningRectColor The new color of the rectangle that highlights warning Y ranges.
	 */
	public void setWarningRectColor(int warningRectColor)
	{
		_warningRectColor = warningRectColor;
	}

	/**
	 * The default width multipliers for the bars.
	 */
	public enum BarStyle
	{
		/**
		 * Each ratio is a fraction of one bar's slot; at 1.0, adjacent bars touch with no gap.
		 */
		XLARGE
				{
					@Override
					double ratioToBarWidth() {
						return 1.0;
					}
				},
		LARGE
				{
					@Override
					double ratioToBarWidth() {
						return 0.9;
					}
				},
		MEDIUM
				{
					@Override
					double ratioToBarWidth() {
						return 0.8;
					}
				},
		SMALL
				{
					@Override
					double ratioToBarWidth() {
						return 0.7;
					}
				},
		XSMALL
				{
					@Override
					double ratioToBarWidth() {
						return 0.6;
					}
				};

		/**
		 * Returns the ratio of how wide the bars should be to the available total logical width.
		 *
		 * @return The ratio of how wide the bars should be to the available total logical width.
		 */
		abstract double ratioToBarWidth();
	}
}
