/*
 * Scrollable text panel that shows notes for one lab result. updateLayout joins the nonempty
 * sections in a fixed order, each a bold label over regular text, or shows a stock message when
 * all of them are empty. resetLayout restores the message shown while no graph point is touched.
 * setupLayout must run first, because it finds the text view that the other methods write to.
 */
package org.lanvedor.myhealth.inpatient.healthmetrics.testdetailsviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class LabResultCommentView extends LinearLayout {
    /**
     * Assigned by setupLayout; null before that.
     */
    TextView mCommentsTV;

    public LabResultCommentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresultcomment_view, this);
    }

    public LabResultCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresultcomment_view, this);
    }

    public LabResultCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.inpatient_labresultcomment_view, this);
    }


    public void setupLayout() {
        mCommentsTV = (TextView) findViewById(R.id.tap_message_textview);
        // Lets long comments scroll inside the text view.
        mCommentsTV.setMovementMethod(new ScrollingMovementMethod());
    }

    public void updateLayout(String comments, String narrative, String mychartNote, String impression){

        // All four arguments must be non-null, since each is compared with equals.
        if(comments.equals("") && narrative.equals("") && mychartNote.equals("") && impression.equals(""))
        {
            String noResultsString = getContext().getResources().getString(R.string.no_labresult_comment);
            mCommentsTV.setText(noResultsString);
        }
        else {
            // Sections come in the order Comments, Narrative, Provider Comments, Impression; for
            // example, only narrative "N" gives "Narrative\nN\n\n".
            SpannableStringBuilder resultLabel = new SpannableStringBuilder();
            if(!comments.equals("")){
                appendText(resultLabel, "Comments", comments);
            }
            if(!narrative.equals("")){
                appendText(resultLabel,"Narrative",narrative);
            }
            if(!mychartNote.equals("")){
                appendText(resultLabel,"Provider Comments",mychartNote);
            }
            if(!impression.equals("")){
                appendText(resultLabel, "Impression", impression);
            }
            mCommentsTV.setText(resultLabel);
        }

        }



    public void resetLayout(){
        // This is a different message from the empty-comments one in updateLayout.
        mCommentsTV.setText(getContext().getResources().getString(R.string.no_comments_graph_message));
    }

    private void appendText(SpannableStringBuilder stringBuilder, String label, String content) {
        Typeface regularTF = SHCCustomFont.fromString("sanspro_regular", getContext());
        Typeface boldTF = SHCCustomFont.fromString("sanspro_bold", getContext());
        // Spans start at the current end, so earlier sections keep their own styling.
        int currentPosition = stringBuilder.length();
        stringBuilder.append(label);
        // Exclusive-exclusive spans do not grow over text appended later, so the newline and the
        // next section stay outside this span.
        stringBuilder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(boldTF),currentPosition, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append("\n");
        currentPosition = stringBuilder.length();
        stringBuilder.append(content);
        stringBuilder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regularTF),currentPosition, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The blank line separates this section from the next.
        stringBuilder.append("\n\n");
    }

}
