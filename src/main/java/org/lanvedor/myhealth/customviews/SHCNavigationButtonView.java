package org.lanvedor.myhealth.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;

/**
 * Bottom bar with a left button (reported as 0) and an optional right button (reported as 1). The
 * right button is hidden whenever it has no text.
 */
public class SHCNavigationButtonView extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "SHCNavigationButtonView";

    /** The click listener for the navigation buttons. */
    private OnNavButtonClickListener mListener;

    /** The left navigation button. */
    private final Button mLeftButton;

    /** The right navigation button. It may not show. */
    private final Button mRightButton;

    /** Public empty constructor allows this view to be inflated programmatically. */
    public SHCNavigationButtonView(Context context) {
        this(context, null);
    }

    /** Constructor to inflate this view from a layout file. */
    public SHCNavigationButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Constructor to inflate this view from a layout file. */
    public SHCNavigationButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.shc_nav_button_view, this);

        mLeftButton = findViewById(R.id.left_button);
        mRightButton = findViewById(R.id.right_button);

        // If the font fails to load, the error is logged and the buttons keep their default
        // typeface; construction still completes.
        try {
            Typeface font = SHCCustomFont.fromString("sanspro_semibold", context);
            mLeftButton.setTypeface(font);
            mRightButton.setTypeface(font);
        } catch (Exception e) {
            Log.e(TAG, "Failed to set button type face! " + e);
        }
    }

    /** Sets up the button texts and the left button state. The right button is hidden when its text is empty. */
    public void setupButtons(String leftButtonText, String rightButtonText, boolean leftButtonEnabled) {
        mLeftButton.setText(leftButtonText);
        mLeftButton.setOnClickListener(this);
        // Calls the overridden setEnabled, so only the left button changes; the right button stays
        // enabled.
        setEnabled(leftButtonEnabled);

        // If there's a right button text, then the button will show, so let's use it.
        if (!TextUtils.isEmpty(rightButtonText)) {
            mRightButton.setText(rightButtonText);
            mRightButton.setOnClickListener(this);
            mRightButton.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_view).setVisibility(View.VISIBLE);
        } else {
            mRightButton.setVisibility(View.GONE);
            findViewById(R.id.divider_view).setVisibility(View.GONE);
        }
    }

    /** Inits the button click listener. */
    public void setButtonClickListener(Context context) {
        // Throws unless the context implements the listener. The overload that takes a listener
        // accepts any value, null included.
        if (!(context instanceof OnNavButtonClickListener)) {
            throw new RuntimeException(context.toString() + " must implement OnNavButtonClickListener");
        }
        mListener = (OnNavButtonClickListener) context;
    }

    /** Sets whether the left button is enabled. */
    @Override
    public void setEnabled(boolean enabled) {
        // Guards against calls before mLeftButton is assigned. The layout's own enabled state is
        // never changed here.
        if (mLeftButton != null && getContext() != null) {
            mLeftButton.setEnabled(enabled);
            if (!enabled) {
                // A disabled left button is drawn at half opacity; enabling it restores full
                // opacity.
                mLeftButton.setAlpha(0.5f);
            } else {
                mLeftButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * false maps to GONE, not INVISIBLE, so the bar frees its space.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String leftButtonText) {
        if (mLeftButton != null) {
            mLeftButton.setText(leftButtonText);
        }
    }

    // OnClickListener
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // Any clicked view other than the left button reports 1; a null view reports 0.
            if (view != null && view.getId() != R.id.left_button) {
                mListener.onNavButtonClick(1);
            } else {
                mListener.onNavButtonClick(0);
            }
        }
    }

    public interface OnNavButtonClickListener {
        void onNavButtonClick(int buttonNumber);
    }

    public void setButtonClickListener(OnNavButtonClickListener listener) {
        mListener = listener;
    }
}
