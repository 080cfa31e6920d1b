package org.lanvedor.myhealth.patienteducation;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterInfo;
import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterTitle;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounter;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterList;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterPoint;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterTitle;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;

/**
 * Holds the patient education data loaded from Orion.
 * In charge of making the Orion API calls for getEncounterList, SaveAnswersForPoint and SendAnswersToEpic
 * It holds no reference to any application context
 */
public class PatientEducationOrionMgr 
{
    /**
     * Lazily created shared instance. getInstance has no locking, so only one instance is created
     * only when it is called from a single thread.
     */
    private static PatientEducationOrionMgr mInstance;
    /**
     * Set after a successful point save and cleared after a successful send. A send happens only
     * while saved answers are still unsent.
     */
    boolean mSendToEpic;
    /**
     * Null until the first non-empty encounter response. Until then getAllTitles returns null, and
     * the lookups that iterate it throw.
     */
    ArrayList<PatientEducationEncounterTitle> mEncounterTitlesList;
    /**
     * Changed only by getTitleByIndex.
     */
    int mCurrentTitleIndex;
    int mAlertCounter = 0;
    //below are the callback interfaces used by the page classes to get the data models & to save the user answers back to Orion
    public interface GetEncountersListener
    {
        void onGetEncountersResult(boolean result);
        void onGetEncountersNoData();
    }

    public interface OrionCallResultListener
    {
        //receives indication if the Orion call result was successful or not
        void onAnswerSaved(boolean result);
        void onAnswersSendToEpic(boolean result);
    }

