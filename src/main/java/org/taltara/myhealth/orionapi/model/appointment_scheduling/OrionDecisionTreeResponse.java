/*
 * Holds one step of a decision tree reply: whether to continue, a message, follow-up questions,
 * final visit types, providers, departments and provider-department lists. init() reads the simple
 * fields, then splits the nested providerDepartments JSON array into either a single list or one
 * list per component. Last, init() wraps any questions in an OrionVisitQuestionnaire. Only init()
 * writes the fields, and the getters return them directly.
 */
package org.taltara.myhealth.orionapi.model.appointment_scheduling;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.taltara.myhealth.orionapi.model.OrionAppointmentDepartment;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;

public class OrionDecisionTreeResponse extends OrionModelExtended {

    /**
     * Used as the questionnaire id when the reply has questions but no non-empty questionnaireId.
     */
    public static final String QUESTIONNAIRE_ID_TEMP_KEY = "QuestionnaireId-DTS";

    private boolean notAllowed;

    private boolean shouldContinue;

    private String message;

    private String questionnaireId;

    private String answerId;

    private String treeAnswerId;

    private OrionVisitQuestion[] questions;

    private OrionDecisionTreeFinalVisitType[] visitTypes;

    private OrionAppointmentProvider[] providers;

    private OrionAppointmentDepartment[] departments;

    private OrionProviderDepartment[] providerDepartments;
    /**
     * One row per inner list, set only when the reply holds more than one list;
     * providerDepartments is set only when there is exactly one.
     */
    private OrionProviderDepartment[][] multiAppointmentProviderDepartments;

    private OrionVisitQuestionnaire visitQuestionnaire;

    @Override
    protected void init() {
        // The continue key is stored as shouldContinue and is later passed to the questionnaire as
        // its has-questions flag.
        shouldContinue = (Boolean)getValue("continue");
        message = (String)getValue("message");
        questions = getOrionModelArray(OrionVisitQuestion.class, "questions");
        notAllowed = (Boolean)getValue("notAllowed");
        questionnaireId = (String)getValue("questionnaireId");
        answerId = (String)getValue("answerId");
        treeAnswerId = (String)getValue("treeAnswerId");
        visitTypes = getOrionModelArray(OrionDecisionTreeFinalVisitType.class, "visitTypes");
        providers = getOrionModelArray(OrionAppointmentProvider.class, "providers");
        departments = getOrionModelArray(OrionAppointmentDepartment.class, "departments");
        try {
            // providerDepartments is an array of arrays. org.json's getJSONArray throws
            // JSONException when the key is missing or not an array; the catch below absorbs it,
            // leaving both lists null.
            JSONArray orionProviderDepartmentArray = getJSONObject().getJSONArray("providerDepartments");
            // A single inner list fills providerDepartments, so [[p1,p2]] gives an array of two;
            // an empty outer array sets neither field.
            if (orionProviderDepartmentArray.length() == 1) {
                JSONArray providerArray = orionProviderDepartmentArray.getJSONArray(0);
                if (providerArray != null) {
                    providerDepartments = new OrionProviderDepartment[providerArray.length()];
                    for (int index = 0; index < providerArray.length(); ++index) {
                        // optJSONObject yields null for an entry that is not a JSON object, and
                        // that null is what gets passed to getOrionModel.
                        OrionProviderDepartment orionProviderDepartment = getOrionModel(OrionProviderDepartment.class, providerArray.optJSONObject(index));
                        providerDepartments[index]= orionProviderDepartment;
                    }
                }
            } else if (orionProviderDepartmentArray.length() > 1) {
                // Several inner lists each fill one row, so [[p1],[p2,p3]] gives rows of length 1
                // and 2; the outer length sets the row count.
                multiAppointmentProviderDepartments = new OrionProviderDepartment[orionProviderDepartmentArray.length()][];
                for (int multiProviderDepartmentIndex = 0; multiProviderDepartmentIndex < orionProviderDepartmentArray.length(); ++multiProviderDepartmentIndex) {
                    // getJSONArray throws if an entry is not an array, which ends the parse with
                    // earlier rows filled and later rows null.
                    JSONArray providerArray = orionProviderDepartmentArray.getJSONArray(multiProviderDepartmentIndex);
                    if (providerArray != null) {
                        OrionProviderDepartment[] providerDepartments = new OrionProviderDepartment[providerArray.length()];
                        for (int departmentIndex = 0; departmentIndex < providerArray.length(); ++departmentIndex) {
                            OrionProviderDepartment orionProviderDepartment = getOrionModel(OrionProviderDepartment.class, providerArray.optJSONObject(departmentIndex));
                            providerDepartments[departmentIndex] = orionProviderDepartment;
                        }
                        multiAppointmentProviderDepartments[multiProviderDepartmentIndex] = providerDepartments;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The questionnaire is built only when at least one question was parsed; otherwise
        // getVisitQuestionnaire() returns null.
        if (questions != null && questions.length > 0) {
            visitQuestionnaire = new OrionVisitQuestionnaire();
            visitQuestionnaire.setMessage(message);
            visitQuestionnaire.setHasQuestions(shouldContinue);
            visitQuestionnaire.setQuestions(questions);
            // TextUtils.isEmpty treats null and "" alike, so either case falls back to the
            // temporary key.
            visitQuestionnaire.setQuestionniareId(!TextUtils.isEmpty(questionnaireId) ? questionnaireId
                    : QUESTIONNAIRE_ID_TEMP_KEY);
        }
    }

    public String getAnswerId() {
        return answerId;
    }

    public OrionAppointmentDepartment[] getDepartments() {
        return departments;
    }

    public String getMessage() {
        return message;
    }

    public OrionProviderDepartment[][] getMultiAppointmentProviderDepartments() {
        return multiAppointmentProviderDepartments;
    }

    public OrionProviderDepartment[] getProviderDepartments() {
        return providerDepartments;
    }

    public OrionAppointmentProvider[] getProviders() {
        return providers;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public OrionVisitQuestion[] getQuestions() {
        return questions;
    }

    public String getTreeAnswerId() {
        return treeAnswerId;
    }

    public OrionVisitQuestionnaire getVisitQuestionnaire() {
        return visitQuestionnaire;
    }

    public OrionDecisionTreeFinalVisitType[] getVisitTypes() { return visitTypes; }

    public boolean isNotAllowed() {
        return notAllowed;
    }

    public boolean isShouldContinue() {
        return shouldContinue;
    }

}
