/*
 * Paints the static layer beneath a lab result graph from a TestResultsGraphCalculator.
 * setGraphCalculator stores the calculator and triggers a redraw; until one is set, onDraw draws
 * nothing. onMeasure fills the given width and defaults the height to 200 dp. onDraw maps values
 * to pixels using the calculator's top cutoff as the graph's full height and converts bottom-up
 * coordinates to screen coordinates through toScreenY. It then paints the range band and its
 * labels, the base line, and the first and last dates, in that order, so later items sit over
 * earlier ones.
 */
package org.lanvedor.myhealth.testresultgraphs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/**
 * Background of a lab result graph, drawn under a {@link GraphView} that shares its calculator:
 * the base line, the reference range band with its low and high labels on the left, and the dates
 * of the first and last points under the base line. It uses the same layout as GraphView (20% left
 * offset, 10% bottom offset, values scaled against the calculator's top cutoff), so the band lines
 * up with the points drawn above it.
 */
public class GraphBackgroundView extends View {

    /** Height used when the layout leaves it to the view (wrap_content), in dp. */
    private static final int DEFAULT_HEIGHT_DP = 200;

    private TestResultsGraphCalculator mGraphCalculator;

    public GraphBackgroundView(Context context) {
        super(context);
    }

    public GraphBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGraphCalculator(TestResultsGraphCalculator graphCalculator) {
        mGraphCalculator = graphCalculator;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height is 200 dp unless the parent fixes it exactly or
        // caps it below that (AT_MOST 150 dp gives 150 dp); UNSPECIFIED keeps 200 dp.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = SHCMiscUtilities.dpToPixels(DEFAULT_HEIGHT_DP, getContext());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGraphCalculator == null) {
            return;
        }

        // Same layout as GraphView.onDraw.
        float offsetX = 0.20f * getWidth();
        float offsetY = 0.10f * getHeight();
        float graphWidth = 0.90f * getWidth() - 0.15f * getWidth();
        // Values map to y = offsetY + graphHeight / maxValue * value, measured up from the bottom
        // edge. For a 400 px view and a cutoff of 10, offsetY is 40 and graphHeight is 360, so a
        // value of 3 lands 148 px up, at screen y 252.
        float graphHeight = getHeight() - offsetY;
        float maxValue = mGraphCalculator.getTopCutoffValue();

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getContext().getColor(R.color.shcPrimaryGray));
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.drawableTextMedium) * 0.8f);

        // Reference range band, from the low to the high limit, with the limits written on its left.
        if (mGraphCalculator.isRangeRectDrawable() && maxValue != 0) {
            // The maxValue test keeps this scale from dividing by zero. highY ends up as the
            // smaller screen y, so it is the rectangle's top.
            float lowY = toScreenY(offsetY + (graphHeight / maxValue) * mGraphCalculator.getRangeMinimum());
            float highY = toScreenY(offsetY + (graphHeight / maxValue) * mGraphCalculator.getRangeMaximum());

            Paint bandPaint = new Paint();
            bandPaint.setStyle(Paint.Style.FILL);
            bandPaint.setColor(Color.argb(0x40, 0x00, 0x99, 0x66));
            // The band and both limit lines start 10 dp left of offsetX, the same start as the
            // base line.
            canvas.drawRect(offsetX - SHCMiscUtilities.dpToPixels(10, getContext()), highY, offsetX + graphWidth, lowY, bandPaint);

            Paint limitPaint = new Paint();
            limitPaint.setStyle(Paint.Style.STROKE);
            limitPaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(1, getContext()));
            limitPaint.setColor(Color.argb(0x80, 0x00, 0x99, 0x66));
            canvas.drawLine(offsetX - SHCMiscUtilities.dpToPixels(10, getContext()), highY, offsetX + graphWidth, highY, limitPaint);
            canvas.drawLine(offsetX - SHCMiscUtilities.dpToPixels(10, getContext()), lowY, offsetX + graphWidth, lowY, limitPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            float labelX = offsetX - SHCMiscUtilities.dpToPixels(14, getContext());
            // Lowering each baseline by a third of the text size roughly centres the label on its
            // line.
            float halfText = textPaint.getTextSize() / 3;
            // The labels show the calculator's original range limits, while the band is placed
            // with getRangeMaximum and getRangeMinimum.
            canvas.drawText(formatValue(mGraphCalculator.getOriginalRangeMaximum()), labelX, highY + halfText, textPaint);
            canvas.drawText(formatValue(mGraphCalculator.getOriginalRangeMinimum()), labelX, lowY + halfText, textPaint);
        }

        // Base line of the graph.
        Paint axisPaint = new Paint();
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(SHCMiscUtilities.dpToPixels(1, getContext()));
        axisPaint.setColor(getContext().getColor(R.color.shcLightGray));
        float baseY = toScreenY(offsetY);
        canvas.drawLine(offsetX - SHCMiscUtilities.dpToPixels(10, getContext()), baseY, offsetX + graphWidth, baseY, axisPaint);

        // Dates of the first and last points, under the points GraphView places at offsetX and at
        // offsetX + graphWidth * (n - 1) / n.
        ArrayList<GraphPoint> points = mGraphCalculator.getAllGraphPoints();
        float dateY = baseY + textPaint.getTextSize() + SHCMiscUtilities.dpToPixels(2, getContext());
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (mGraphCalculator.getStartDate() != null) {
            canvas.drawText(mGraphCalculator.getStartDate(), offsetX - SHCMiscUtilities.dpToPixels(10, getContext()), dateY, textPaint);
        }
        // A single point has no separate end, so only the start date is drawn.
        if (points.size() > 1 && mGraphCalculator.getEndDate() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // For a 1000 px width, offsetX is 200 and graphWidth is 750. With 4 points, lastX is
            // 200 + 187.5 * 3 = 762.5, and the right-aligned date ends 10 dp beyond the larger of
            // that and the graph's middle.
            float lastX = offsetX + (graphWidth / points.size()) * (points.size() - 1);
            canvas.drawText(mGraphCalculator.getEndDate(), Math.max(lastX, offsetX + graphWidth / 2) + SHCMiscUtilities.dpToPixels(10, getContext()), dateY, textPaint);
        }
    }

    /** GraphView draws with y growing upward from the bottom edge; this converts to screen y. */
    private float toScreenY(float graphY) {
        return getHeight() - graphY;
    }

    /** A range limit as text, without a trailing ".0" for whole numbers. */
    static String formatValue(float value) {
        // 5.0 gives "5" and 5.5 gives "5.5". Infinite values skip the long cast, which would clamp
        // them, and NaN fails the equality test, so both print as String.valueOf gives them.
        if (value == Math.rint(value) && !Float.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
