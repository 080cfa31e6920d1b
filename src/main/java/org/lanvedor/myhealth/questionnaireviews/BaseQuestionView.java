/*
 * Base layout for one question view. It stores the listeners the host uses to receive value
 * changes and trigger validation, and fills the maintext and subtext views by id. It also declares
 * validatePage, which each specialised view overrides.
 */
package org.lanvedor.myhealth.questionnaireviews;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.SHCUtil;

import java.util.List;

import org.lanvedor.myhealth.workflowframework.ValidationResult;

public class BaseQuestionView extends LinearLayout {

    /**
     * These fields stay null until their setters are called. Subclasses call the getters and use
     * the result without checking for null.
     */
    protected ValidationListener validationListener = null;
    protected UserActionListener actionListener = null;
    protected List<String> answerOptions = null;
    
    /**
    * Returns the result of validation for this question view.
    * <p>
    * Subclass should override this so it returns a result of validation specific to the specialized view.
    * 
    * @return ValidationResult
    */
    public ValidationResult validatePage() {//Empty base implementation.
        // Returns null, so a subclass that does not override this method gives callers no result.
        return null;
    }
    
    protected UserActionListener getUserActionListener() { return actionListener; }
    
    public ValidationListener getValidationListener() { return validationListener; }

    public void setAnswerOptions(List<String> answerOptions) { this.answerOptions = answerOptions; }
    
    public void setUserActionListener(UserActionListener listener) { actionListener = listener; }
    
    public void setValidationListener(ValidationListener listener) { validationListener = listener; }
    
    public void setMainText(String mainText) {
        // Relies on the subclass having inflated a layout that contains R.id.maintext; otherwise
        // findViewById returns null.
        TextView textView = (TextView) findViewById(R.id.maintext);
        setText(textView, mainText);
    }
    
    public void setSubText(String subText) {
        TextView textView = (TextView) findViewById(R.id.subtext);
        setText(textView, subText);
    }
    
    public BaseQuestionView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public BaseQuestionView(Context context) {
        this(context, null);
    }
    
    protected void setText (TextView textView, String text) {
        // Makes the view visible and turns the text into linkified HTML with clickable links. The
        // second argument to linkifyHtml is passed through as given.
        textView.setVisibility(View.VISIBLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(SHCUtil.linkifyHtml(text, 5));
    }
}
