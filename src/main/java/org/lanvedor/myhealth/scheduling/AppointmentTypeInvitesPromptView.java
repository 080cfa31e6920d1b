/*
 * A prompt that points the user to invitations; every constructor inflates the same layout into
 * the view itself. setupLayout must then be called with a listener: it styles the
 * go-to-invitations button, forwards its clicks to that listener and builds the two-part
 * instruction text with different typefaces.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class AppointmentTypeInvitesPromptView extends LinearLayout
{
    /**
     * Assigned only in setupLayout and null before that.
     */
    LinearLayout invitationsLayoutContainer;
    InvitationsClickedListener mListener;

    public AppointmentTypeInvitesPromptView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.schedule_invitations_prompt_view, this);

    }

    public AppointmentTypeInvitesPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.schedule_invitations_prompt_view, this);
    }

    public AppointmentTypeInvitesPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.schedule_invitations_prompt_view, this);
    }

    /**
     * Clicks call mListener directly, so a null listener makes a click throw a
     * NullPointerException.
     */
    public void setupLayout(InvitationsClickedListener listener)
    {
        this.mListener = listener;
        invitationsLayoutContainer = (LinearLayout) findViewById(R.id.invitations_layouts_container);

        Button invitationsButton = (Button) findViewById(R.id.goto_invitations_btn);
        // Mutating the drawable lets the colour changes below affect only this button, not other
        // users of the same drawable resource.
        LayerDrawable buttonShape = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.shc_border_foursides).mutate();
        // The layer with id shape_border is filled teal; the layer with id shape_content gets a
        // transparent 10-pixel stroke.
        GradientDrawable innerShape = (GradientDrawable)buttonShape.findDrawableByLayerId(R.id.shape_border);
        innerShape.setColor(getContext().getResources().getColor(R.color.shcTeal));

        GradientDrawable outerShape = (GradientDrawable)buttonShape.findDrawableByLayerId(R.id.shape_content);
        outerShape.setStroke(10, getContext().getResources().getColor(R.color.Transparent));

        invitationsButton.setBackground(buttonShape);

        invitationsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onInvitationsButtonClicked();
            }
        });


        TextView instructiosnView = (TextView) findViewById(R.id.invitations_instructions);

        SpannableStringBuilder instructionsString = new SpannableStringBuilder();

        instructionsString.append(getContext().getResources().getString(R.string.scheduling_invitation_instruction_part_one));

        Typeface sanSproSemibold = SHCCustomFont.fromString("sanspro_semibold", getContext());
        instructionsString.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproSemibold), 0, instructionsString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        // The start is taken before the space is appended, so the regular span begins at the space
        // that separates the two parts.
        int regularFontStart = instructionsString.length();
        Typeface sanSproRegular = SHCCustomFont.fromString("sanspro_regular", getContext());
        instructionsString.append(" "+getResources().getString(R.string.scheduling_invitation_instruction_part_two));
        instructionsString.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(sanSproRegular), regularFontStart, instructionsString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        instructiosnView.setText(instructionsString);
    }

    /**
     * A single callback that the prompt calls when the invitations button is clicked.
     */
    public interface InvitationsClickedListener
    {
        void onInvitationsButtonClicked();
    }
}
