/*
 * Header view that inflates health_metrics_header into itself and, once set up, shows a bordered
 * "Learn more about tests" row whose taps go to a registered listener.
 * setupLayoutForAdmittedMetrics has to run before showInfoLayout, because it is the method that
 * finds the info row.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class HealthMetricsHeaderView extends LinearLayout {

    private LinearLayout mTestInfoLayout;
    /**
     * Optional; taps are dropped while it is null.
     */
    private HealthMetricsHeaderListener mListener;

    public HealthMetricsHeaderView(Context context) {
        this(context, null);
    }

    public HealthMetricsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.health_metrics_header, this);
    }

    public void setupLayoutForAdmittedMetrics() {
        mTestInfoLayout = findViewById(R.id.test_info_layout);
        TextView infoLinkTextView = findViewById(R.id.infolink_textview);
        infoLinkTextView.setText("Learn more about tests");
        Resources resources = getContext().getResources();
        // The drawable must be a layer list, or the cast below throws ClassCastException.
        Drawable shapeDrawable = resources.getDrawable(R.drawable.shc_border_foursides);
        LayerDrawable stroke = (LayerDrawable) shapeDrawable.mutate(); // clone it so we can edit properties at runtime
        mTestInfoLayout.setBackground(stroke);
        ImageView infoImageView = findViewById(R.id.info_icon_imageview);
        // Padding is in pixels, moving the icon 15 px in from its left edge.
        infoImageView.setPadding (15, 0, 0, 0);
        mTestInfoLayout.setVisibility(VISIBLE);
        mTestInfoLayout.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onHealthMetricsHeaderTapped();
            }
        });
    }

    public void showInfoLayout() {
        // Needs mTestInfoLayout from setupLayoutForAdmittedMetrics; before that it is null.
        mTestInfoLayout.setVisibility(VISIBLE);
    }

    public void setListener(HealthMetricsHeaderListener listener) {
        mListener = listener;
    }

    public interface HealthMetricsHeaderListener {
        void onHealthMetricsHeaderTapped();
    }
}
