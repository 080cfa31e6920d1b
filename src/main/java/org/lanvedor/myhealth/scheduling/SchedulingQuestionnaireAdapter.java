/*
 * Converts an Orion visit questionnaire into the app's generic SHQuestionnaire model.
 * isValidResponse is strict: it rejects the whole questionnaire if any id is empty or any question
 * is malformed. createQuestionnaire is lenient: it needs only the questionnaire id and a non-empty
 * question array, and skips bad questions. Each Orion response type maps to one SH question class.
 * Free-text questions become date or time questions based on words in their label, and choice
 * questions parse "label|value" response strings.
 */
package org.lanvedor.myhealth.scheduling;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lanvedor.myhealth.questionnaires.SHAcceptQuestion;
import org.lanvedor.myhealth.questionnaires.SHDateTimeQuestion;
import org.lanvedor.myhealth.questionnaires.SHFreeTextQuestion;
import org.lanvedor.myhealth.questionnaires.SHInfoQuestion;
import org.lanvedor.myhealth.questionnaires.SHMultipleChoiceQuestion;
import org.lanvedor.myhealth.questionnaires.SHPhoneQuestion;
import org.lanvedor.myhealth.questionnaires.SHQuestionnaire;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestion;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestionnaire;

public class SchedulingQuestionnaireAdapter{

    private static final String TAG = ScheduleAppointmentPagesFlow.class.getName();

    /**
     * Returns true only when the questionnaire, scheduling visit type and visit type ids are all
     * non-empty, there is at least one question, and every question has an id and a defined
     * response type.
     */
    public static boolean isValidResponse(OrionVisitQuestionnaire questionnaire)
    {
        String id = questionnaire.getQuestionniareId();
        String panelId = questionnaire.getSchedulingVisitTypeId();

        String visitId = questionnaire.getVisitTypeId();
        OrionVisitQuestion[] questions = questionnaire.getQuestions();
        // TextUtils.isEmpty treats null and "" alike, so a missing id fails the check the same way
        // as a blank one.
        if(TextUtils.isEmpty(id) || TextUtils.isEmpty(panelId) || TextUtils.isEmpty(visitId) || questions.length == 0)
        {
            return false;
        }

        // A single question with an empty id or an UNDEFINED type invalidates the whole
        // questionnaire, whereas createQuestionnaire just skips it.
        for(OrionVisitQuestion q : questions)
        {
            String questionId = q.getQuestionId();
            OrionVisitQuestion.OrionVisitQuestionType type = q.getResponseType();
            if(questionId.isEmpty() || type == OrionVisitQuestion.OrionVisitQuestionType.UNDEFINED)
            {
                return false;
            }
        }
    return true;
    }

