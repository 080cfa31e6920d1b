/*
 * Shows the text and sub-text of an info question, which has no input and asks nothing of the
 * user.
 */
package org.lanvedor.myhealth.questionnaireviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.questionnaires.SHInfoQuestion;
import org.lanvedor.myhealth.workflowframework.ValidationResult;

public class InfoView extends BaseQuestionView {
    
    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.infoview, this, true);
    }

    public static InfoView buildQuestionView(Context context, SHInfoQuestion shInfoQuestion) {
        InfoView v = new InfoView(context, null);
        v.initialize(shInfoQuestion);
        return v;
    }
    
    private void initialize(SHInfoQuestion shInfoQuestion) {
        // Blank main text is skipped. Sub-text is trimmed before it is shown, while main text is
        // shown as it stands.
        if (!shInfoQuestion.getText().trim().isEmpty()) {
            setMainText(shInfoQuestion.getText());
        }
        String subText = shInfoQuestion.getSubText().trim();
        if (!subText.isEmpty())
            setSubText(subText);
    }
    
    @Override
    public ValidationResult validatePage() {
        // Returns a new result without setting any failure, because there is nothing to check.
        return new ValidationResult();
    }
}
