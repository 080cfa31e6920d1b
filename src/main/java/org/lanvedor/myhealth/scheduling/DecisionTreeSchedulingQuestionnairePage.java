/*
 * A decision-tree scheduling step that shows questionnaire screens and turns the patient's answers
 * into a map keyed by question id. The caller must hand it the server questionnaire through
 * setOrionVisitQuestionnaire before getQuestionAnswers runs, because each answer's form depends on
 * the matching server question's response type. The tree, tree-answer and answer ids are held
 * through plain getters and setters. On back navigation the page reports a step back to OrionApi
 * using those ids.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.lanvedor.myhealth.questionnaires.SHMultipleChoiceQuestion;
import org.lanvedor.myhealth.questionnaires.SHQuestion;
import org.lanvedor.myhealth.questionnaires.SHQuestionnaire;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestion;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestionnaire;

/**
 * Represents a DecisionTree page in workflow. Decision tree clinical workflow consists of a series of questionnaire screens.
 */
public class DecisionTreeSchedulingQuestionnairePage extends QuestionnaireWorkflowPage
{
	protected String schedulingVisitTypeId; // reference to the visit type available for a questionnaire
	protected String decisionTreeId; //TODO: Needed?
	protected String treeAnswerId;  //TODO: Needed?
	protected String answerId; //TODO: Needed?
	protected OrionVisitQuestionnaire orionVisitQuestionnaire; // question text and types

	/**
	 * Constructor.
	 *
	 * @param context active context
	 * @param title name/title of drawer page
	 * @param questionnaireModel Model for questions and answers
	 */
	public DecisionTreeSchedulingQuestionnairePage(Context context, String title, SHQuestionnaire questionnaireModel)
	{
		super(context, title, questionnaireModel);

		// Tags the page with the decision-tree questionnaire step so the scheduling flow can tell
		// it apart from other pages.
		mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.DTSQuestionnaire.toString();
	}

	/**
	 * Walks every answerable local question and looks for the server question with the same id,
	 * compared without case, to choose how to read the answer. A question with no server match is
	 * left out of the map. If two local questions share an id, the later one overwrites the
	 * earlier. orionVisitQuestionnaire must already be set, or the inner loop fails.
	 */
	public Map<String, Object> getQuestionAnswers()
	{
		Map<String, Object> questionAnswers = new HashMap<String, Object>();

		for (SHQuestion question : mModel.getQuestions())
		{
			if (question.getIsAnswerable())
			{
				for (OrionVisitQuestion visitQuestion : orionVisitQuestionnaire.getQuestions())
				{
					if (visitQuestion.getQuestionId().equalsIgnoreCase(question.getQuestionId()))
					{
						// Multiple choice questions supply their decision tree answer
						
						if (visitQuestion.getResponseType() == OrionVisitQuestion.OrionVisitQuestionType.MULTIPLECHOICE)
						{
							// The cast requires the local question to be an
							// SHMultipleChoiceQuestion whenever the server marks it
							// MULTIPLECHOICE, or a ClassCastException is thrown.
							questionAnswers.put(question.getQuestionId(), ((SHMultipleChoiceQuestion) question).getDTSAnswer());
						}
						else
						{
                            questionAnswers.put(question.getQuestionId(), question.answer());
						}
						
						// Stops at the first server question whose id matches, so one local
						// question yields at most one entry.
						break;
					}
				}
			}
		}

		return questionAnswers;
	}

	@Override
	public void cleanupOnBackButtonTap()
	{
		super.cleanupOnBackButtonTap();
		// Runs after the superclass cleanup and sends the inherited mVisitTypeId, not
		// schedulingVisitTypeId, along with the current tree and tree-answer ids. The last
		// argument is passed as null.
		OrionApi.setDecisionTreeSchedulingStepBack(SHCMiscUtilities.getCurrentUserRelationshipId(), decisionTreeId, mVisitTypeId, treeAnswerId, null);
	}
	

	public String getAnswerId()
	{
		return answerId;
	}


	public String getDecisionTreeId()
	{
		return decisionTreeId;
	}


	public String getSchedulingVisitTypeId()
	{
		return schedulingVisitTypeId;
	}


	public String getTreeAnswerId()
	{
		return treeAnswerId;
	}


	public void setAnswerId(String answerId)
	{
		this.answerId = answerId;
	}


	public void setDecisionTreeId(String decisionTreeId)
	{
		this.decisionTreeId = decisionTreeId;
	}

	public void setOrionVisitQuestionnaire(OrionVisitQuestionnaire questionnaire)
	{
		orionVisitQuestionnaire = questionnaire;
	}

	
	public void setSchedulingVisitTypeId(String schedulingVisitTypeId)
	{
		this.schedulingVisitTypeId = schedulingVisitTypeId;
	}


	public void setTreeAnswerId(String treeAnswerId)
	{
		this.treeAnswerId = treeAnswerId;
	}

}
