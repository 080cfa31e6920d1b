/*
 * Shows a questionnaire as one workflow page. The constructor inflates a layout, records the page
 * id and type, then adds one view per question to the dynamic layout. Each view writes its input
 * back into its question, and answerable questions also re-run validatePage whenever their input
 * changes. validatePage runs the base check, then each question view's own check, and sets the
 * page to Complete or Incomplete. A questionnaire with no answerable questions is marked Complete
 * as soon as it is built.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.questionnaires.SHQuestion;
import org.lanvedor.myhealth.questionnaires.SHQuestionnaire;
import org.lanvedor.myhealth.questionnaires.SHQuestionnaireFactory;
import org.lanvedor.myhealth.questionnaireviews.BaseQuestionView;
import org.lanvedor.myhealth.questionnaireviews.UserActionListener;
import org.lanvedor.myhealth.questionnaireviews.ValidationListener;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class QuestionnaireWorkflowPage extends WorkflowPage{
    SHQuestionnaire mModel = null;
    View myView;
    String mVisitTypeId;
    public QuestionnaireWorkflowPage(Context context, String pageEpicId, SHQuestionnaire questionnaireModel) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated without a parent and is attached to the page by setContentView a
        // few lines below.
        myView = inflater.inflate(R.layout.schedule_dynamic_view, null);

        mPageId = pageEpicId;
        setContentView(myView);
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.Questionnaire.toString();
        // The model must be stored before addQuestionViews runs, because that method reads the
        // questions through getQuestionniareModel and mModel starts as null.
        mModel = questionnaireModel;

        addQuestionViews(context);
    }

    private void addQuestionViews(final Context context) {
        int numberOfAnswerableQuestions = 0;

        // Views are added in the questionnaire's own order, so the child order of the layout
        // matches the question order that validatePage walks.
        for (final SHQuestion question: getQuestionniareModel().getQuestions()) {

            if (question.getIsAnswerable()){
                numberOfAnswerableQuestions++;
            }

           BaseQuestionView questionView = SHQuestionnaireFactory.buildQuestionView(context, question);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            questionView.setLayoutParams(layoutParams);

            // Each listener captures its own final question, so a value typed into one view is
            // stored only on that view's question.
            questionView.setUserActionListener(new UserActionListener() {
                @Override
                public void onValueChanged(String newValue) {
                    question.setInputText(newValue);
                }
            });

            if (question.getIsAnswerable()){  //don't add validation listener if not answerable
                questionView.setValidationListener(new ValidationListener() {
                    @Override
                    public void validateOnInputChange() {
                        validatePage();
                    }
                });
            }
            ((LinearLayout)myView.findViewById(R.id.dynamic_view_layout)).addView(questionView);
        }

        // For example, a questionnaire made only of display-only items counts 0 answerable
        // questions, so the user is never blocked on this page.
        if (numberOfAnswerableQuestions == 0){
            setPageState(PageState.Complete);
        }
    }

    @Override
    public ValidationResult validatePage() {
        ValidationResult result = super.validatePage();

        // The question views are checked only when the base page check has passed; otherwise the
        // base result is returned unchanged.
        if (result.mPassed){
            LinearLayout questionLayout = myView.findViewById(R.id.dynamic_view_layout);
         for (int i = 0; i < questionLayout.getChildCount(); i++) {
              // Every child is added by addQuestionViews as a BaseQuestionView, so this cast holds
              // as long as nothing else is added to this layout.
              BaseQuestionView questionChild = (BaseQuestionView)questionLayout.getChildAt(i);
              ValidationResult questionResult = questionChild.validatePage();
              if (!questionResult.mPassed){
                  // The first failing view decides the result. For example, with three views where
                  // the second fails, its result is returned and the third is never checked.
                  result = questionResult;
                  break;
               }
            }
        }
        // The state is set on every call, so a page that failed earlier goes back to Complete once
        // all checks pass.
        if (result.mPassed){
            setPageState(PageState.Complete);
        } else{
            setPageState(PageState.Incomplete);
        }

        return result;
    }

    public SHQuestionnaire getQuestionniareModel(){
        return mModel;
    }

    public String getVisitTypeId() {
        return mVisitTypeId;
    }

    public void setVisitTypeId(String mVisitTypeId) {
        this.mVisitTypeId = mVisitTypeId;
    }
}
