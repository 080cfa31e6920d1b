/*
 * Asks for a phone number in a single text field whose border colour marks whether the entry is
 * complete. initialize attaches the PhoneNumberTextWatcher, which reformats typed digits as 3-3-4
 * groups with dashes and requests revalidation after each edit. It also adds a focus listener that
 * turns the border orange while the entry is short. validatePage treats 12 characters as complete,
 * which is ten digits plus two dashes such as 555-123-4567. Only on success does it pass the
 * formatted text, dashes included, to the user action listener.
 */
package org.lanvedor.myhealth.questionnaireviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.questionnaires.SHPhoneQuestion;
import org.lanvedor.myhealth.workflowframework.ValidationResult;

public class PhoneView extends BaseQuestionView {

    private EditText phoneNumberText;

    public PhoneView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.phoneview, this, true);
    }

    public PhoneView(Context context) {
        this(context, null);
    }

    public static PhoneView buildQuestionView(Context context, SHPhoneQuestion phoneQuestion) {
        PhoneView questionView = new PhoneView(context);
        questionView.initialize(phoneQuestion);

        return questionView;
    }

    private void initialize(SHPhoneQuestion question) {
        setMainText(question.getText());
        String subText = question.getSubText();
        if (!subText.isEmpty()) {
            setSubText(subText);
        }

        // The field is looked up here, not in the constructor, so phoneNumberText stays null until
        // buildQuestionView has called initialize.
        phoneNumberText = (EditText) findViewById(R.id.phone_number);
        // Both casts need the field's background to be a layer list holding a gradient layer with
        // the id shape_border; any other background throws ClassCastException.
        LayerDrawable editTextDrawable = (LayerDrawable) phoneNumberText.getBackground();
        GradientDrawable borderDrawable = (GradientDrawable)editTextDrawable.findDrawableByLayerId(R.id.shape_border);

        //Default value of the border color is shcBrightGray.
        borderDrawable.setColor(getContext().getResources().getColor(R.color.shcBrightGray));

        //The text watcher listener for the edit text field
        phoneNumberText.addTextChangedListener(new PhoneNumberTextWatcher(this, phoneNumberText));

        phoneNumberText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus only ever sets orange. An entry such as 555-12, at 6 characters, turns
                // orange on focus and goes back to gray only when validatePage passes.
                if(hasFocus && phoneNumberText.getText().toString().length() < 12) {
                    LayerDrawable phoneInputBox = (LayerDrawable) phoneNumberText.getBackground();
                    GradientDrawable background = (GradientDrawable) phoneInputBox.findDrawableByLayerId(R.id.shape_border);

                    background.setColor(getContext().getResources().getColor(R.color.BurntOrange));
                }
            }
        });
    }

    @Override
    public ValidationResult validatePage() {

        ValidationResult result = new ValidationResult();
        EditText ei = findViewById(R.id.phone_number);
        String phoneNumber = ei.getText().toString();
        LayerDrawable phoneInputBox = (LayerDrawable) ei.getBackground();
        GradientDrawable background = (GradientDrawable) phoneInputBox.findDrawableByLayerId(R.id.shape_border);

        // Any text of 12 or more characters passes. The number reaches the user action listener
        // only on this success path, not while typing.
        if (phoneNumber.length() < 12) {
            result.mPassed = false;
            result.mErrorMessage = "Please enter a valid 10 digit phone number.";
            // Making the field focusable in touch mode lets requestFocus move focus to it on a
            // touch screen, so the user lands on the field to correct.
            ei.setFocusableInTouchMode(true);
            ei.requestFocus();
            background.setColor(getContext().getResources().getColor(R.color.BurntOrange));
        } else{
            getUserActionListener().onValueChanged(phoneNumber);

            background.setColor(getContext().getResources().getColor(R.color.shcBrightGray));
        }


        return result;
    }
}
