/*
 * Header with a two-option switch and an info row, set up in one of two modes.
 * setupLayoutForMetricDetails labels the switch List View and Graph View, shows the info row only
 * for groups with education, and hides the switch for groups that cannot be graphed or have no
 * readings. setupLayoutForAdmittedMetrics labels it Ordered Tests and Test Results and hides the
 * info row. Whenever the switch is shown, setupSwitchViews starts with the left option highlighted
 * and reports taps to the HeaderListener: false for left, true for right.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroup;

public class TestHeaderView extends LinearLayout {

    private TextView mLeftSwitchTV;
    private TextView mRightSwitchTV;
    private LinearLayout mTestInfoLayout;
    /**
     * Optional; taps are ignored while it is null.
     */
    private HeaderListener mListener;

    public TestHeaderView(Context context) {
        this(context, null);
    }

    public TestHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresults_header, this);
    }

    public void setupLayoutForMetricDetails(OrionInpatientLabResultGroup labresultGroup) {
        mLeftSwitchTV = (TextView) findViewById(R.id.left_switch_tv);
        mRightSwitchTV = (TextView) findViewById(R.id.right_switch_tv);
        LinearLayout mSwitchLayout = (LinearLayout) findViewById(R.id.switch_layout);
        mTestInfoLayout = (LinearLayout)findViewById(R.id.test_info_layout);
        ImageView rightCaretArrowImagview = (ImageView) findViewById(R.id.rightcaret_arrow);
        // The caret is hidden only in this mode.
        rightCaretArrowImagview.setVisibility(GONE);
        mLeftSwitchTV.setText("List View");
        mRightSwitchTV.setText("Graph View");

        if (labresultGroup.hasEducation()) {
            // Tapping the info row is reported only when the group has education; otherwise the
            // row is hidden.
            mTestInfoLayout.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onTestInfoTapped();
                }
            });
        }
        else {
            mTestInfoLayout.setVisibility(GONE);
        }

        // Hidden when the group is not graphable or has zero readings; the return also skips
        // setupSwitchViews, so the switch gets no click listeners.
        if (!labresultGroup.isGraphable() || !(labresultGroup.getAllReadings().length > 0)) {
            mSwitchLayout.setVisibility(GONE);
            return;
        }

        // Show the switches and set click listeners
        mLeftSwitchTV.setVisibility(VISIBLE);
        mRightSwitchTV.setVisibility(VISIBLE);

        setupSwitchViews();
    }

    public void setupLayoutForAdmittedMetrics() {
        mLeftSwitchTV = (TextView) findViewById(R.id.left_switch_tv);
        mRightSwitchTV = (TextView) findViewById(R.id.right_switch_tv);
        mTestInfoLayout = (LinearLayout) findViewById(R.id.test_info_layout);

        // Reset texts
        mLeftSwitchTV.setText("Ordered Tests");
        mRightSwitchTV.setText("Test Results");
        ImageView infoImageView =(ImageView) findViewById(R.id.info_icon_imageview);
        infoImageView.setPadding (15, 0, 0, 0);
        mLeftSwitchTV.setVisibility(VISIBLE);
        mRightSwitchTV.setVisibility(VISIBLE);
        // The info row starts hidden in this mode; showInfoLayout can reveal it.
        mTestInfoLayout.setVisibility(GONE);

        // Set switch listeners
        setupSwitchViews();

    }

    private void setupSwitchViews() {
        // Reset switch background colors
        GradientDrawable leftBackgroundShape = (GradientDrawable) mLeftSwitchTV.getBackground().mutate();
        // Starting state sets only the backgrounds, left teal and right white; text colours are
        // first set on a tap.
        leftBackgroundShape.setColor(getResources().getColor(R.color.shcTeal));
        GradientDrawable rightBackgroundShape = (GradientDrawable) mRightSwitchTV.getBackground().mutate();
        rightBackgroundShape.setColor(getResources().getColor(R.color.shcWhite));

        // Each tap recolours both options and calls the listener, even when the tapped option was
        // already selected.
        mLeftSwitchTV.setOnClickListener(view -> {
            GradientDrawable leftBackgroundShapeInner = (GradientDrawable) mLeftSwitchTV.getBackground().mutate();
            leftBackgroundShapeInner.setColor(getResources().getColor(R.color.shcTeal));
            mLeftSwitchTV.setTextColor(getResources().getColor(R.color.shcWhite));
            GradientDrawable rightBackgroundShapeInner = (GradientDrawable) mRightSwitchTV.getBackground().mutate();
            rightBackgroundShapeInner.setColor(getResources().getColor(R.color.shcWhite));
            mRightSwitchTV.setTextColor(getResources().getColor(R.color.shcTeal));
            if (mListener != null) {
                // false means the left option, List View or Ordered Tests.
                mListener.onSwitchTapped(false);
            }
        });

        mRightSwitchTV.setOnClickListener(view -> {
            GradientDrawable leftBackgroundShapeInner = (GradientDrawable) mLeftSwitchTV.getBackground().mutate();
            leftBackgroundShapeInner.setColor(getResources().getColor(R.color.shcWhite));
            mLeftSwitchTV.setTextColor(getResources().getColor(R.color.shcTeal));
            GradientDrawable rightBackgroundShapeInner = (GradientDrawable) mRightSwitchTV.getBackground().mutate();
            rightBackgroundShapeInner.setColor(getResources().getColor(R.color.shcTeal));
            mRightSwitchTV.setTextColor(getResources().getColor(R.color.shcWhite));
            if (mListener != null) {
                // true means the right option, which is the graph in metric-details mode.
                mListener.onSwitchTapped(true);
            }
        });
    }

    public void hideInfoLayout() {
        // Needs a setup method to have found mTestInfoLayout first.
        mTestInfoLayout.setVisibility(GONE);
    }

    public void showInfoLayout() {
        mTestInfoLayout.setVisibility(VISIBLE);
    }

    public void setListener(HeaderListener listener) {
        mListener = listener;
    }

    public interface HeaderListener {
        void onSwitchTapped(boolean graphView);

        void onTestInfoTapped();
    }
}
