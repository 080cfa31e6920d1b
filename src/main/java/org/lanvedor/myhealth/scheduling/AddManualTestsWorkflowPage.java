/*
 * Provides the single text-entry page of the manual lab test flow, built from a layout that holds
 * an edit field and a hint label. setupLayout fills the field and attaches a watcher. On each
 * change the watcher shows how many of 200 characters remain, moves the cursor to the end and
 * revalidates. validatePage marks the page Complete when the field has any text, and Incomplete
 * with an error message when it is empty.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class AddManualTestsWorkflowPage extends WorkflowPage {

    private EditText mUserInput;
    private TextView mMaxCharHint;

    public AddManualTestsWorkflowPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View currentView = inflater.inflate(R.layout.add_manual_tests_view, null);

        setContentView(currentView);
        mUserInput = (EditText)findViewById(R.id.manual_labs_user_comments);
        mMaxCharHint = (TextView)findViewById(R.id.manual_labs_max_character_hint);
        // The id is assigned by the page flow, which uses the same id as this page's key.
        mPageId = pageId;
    }

    /**
     * setText runs twice. The first call fills the field before the watcher exists. The second
     * runs after it is attached, so the hint, cursor and page state are computed for the prefilled
     * text at once.
     */
    public void setupLayout(String userInput){
        mUserInput.setText(userInput);
        TextWatcher tw = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every change, including the programmatic
                // prefill.
                mUserInput.setSelection(mUserInput.getText().length());
                validatePage();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // For example, "blood panel" has 11 characters, so the hint reads "189 characters
                // remaining".
                int numOfCharactersRemaining = 200 - s.length();
                String remainingCharHint = String.valueOf(numOfCharactersRemaining) +
                        " characters remaining";
                mMaxCharHint.setText(remainingCharHint);

            }
        };
        mUserInput.addTextChangedListener(tw);
        mUserInput.setText(userInput);
    }

    public String getUserInput(){
        return mUserInput.getText().toString();
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult validationResult = new ValidationResult();
        // An empty field fails with a message. Otherwise mPassed keeps whatever value
        // ValidationResult starts with.
        if(mUserInput.getText().length() == 0){
            validationResult.mPassed = false;
            validationResult.mErrorMessage = "Please enter the details for your lab test.";
        }
        // The page state follows the result, so the workflow sees Complete only while the field
        // holds text.
        if(validationResult.mPassed){
            setPageState(PageState.Complete);
        }
        else{
            setPageState(PageState.Incomplete);
        }
        return validationResult;
    }
}
