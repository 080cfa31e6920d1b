/*
 * Custom LinearLayout that inflates a shared section layout into itself, keeps references to its
 * inner container and two buttons, and gives both buttons the same custom typeface. Each of the
 * three constructors repeats the same inflate, find and font steps after its matching super call.
 * The nested listener interface defines one callback per button.
 */
package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;

/**
 * Base view for an appointment section with a primary and a secondary button.
 */
public class SHCBaseSectionView extends LinearLayout {

    /**
     * Inner LinearLayout found in the inflated layout, kept protected so subclasses can add their
     * section content to it.
     */
    protected LinearLayout mLayout;
    protected ButtonClickedListener mListener;
    Button mButton;
    Button mSecondaryButton;

    public SHCBaseSectionView(Context context) {
        super(context);

        // Inflating with this as the root attaches the layout's views to this view, so the
        // findViewById calls below search them. If these lines ran in any other order, the lookups
        // would return null and setTypeface would throw.
        LayoutInflater.from(context).inflate(R.layout.shc_visit_section, this);
        mLayout = (LinearLayout) findViewById(R.id.section_layout);
        mButton = (Button) findViewById(R.id.section_button);
        mSecondaryButton = (Button) findViewById(R.id.secondary_button);
        // The font is looked up by name once, and the same Typeface is applied to both buttons.
        Typeface customFont = SHCCustomFont.fromString("sanspro_regular", getContext());
        mButton.setTypeface(customFont);
        mSecondaryButton.setTypeface(customFont);
    }

    public SHCBaseSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.shc_visit_section, this);
        mLayout = (LinearLayout) findViewById(R.id.section_layout);
        mButton = (Button) findViewById(R.id.section_button);
        mSecondaryButton = (Button) findViewById(R.id.secondary_button);

        Typeface customFont = SHCCustomFont.fromString("sanspro_regular", getContext());
        mButton.setTypeface(customFont);
        mSecondaryButton.setTypeface(customFont);
    }

    public SHCBaseSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.shc_visit_section, this);
        mLayout = (LinearLayout) findViewById(R.id.section_layout);
        mButton = (Button) findViewById(R.id.section_button);
        mSecondaryButton = (Button) findViewById(R.id.secondary_button);
        Typeface customFont = SHCCustomFont.fromString("sanspro_regular", getContext());
        mButton.setTypeface(customFont);
        mSecondaryButton.setTypeface(customFont);
    }

    /**
     * Callbacks for the two buttons, each receiving the View that was clicked.
     */
    public interface ButtonClickedListener {
        void onButtonClick(final View button);

        void onSecondaryButtonClick(final View button);
    }
}
