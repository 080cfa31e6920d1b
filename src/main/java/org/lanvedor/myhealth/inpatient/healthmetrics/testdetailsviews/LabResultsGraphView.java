/*
 * Graph panel for one result group that draws the readings, shows a reference-range legend, and
 * shows comments for whichever point the user is touching. setupLayout gives one
 * TestResultsGraphCalculator to both the background and the graph, and registers itself for point
 * touches. A touch stores the result in mTouchedLabResult and asks InpatientDataManager for that
 * order's comment. The reply reaches getCommentSuccess or getCommentError only while that same
 * result is still touched, and an untouch clears the field and resets the comments panel.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.testresultgraphs.GraphBackgroundView;
import org.lanvedor.myhealth.testresultgraphs.GraphView;
import org.lanvedor.myhealth.testresultgraphs.TestResultsGraphCalculator;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResult;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultComment;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

public class LabResultsGraphView extends LinearLayout implements GraphView.GraphPointTouchedListener, InpatientDataManager.LabResultsListener {

    ViewGroup mLegendlayout;
    TextView standardRangeLegendTV;
    GraphView mGraphView;
    GraphBackgroundView mGraphBackgroundView;
    LabResultCommentView mCommentsView;
    ImageView mStdRangeIcon;
    /**
     * Result for the point under the finger, or null once it is released.
     */
    OrionInpatientLabResult mTouchedLabResult;

    public LabResultsGraphView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_graphview, this);
    }

    public LabResultsGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_graphview, this);
    }

    public LabResultsGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_graphview, this);
    }

    public void setupLayout( OrionInpatientLabResultGroup labresultGroup) {
        mGraphBackgroundView = (GraphBackgroundView) findViewById(R.id.graphview_bg);
        mGraphView = (GraphView) findViewById(R.id.graphview);
        // One calculator serves both the background view and the graph view.
        TestResultsGraphCalculator calculator = new TestResultsGraphCalculator(labresultGroup);
        mGraphBackgroundView.setGraphCalculator(calculator);
        mGraphView.setGraphCalculator(calculator);
        mGraphView.setPointTouchListener(this);
        mLegendlayout = (ViewGroup) findViewById(R.id.legend_layout);

        // The screen height in pixels decides below whether the legend text is resized.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        if(labresultGroup.hasReferenceRange()){
            standardRangeLegendTV = (TextView) findViewById(R.id.standardRangeLegend_textview);
            String standardRange = getResources().getString(R.string.standard_range)+" "+ labresultGroup.getReferenceRange();
            standardRangeLegendTV.setText(standardRange);

            // Screens at most 800 px tall use the drawableTextMedium size for both legend labels.
            if (metrics.heightPixels <= 800) {
                float size = getContext().getResources().getDimensionPixelSize(R.dimen.drawableTextMedium);
                standardRangeLegendTV.setTextSize(size);
                final TextView outsideRangeLegendTV = (TextView) findViewById(R.id.outsideRangeLegend_textview);
                outsideRangeLegendTV.setTextSize(size);
            }

            mStdRangeIcon = (ImageView) findViewById(R.id.standard_range_icon);
            // The range icon is hidden when the group has a reference range but no high and low
            // numbers.
            if(!labresultGroup.hasHighLowRangeNumbers())
                mStdRangeIcon.setVisibility(GONE);

        }
        else {
            // Without a reference range, the whole legend is hidden.
            mLegendlayout.setVisibility(GONE);
        }

        mCommentsView = (LabResultCommentView) findViewById(R.id.comments_view);
        // Must run here, before any touch can update the comments panel.
        mCommentsView.setupLayout();
    }

    @Override
    public void onGraphPointTouched(OrionInpatientLabResult labresult) {
        mTouchedLabResult = labresult;
        // Captured per request and compared by identity with mTouchedLabResult when the reply
        // arrives.
        final OrionInpatientLabResult requested = labresult;
        InpatientDataManager.getInstance().getLabResultComment(labresult.getOrderId(), new InpatientDataManager.LabResultsListener() {
            @Override
            public void getCommentSuccess(OrionInpatientLabResultComment comment) {
                // Replies for a result other than the one now touched are ignored.
                if (requested == mTouchedLabResult) {
                    // Forwards to this view's own handler, which reads mTouchedLabResult again.
                    LabResultsGraphView.this.getCommentSuccess(comment);
                }
            }

            @Override
            public void getCommentError() {
                if (requested == mTouchedLabResult) {
                    LabResultsGraphView.this.getCommentError();
                }
            }
        });
    }

    @Override
    public void onGraphPointUntouched() {
        mCommentsView.resetLayout();
        // Clearing the field turns any reply still in flight into a no-op.
        mTouchedLabResult = null;
    }

    @Override
    public void getCommentSuccess( OrionInpatientLabResultComment comment) {
        // Null means the point was released before the reply arrived.
        if (mTouchedLabResult != null) {
            String resultcomment = mTouchedLabResult.getComment().trim();
            String narrative = "";
            String mychartNote = "";
            String impression = "";

            // A null comment leaves narrative, note and impression empty, so only the result's own
            // comment is shown; for example, a result comment " High " alone shows
            // "Comments\nHigh".
            if (comment != null) {
                narrative = comment.getNarrative().trim();
                mychartNote = comment.getMychartNote().trim();
                impression  = comment.getImpression().trim();
            }

            mCommentsView.updateLayout(resultcomment, narrative, mychartNote, impression);
        }
    }

    @Override
    public void getCommentError() {
        // The point may have been untouched before the request failed
        if (mTouchedLabResult != null) {
            String resultcomment = mTouchedLabResult.getComment().trim();
            // If that comment is also empty, updateLayout shows the no-comment message.
            mCommentsView.updateLayout(resultcomment,"", "", "");
        }
    }


}
