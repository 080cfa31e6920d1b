/*
 * A compound header used by the e-check-in pages: every constructor inflates the shared header
 * layout into this LinearLayout and caches its title, subtitle, description and referrals-button
 * views. Pages then fill it through setupView and the typeface, size and description setters. They
 * can also fetch the referrals button to attach their own behavior.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * View that has the header, more instructions
 * Used in ECheckin pages.
 */
public class ECheckinHeaderView extends LinearLayout {
    TextView mInstructionsTV, mMoreInstructionsTV, mDescriptionTV;
    LinearLayout mProgressIndicatorLayout;
    Button mViewReferralsBtn;

    public ECheckinHeaderView(Context context) {
        super(context);

         // Passing this as the root attaches the inflated children directly to this view, so the
         // findViewById calls below resolve within it.
         LayoutInflater.from(context).inflate(R.layout.echeckin_page_header_view, this);

        mInstructionsTV = (TextView)findViewById(R.id.instructions_textview);
        mMoreInstructionsTV = (TextView)findViewById(R.id.more_instructions_textview);
        mViewReferralsBtn = (Button) findViewById(R.id.viewreferrals_btn);
        mDescriptionTV = (TextView)findViewById(R.id.description_textview);
    }

    public ECheckinHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.echeckin_page_header_view, this);
        // Only the two constructors that take attributes look up the progress indicator layout.
        mProgressIndicatorLayout = (LinearLayout) findViewById(R.id.progressIndicatorLayout);
        mInstructionsTV = (TextView)findViewById(R.id.instructions_textview);
        mMoreInstructionsTV = (TextView)findViewById(R.id.more_instructions_textview);
        mViewReferralsBtn = (Button) findViewById(R.id.viewreferrals_btn);
        mDescriptionTV = (TextView)findViewById(R.id.description_textview);
    }

    public ECheckinHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.echeckin_page_header_view, this);

        mProgressIndicatorLayout = (LinearLayout) findViewById(R.id.progressIndicatorLayout);
        mInstructionsTV = (TextView)findViewById(R.id.instructions_textview);
        mMoreInstructionsTV = (TextView)findViewById(R.id.more_instructions_textview);
        mViewReferralsBtn = (Button) findViewById(R.id.viewreferrals_btn);
        mDescriptionTV = (TextView)findViewById(R.id.description_textview);
    }

    /**
     * The title is always set; an empty or null moreInstructions hides the subtitle with GONE, so
     * it takes no space instead of showing blank text.
     */
    public void setupView(String instructions, String moreInstructions) {
        mInstructionsTV.setText(instructions);
        if (!TextUtils.isEmpty(moreInstructions)) {
            mMoreInstructionsTV.setText(moreInstructions);
        }
        else {
            mMoreInstructionsTV.setVisibility(GONE);
        }

    }

    public void setTypefaceForInstructionsView(Typeface customFont) {
        mInstructionsTV.setTypeface(customFont);
    }

    public void setTypefaceForMoreInstructionsView(Typeface customFont) {
        mMoreInstructionsTV.setTypeface(customFont);
    }

    public void setTextSizeForInstructionsView(float size) {
        // The size is taken in raw pixels, not scaled sp, so callers must pass a pixel value
        // already adjusted for screen density.
        mInstructionsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setDescription(String description) {
        // Each call also forces the description visible.
        mDescriptionTV.setText(description);
        mDescriptionTV.setVisibility(VISIBLE);
    }

    public Button getReferralsButton() {
        // Returned so a page can attach its own click handling; this view sets none.
        return mViewReferralsBtn;
    }
}
