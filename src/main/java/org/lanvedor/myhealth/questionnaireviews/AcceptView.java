package org.lanvedor.myhealth.questionnaireviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.SHCUtil;

import org.lanvedor.myhealth.questionnaires.SHAcceptQuestion;
import org.lanvedor.myhealth.workflowframework.ValidationResult;

public class AcceptView extends BaseQuestionView {

    public AcceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.acceptview, this, true);
        
        CheckBox cb = (CheckBox)(this.findViewById(R.id.accept_button));
        // The getters return whatever the host set, and nothing here checks for null, so both
        // listeners must be set before the user can toggle the box.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getUserActionListener().onValueChanged("I accept");
                } else {
                    getUserActionListener().onValueChanged("");
                }
                getValidationListener().validateOnInputChange();
            }
        });
    }
    
    public AcceptView(Context context) {
        this(context, null);
    }
    
    public static AcceptView buildQuestionView(Context context, SHAcceptQuestion acceptQuestion) {
        AcceptView v = new AcceptView(context);
        v.initialize(acceptQuestion);
        return v;
    }
    
    private void initialize(SHAcceptQuestion acceptQuestion) {
        // Removes the lead-in phrase about the Accept button from the question text before it is
        // shown.
        String mainText = trimUnwantedText(acceptQuestion.getText());
        setMainText(mainText);
        String subText = acceptQuestion.getSubText();
        // Sub-text is shown only when it is non-empty; the view stays in its layout state
        // otherwise.
        if (!subText.isEmpty())
            setSubText(subText);
        setAnswerOptions(acceptQuestion.getAnswerOptions());
    }
    
    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();
        // Reads the checkbox itself rather than the last reported value, so the check reflects the
        // box's current state.
        boolean checked = ((CheckBox)this.findViewById(R.id.accept_button)).isChecked();
        if (!checked) {
            result.mPassed = false;
            result.mErrorMessage = "Please select the checkbox to agree and continue.";
            ((CheckBox)this.findViewById(R.id.accept_button)).requestFocus();
        }
        return result;
    }

    @Override
    public void setMainText(String mainText) {
        // Overrides the base version to parse the text into spans with SHCUtil.parseString.
        // LinkMovementMethod makes any links in the text clickable. Unlike the base version, this
        // does not change the main text's visibility.
        SpannableStringBuilder ssb = SHCUtil.parseString(getContext(), mainText);
        TextView tvMaintext = (TextView) this.findViewById(R.id.maintext);
        tvMaintext.setMovementMethod(LinkMovementMethod.getInstance());
        tvMaintext.setText(ssb, TextView.BufferType.SPANNABLE);
    }
    
    @Override
    public void setSubText(String subText) {
        SpannableStringBuilder ssb = SHCUtil.parseString(getContext(), subText);
        TextView tvSubtext = (TextView) this.findViewById(R.id.subtext);
        tvSubtext.setMovementMethod(LinkMovementMethod.getInstance());
        tvSubtext.setText(ssb, TextView.BufferType.SPANNABLE);
        // The sub-text view is made visible only here, so it appears only when initialize found
        // non-empty sub-text.
        tvSubtext.setVisibility(View.VISIBLE);
    }
    
    /**
     * Removes every exact occurrence of the phrase. For example, the text with that phrase
     * followed by "you agree to the terms." becomes just "you agree to the terms.". Any difference
     * in case or spacing leaves the text unchanged.
     */
    private String trimUnwantedText(String s) {
        final String phrase = "By clicking on the \"Accept\" button below, ";
        s = s.replace(phrase, "");

        return s;
    }
}
