/*
 * Shows one multiple-choice question as a radio group whose buttons are built at run time from the
 * question's answer options. buildQuestionView constructs the view, which inflates the layout and
 * finds the group, and then fills the group. Picking a button sends the chosen option text to the
 * user action listener and then asks the validation listener to revalidate. validatePage fails
 * while nothing is checked.
 */
package org.lanvedor.myhealth.questionnaireviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.questionnaires.SHMultipleChoiceQuestion;
import org.lanvedor.myhealth.workflowframework.ValidationResult;

public class MultiChoiceView extends BaseQuestionView {

    private RadioGroup choicesRD;
    Context mContext;

    public MultiChoiceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multichoiceview, this, true);

        // The radio group comes from the layout inflated just above, so this lookup must follow
        // the inflate call.
        choicesRD = (RadioGroup) findViewById(R.id.choices_radioGroup);
        mContext = context;
    }

    public MultiChoiceView(Context context) {
        this(context, null);
    }

    public static MultiChoiceView buildQuestionView(Context context, SHMultipleChoiceQuestion multipleChoiceQuestion) {
        MultiChoiceView questionView = new MultiChoiceView(context);
        questionView.initialize(multipleChoiceQuestion);
        return questionView;
    }

    private void initialize(SHMultipleChoiceQuestion question) {
        setMainText(question.getText());
        String subText = question.getSubText();
        // A blank sub text leaves the layout's sub text view untouched.
        if (!subText.isEmpty()) {
            setSubText(subText);
        }

        setAnswerOptions(question.getAnswerOptions());

        // index counts up alongside answerOptions and becomes each button's id, so the options
        // Yes, No and Maybe get ids 0, 1 and 2.
        int index = 0;
        Typeface mFont = SHCCustomFont.fromString("sanspro_semibold", getContext());
        for (String option : answerOptions) {
            RadioButton childToAdd = new RadioButton(mContext);
            childToAdd.setText(option);
            childToAdd.setTypeface(mFont);
            childToAdd.setTextColor(getResources().getColor(R.color.shcGray, null));
            childToAdd.setTextSize(18);
            childToAdd.setGravity(Gravity.TOP);
            childToAdd.setId(index);
            childToAdd.setPadding(8, 8, 50, 8);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 32, 15, 16);
            choicesRD.addView(childToAdd, params);
            index += 1;
        }

        /* Each radio button's id is its option index, so the checked id
         * selects the answer option directly
         */
        choicesRD.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Choosing the second option gives i = 1 and reports answerOptions.get(1). The
                // value is reported before validation is requested.
                getUserActionListener().onValueChanged(answerOptions.get(i));
                getValidationListener().validateOnInputChange();
            }
        });
    }


    @Override
    public ValidationResult validatePage() {

        ValidationResult vr = new ValidationResult();
        // getCheckedRadioButtonId returns -1 while no button is checked, and ids start at 0, so
        // any selection passes. Otherwise vr keeps ValidationResult's default fields.
        if (choicesRD.getCheckedRadioButtonId() < 0) {
            vr.mPassed = false;
            vr.mErrorMessage = "Please select an answer to continue.";
        }

        return vr;
    }
}