    public static PatientEducationOrionMgr getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new PatientEducationOrionMgr();
        }
        return mInstance;
    }

    /**
     * An instance built directly shares no state with the one from getInstance.
     */
    public PatientEducationOrionMgr()
    {
        mSendToEpic = false;
    }

    /**
     * returns the list of all titles
     */
    public ArrayList<PatientEducationEncounterTitle> getAllTitles()
    {
        return mEncounterTitlesList;
    }

    /**
     * returns the alert counter received from Orion
     */
    public int getAlertCounter()
    {
        return mAlertCounter;
    }

    /**
     * returns the index of the title with the given id, or the number of titles if there is none
     * @param id the title id
     */
    public int getTitleIndexById(String id)
    {
        int index=0;
        for (PatientEducationEncounterTitle title:mEncounterTitlesList)
        {
            if(title.getEncounterTitle().getId().equals(id))
            {
                return index;
            }
            index++;
        }
        // With no match this is the list size, for example 3 for three titles. That is not a valid
        // index for getTitleByIndex.
        return index;
    }

    public int getCurrentTitleIndex()
    {
        return mCurrentTitleIndex;
    }

    /**
     * returns the PatientEducationEncounterTitle at the given index and remembers it as the current index
     * @param index the title index
     */
    public PatientEducationEncounterTitle getTitleByIndex(int index)
    {
        mCurrentTitleIndex = index;
        return mEncounterTitlesList.get(index);
    }

    /**
     * returns a specific title if one exist otherwise null
     * @param encounterNumber the encounter number
     * @param encounterDate the encounter date
     * @param titleId the title id
     */
    public PatientEducationEncounterTitle getTitle(String encounterNumber, String encounterDate, String titleId)
    {
        // All three fields must match. The first match in list order wins.
        for (PatientEducationEncounterTitle title:mEncounterTitlesList)
        {
            if(title.getEncounterInfo().getEncounterNumber().equals(encounterNumber)
                    && title.getEncounterInfo().getEncounterDate().equals(encounterDate)
                    && title.getEncounterTitle().getId().equals(titleId))
            {
                return title;
            }
        }
        return null;
    }

    /**
     * calls Orion API SendAnswersToEpic only if a {@link OrionApi#saveAnswerForPoint} call was successful
     * otherwise does nothing
     * @param listener the result listener
     * @param encounterNumber the encounter number
     */
    public void sendOrionAnswersToEpic(final OrionCallResultListener listener,final String encounterNumber)
    {
        // With no successful save since the last successful send, this returns without calling the
        // listener.
        if (!mSendToEpic)
        {
            return;
        }
        String userRelId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.sendAnswersToEpic(userRelId, encounterNumber, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (orionAPIResult.getConnectionError() == null) {
                    // The flag is cleared only on success, so a failed send can be retried.
                    mSendToEpic = false;
                    if (listener != null) {
                        listener.onAnswersSendToEpic(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onAnswersSendToEpic(false);
                    }
                }
            }
        });
    }

    /**
     * Calls Orion API for retrieving all the Patient Education encounters with their titles and points info.
     * @param listener the result listener
     */
    public void getAllEncountersAndTitlesFromOrion(final GetEncountersListener listener)
    {
        String userRelId = SHCMiscUtilities.getCurrentUserRelationshipId();
        boolean isOutpatient = SHCApplication.getShared().isOutPatient();
        // The empty CSN and uhpEnabled false are sent unless both the patient flag and the app
        // mode say inpatient and a non-empty admitted CSN exists.
        String admittedCsn = "";
        boolean uhpEnabled = false;

        if (!isOutpatient && SHCApplication.getShared().getCurrentAppMode() != SHCApplication.AppMode.OUT_PATIENT) {
            admittedCsn = SHCApplication.getShared().getCurrentAdmittedCsn();
            if (!TextUtils.isEmpty(admittedCsn)) {
                uhpEnabled = true;
            }
        }

        OrionApi.getPatientEducationEncounterList(userRelId, uhpEnabled, admittedCsn,new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                boolean success = false;
                if (orionAPIResult.getConnectionError() == null) {
                    try {
                        // A null response JSON leaves success false and reports a failed result.
                        if (orionAPIResult.getResponseObject().getOrionResponseJSONObject() != null) {
                            // A missing "response" key throws JSONException, which is reported as
                            // a failed result.
                            JSONObject jSONObject = orionAPIResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("response");
                            OrionPatientEducationEncounterList orionPatientEducationEncounterList = new OrionPatientEducationEncounterList();
                            orionPatientEducationEncounterList.setJSONObject(jSONObject);
                            // The alert count is updated before the encounters are checked, so it
                            // changes even when there are none.
                            mAlertCounter = orionPatientEducationEncounterList.getAlertCount();
                            OrionPatientEducationEncounter[] patientEducationEncounters = orionPatientEducationEncounterList.getEncounters();
                            // No encounters reports no data and returns before the list is
                            // cleared. The previously loaded titles are kept, and
                            // onGetEncountersResult is not called.
                            if (patientEducationEncounters.length == 0) {
                                if (listener != null) {
                                    listener.onGetEncountersNoData();
                                }
                                return;
                            } else {
                                //clear the previously loaded titles
                                clearAll();
                                //this is in charge of structuring the data received from Orion by splitting all the titles from the encounters
                                for (OrionPatientEducationEncounter encounter : patientEducationEncounters) {
                                    // Titles are flattened into one list. Each one carries the
                                    // PatientEducationEncounterInfo shared by its encounter.
                                    // Encounters with null or empty titles add nothing.
                                    OrionPatientEducationEncounterTitle[] sections = encounter.getTitles();
                                    if (sections != null) {
                                        if (sections.length > 0) {
                                            PatientEducationEncounterInfo encounterInfo = new PatientEducationEncounterInfo(encounter.getEncounterNumber(), encounter.getDate());
                                            for (OrionPatientEducationEncounterTitle orionPatientEducationEncounterTitle : sections) {
                                                PatientEducationEncounterTitle patientEducationTitle = new PatientEducationEncounterTitle(orionPatientEducationEncounterTitle, encounterInfo);
                                                mEncounterTitlesList.add(patientEducationTitle);
                                            }
                                        }
                                    }
                                }
                                success = true;
                            }
                        }
                        if (listener != null) {
                            listener.onGetEncountersResult(success);
                        }
                    } catch (JSONException jsonException) {
                        if (listener != null) {
                            listener.onGetEncountersResult(false);
                        }
                    }
                } else {

                    if (listener != null) {
                        listener.onGetEncountersResult(false);
                    }
                }
            }
        });
    }

    /**
     * Calls Orion API for saving the answer the user provided for a point.
     * The answers are not sent to Epic at this point; that is done later by
     * {@link #sendOrionAnswersToEpic(OrionCallResultListener, String)}.
     * Nothing is saved if the answer did not change.
     *
     * @param listener the result listener
     * @param encounterNumber the encounter number
     * @param encounterDate the encounter date
     * @param point the point being answered
     * @param responseCode the user's response
     * @param comment the user's comment, dropped when the response is UNDERSTOOD
     * @return boolean the sent status: true if the answer was send to orion false otherwise
     */
    public boolean saveUserAnswerInOrion(final OrionCallResultListener listener, final String encounterNumber, final String encounterDate, final OrionPatientEducationEncounterPoint point, final PatientEducationEnums.PatientEducationPointResponseCode responseCode, final String comment, boolean checkResponsechange)
    {

        // An unchanged answer returns false without calling the listener. Invalid input instead
        // reports false through the listener.
        if(!userResponseHasChanged(point,responseCode,comment))
        {
            //answer was not changed
            return false;
        }
        // point must be non-null; it is already dereferenced by userResponseHasChanged.
        if(TextUtils.isEmpty(encounterNumber)
                || TextUtils.isEmpty(point.getKey()))
        {
            if(listener != null)
            {
                listener.onAnswerSaved(false);
            }
            return false;
        }
        String commentText = comment;
        // A comment is kept only for responses other than UNDERSTOOD.
        if(responseCode == PatientEducationEnums.PatientEducationPointResponseCode.UNDERSTOOD)
        {
            commentText = "";
        }
        String userRelId = SHCMiscUtilities.getCurrentUserRelationshipId();
        // checkResponsechange is passed through unchanged.
        OrionApi.saveAnswerForPoint(userRelId, encounterNumber, encounterDate, point.getKey(), responseCode, commentText, checkResponsechange, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (orionAPIResult.getConnectionError() == null) {
                    // Marks answers as pending so the next sendOrionAnswersToEpic call goes out.
                    mSendToEpic = true;
                    if (listener != null) {
                        listener.onAnswerSaved(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onAnswerSaved(false);
                    }
                }
            }
        });
        // True only means the request was issued. Whether it succeeded arrives later through
        // onAnswerSaved.
        return true;
    }

    /**
     * Unchanged means already ACCEPTED and answered UNDERSTOOD again, with the comment ignored. It
     * also means NOT_ACCEPTED answered NOT_UNDERSTOOD with an equal comment. Every other
     * combination counts as a change. The second check needs a non-null stored comment.
     */
    private boolean userResponseHasChanged(OrionPatientEducationEncounterPoint point, PatientEducationEnums.PatientEducationPointResponseCode responseCode, String comment)
    {
        if(point.getResponse() == PatientEducationEnums.PatientEducationPointResponse.ACCEPTED && responseCode == PatientEducationEnums.PatientEducationPointResponseCode.UNDERSTOOD)
        {
            return false;
        }
        else if(point.getResponse() == PatientEducationEnums.PatientEducationPointResponse.NOT_ACCEPTED && responseCode == PatientEducationEnums.PatientEducationPointResponseCode.NOT_UNDERSTOOD && point.getComment().equals(comment))
        {
            return false;
        }
        return true;
    }

    /**
     * The list is created on first load and then cleared in place. A reference taken from
     * getAllTitles sees the new contents.
     */
    private void clearAll()
    {
        if(mEncounterTitlesList == null)
        {
            mEncounterTitlesList = new ArrayList<>();
        }
        else
        {
            mEncounterTitlesList.clear();
        }
    }
}
