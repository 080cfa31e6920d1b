/*
 * Picks the view class for a question by testing its runtime type and builds the view through that
 * class's static buildQuestionView.
 */
package org.lanvedor.myhealth.questionnaires;

import android.content.Context;
import android.view.LayoutInflater;

import org.lanvedor.myhealth.questionnaireviews.AcceptView;
import org.lanvedor.myhealth.questionnaireviews.BaseQuestionView;
import org.lanvedor.myhealth.questionnaireviews.DateTimeView;
import org.lanvedor.myhealth.questionnaireviews.FreeTextView;
import org.lanvedor.myhealth.questionnaireviews.InfoView;
import org.lanvedor.myhealth.questionnaireviews.MultiChoiceView;
import org.lanvedor.myhealth.questionnaireviews.PhoneView;

public class SHQuestionnaireFactory {
    
    public static BaseQuestionView buildQuestionView(Context context, SHQuestion question){
        LayoutInflater.from(context);
        BaseQuestionView v;
        if (question instanceof SHInfoQuestion) {
            v = InfoView.buildQuestionView(context, (SHInfoQuestion) question);
        } else if (question instanceof SHPhoneQuestion) {
            v = PhoneView.buildQuestionView(context, (SHPhoneQuestion) question);
        } else if (question instanceof SHAcceptQuestion) {
            // This test must come before the SHMultipleChoiceQuestion test because
            // SHAcceptQuestion extends it; if the order were swapped, accept questions would get a
            // MultiChoiceView.
            v = AcceptView.buildQuestionView(context, (SHAcceptQuestion) question);
        } else if (question instanceof SHMultipleChoiceQuestion) {
            v = MultiChoiceView.buildQuestionView(context, (SHMultipleChoiceQuestion) question);
        } else if (question instanceof SHDateTimeQuestion) {
            v = DateTimeView.buildQuestionView(context, (SHDateTimeQuestion) question);
        } else if (question instanceof SHFreeTextQuestion) {
            v = FreeTextView.buildQuestionView(context, (SHFreeTextQuestion) question);
        } else {
            // A plain SHQuestion, or any type not tested above, gets no view, so callers must
            // handle a null result.
            v = null;
        }
        
        return v;
    }
}
