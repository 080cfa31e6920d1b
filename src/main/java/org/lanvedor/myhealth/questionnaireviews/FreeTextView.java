/*
 * Shows a free-text question as a single edit field that accepts numbers or plain text, depending
 * on the question. Every change to the text is sent to the action listener and triggers
 * revalidation.
 */
package org.lanvedor.myhealth.questionnaireviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.questionnaires.SHFreeTextQuestion;
import org.lanvedor.myhealth.workflowframework.ValidationResult;

public class FreeTextView extends BaseQuestionView {

    private EditText mFreeTextEditText;

    public FreeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.freetextview, this, true);
    }

    public static FreeTextView buildQuestionView(Context context, SHFreeTextQuestion shFreeTextQuestion) {
        FreeTextView v = new FreeTextView(context, null);
        v.initialize(shFreeTextQuestion);
        return v;
    }

    private void initialize(SHFreeTextQuestion shFreeTextQuestion) {
        // Blank question text is skipped, leaving the main text view as the layout defines it.
        if (!shFreeTextQuestion.getText().trim().isEmpty()) {
            setMainText(shFreeTextQuestion.getText());
        }
        mFreeTextEditText = (EditText) this.findViewById(R.id.textEditText);
        // A numeric question gets a number input type, so the keyboard shows digits; any other
        // question gets plain text input.
        if (shFreeTextQuestion.isNumeric()) {
            mFreeTextEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mFreeTextEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // afterTextChanged fires on every edit, including one made by code, so both listeners must
        // be set before the field's text can change.
        mFreeTextEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the full current text, not just the part that changed.
                getUserActionListener().onValueChanged(s.toString());
                getValidationListener().validateOnInputChange();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }
        });
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();
        // Fails only when the field is completely empty. Whitespace-only text such as "  " passes,
        // because isEmpty does not trim.
        if (TextUtils.isEmpty(mFreeTextEditText.getText())) {
            result.mPassed = false;
            result.mErrorMessage = "Invalid text";
        } 
        return result;
    }
}