    /**
     * Converts an Orion questionnaire into a generic questionnaire.
     * @param questionnaire a valid Orion questionnaire
     * @return the converted questionnaire, or null if the id or the questions are missing
     */
    public static SHQuestionnaire createQuestionnaire(OrionVisitQuestionnaire questionnaire)
    {
        String orionId = questionnaire.getQuestionniareId();
        OrionVisitQuestion[] questions = questionnaire.getQuestions();
        // Only the questionnaire id is checked here; the scheduling and visit type ids are not
        // needed for conversion.
        if(orionId == null || orionId.isEmpty() || questions.length == 0)
        {
            return null;
        }
        List questionList = new ArrayList<>();
        for(OrionVisitQuestion q : questions)
        {
            OrionVisitQuestion.OrionVisitQuestionType type = q.getResponseType();
            String qId = q.getQuestionId();
            // Malformed questions are dropped silently, and the rest are still converted.
            if(qId.isEmpty() || type == OrionVisitQuestion.OrionVisitQuestionType.UNDEFINED)
            {
                continue;
            }
                Object question;
                boolean isRequired = q.getRequired();
                String questionLabel = q.getQuestion();
                String qNote = q.getNotes();
                switch(type)
                {
                    // Uses the same free-text class as the measurement types below, differing only
                    // in the final flag being true.
                    case NUMERIC:
                        question = new SHFreeTextQuestion(qId, isRequired, questionLabel, "", true);
                        break;
                    case TEMPERATURE:
                    case WEIGHT:
                    case HEIGHT:
                        question = new SHFreeTextQuestion(qId, isRequired, questionLabel, "", false);
                        break;
                    case FREE_TEXT:
                        // Matching is a case-insensitive substring test, and checking both words
                        // comes first so such labels are not caught by the date-only branch. "Date
                        // and time of onset" becomes DATE_TIME, "Update needed" becomes DATE, and
                        // "Daytime phone" becomes TIME.
                        if(questionLabel.toLowerCase().contains("date") && questionLabel.toLowerCase().contains("time"))
                        {
                            question = new SHDateTimeQuestion(qId, isRequired, questionLabel, "", OrionVisitQuestion.OrionVisitQuestionType.DATE_TIME);
                        }
                        else if(questionLabel.toLowerCase().contains("date"))
                        {
                            question = new SHDateTimeQuestion(qId, isRequired, questionLabel, "", OrionVisitQuestion.OrionVisitQuestionType.DATE);
                        }
                        else if(questionLabel.toLowerCase().contains("time"))
                        {
                            question = new SHDateTimeQuestion(qId, isRequired, questionLabel, "", OrionVisitQuestion.OrionVisitQuestionType.TIME);
                        }
                        else
                        {
                            question = new SHFreeTextQuestion(qId, isRequired, questionLabel, "", false);
                        }
                        break;
                    case PHONE_NUMBER:
                    case PHONE:
                        question = new SHPhoneQuestion(qId, isRequired, questionLabel, "");
                        break;
                    case BOOLEAN:
                    case MULTIPLECHOICE:
                    case CATEGORY_INI:
                        Map<String, String> choicesMap = new LinkedHashMap<String, String>();
                        List<String> choices = new ArrayList<>();
                        String vals[] = q.getResponse();
                        if(vals.length > 0)
                        {
                            for(String v : vals)
                            {
                                // The pipe is escaped because split takes a regex. Trailing empty
                                // strings are dropped, so "Yes|" yields one part and is treated as
                                // label-only.
                                String[] parts = v.split("\\|");
                                // A response without a value uses its label as the value
                                if(parts.length == 1)
                                {
                                    choicesMap.put(parts[0], parts[0]);
                                    choices.add(parts[0]);
                                }
                                else if(parts.length == 2)
                                {
                                    // The first part is the map key and the second the value, and
                                    // the displayed choices list holds the second part; "Yes|Y"
                                    // maps Yes to Y and adds Y.
                                    choicesMap.put(parts[0], parts[1]);
                                    choices.add(parts[1]);
                                }
                                else
                                {
                                    // A response with three or more parts, such as "a|b|c", is
                                    // logged and left out of both the map and the list.
                                    Log.d(TAG, "Unexpected question response format:" + v);
                                }
                            }
                        }
                        if(choicesMap.size() == 1 && choicesMap.containsKey("I accept"))
                        {
                            choicesMap.clear();
                            choices.clear();
                            choicesMap.put("Accepted", "I accept");
                            choices.add("I accept");
                            question = new SHAcceptQuestion(qId, isRequired,questionLabel, qNote, choices, choicesMap);
                        }
                        else
                        {
                            question = new SHMultipleChoiceQuestion(qId, isRequired, questionLabel, qNote, choices, choicesMap);
                        }
                        break;
                    case INFO:
                        // Info items carry no required flag, only a label and note.
                        question = new SHInfoQuestion(qId, questionLabel, qNote);
                        break;
                    case DATE:
                        question = new SHDateTimeQuestion(qId, isRequired, questionLabel, "", OrionVisitQuestion.OrionVisitQuestionType.DATE);
                        break;
                    case TIME:
                        question = new SHDateTimeQuestion(qId, isRequired, questionLabel, "", OrionVisitQuestion.OrionVisitQuestionType.TIME);
                        break;
                    case DATE_TIME:
                        question = new SHDateTimeQuestion(qId, isRequired, questionLabel, "", OrionVisitQuestion.OrionVisitQuestionType.DATE_TIME);
                        break;
                    // Types without a case here produce null and are left out of the list.
                    default:
                        question = null;
                        break;
                }
                if(question != null) {
                    questionList.add(question);
                }
        }
        // Returned even when every question was skipped, in which case the questionnaire has an
        // empty question list.
        return new SHQuestionnaire(orionId, questionList);
    }


}
