/*
 * Fetches a patient's inpatient records from the Orion API and keeps the latest result of each
 * kind in fields of one shared instance, reached through getInstance. Most fetch methods send a
 * request keyed by the current user's relationship id, store the parsed result in a field and then
 * call the listener, so the listener can read the result back through the getters at the end.
 * getLabResultComment instead hands its comment straight to its listener without caching it. The
 * methods that need a bedside ticket report an error to the listener at once, with no request,
 * when the account lacks inpatient connect info or the ticket is null or empty. The list of
 * watched tests is filled by getHealthMetrics through a second chained request and replaced by
 * saveWatchList.
 */
package org.lanvedor.myhealth.inpatient;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.account.OrionAccount;
import org.taltara.myhealth.orionapi.model.inpatient.OrionEDOrderedLabTestsList;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientCareTeam;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDashboard;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientFallRisk;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientHealthMetrics;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultComment;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientLabResultGroupWatchList;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainGoal;

/**
 In-Patient Data Manager
 */
public class InpatientDataManager {
    /**
     * Single shared instance, created lazily by getInstance, so every caller of getInstance reads
     * and writes the same cached fields.
     */
    private static InpatientDataManager mInstance = null;

    /**
     * Last parsed result of each fetch; each is null until its fetch first stores a value. A
     * failed call keeps the previous value, except painGoal, mobilityGoal and fallRisk, which
     * their completion handlers set to null before checking the result.
     */
    OrionInpatientCareTeam careTeamProviders;
    OrionEDOrderedLabTestsList edOrderedTestsList;

    OrionInpatientHealthMetrics inpatientHealthMetrics;
    OrionInpatientPainGoal painGoal;
    OrionInpatientMobilityGoal mobilityGoal;
    OrionInpatientFallRisk fallRisk;
    OrionInpatientDashboard orionDashboard;

    /**
     * Names of watched tests; it starts as an empty list and is only ever assigned non-null lists
     * here, so callers can iterate it without a null check.
     */
    ArrayList<String> watchedTests = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same one afterwards, so cached
     * results outlive any single screen that uses them.
     */
    static public InpatientDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new InpatientDataManager();
        }
        return mInstance;
    }

    // region Inpatient Data Listener
    public interface OrionResultListener {
        /**
         * Exactly one of these two is called per call of a method that takes this listener, either
         * synchronously when a precondition fails or later from the completion handler.
         */
        void OrionCallSuccess();
        void OrionCallError();
    }

    /**
     * Fetches the care team with the bedside ticket; the parsed team is stored in
     * careTeamProviders before OrionCallSuccess, so the listener can read it through
     * getCareTeamProviders.
     */
    public void getCareTeamData(final OrionResultListener listener) {
        OrionAccount account = SHCApplication.getCurrentAccount();
        // Without connect info or a usable ticket no request is sent, and the error reaches the
        // listener before this method returns.
        if (account.getOrionInpatientConnectInfo() == null) {
            listener.OrionCallError();
            return;
        }
        String ticket = account.getOrionInpatientConnectInfo().getBedsideTicket();
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        if (ticket == null || ticket.equals("")) {
            listener.OrionCallError();
            return;
        }

        OrionApi.getCareTeam(relationshipId, ticket, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                // Only a null connection error selects the success path; whatever getResponse
                // returns is stored as the care team.
                if (orionApiResult.getConnectionError() == null) {
                    careTeamProviders = orionApiResult.getResponseObject().getResponse(new OrionInpatientCareTeam());
                    listener.OrionCallSuccess();
                } else {
                    listener.OrionCallError();
                }
            }
        });
    }

    /**
     * Listener used only by getLabResultComment; it receives the comment object directly because
     * the comment is not kept in a field.
     */
    public interface LabResultsListener {
        void getCommentSuccess(OrionInpatientLabResultComment comment);
        void getCommentError();
    }

    /**
     * Needs only the relationship id, so unlike the bedside-ticket fetches it never fails before
     * the request is sent; the result is stored in edOrderedTestsList.
     */
    public void getEDOrderedTests(final OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getEDOrderedTestList(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                if (orionApiResult.getConnectionError() == null) {
                    edOrderedTestsList = orionApiResult.getResponseObject().getResponse(new OrionEDOrderedLabTestsList());
                    listener.OrionCallSuccess();
                } else {
                    listener.OrionCallError();
                }
            }
        });
    }

    /**
     * Fetches health metrics and, when there is at least one metric, then fetches the watch list,
     * calling the listener only after both finish so that getWatchedTests is already current
     * inside OrionCallSuccess.
     */
    public void getHealthMetrics(final OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionAccount account = SHCApplication.getCurrentAccount();

        if (account.getOrionInpatientConnectInfo() == null || null == account.getOrionInpatientConnectInfo()) {
            listener.OrionCallError();
            return;
        }

        // Final so the nested watch-list handler can reuse the same ticket for the second request.
        final String ticket = account.getOrionInpatientConnectInfo().getBedsideTicket();
        if (ticket == null || ticket.equals("")) {
            listener.OrionCallError();
            return;
        }

        OrionApi.getHealthMetrics(relationshipId, ticket, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                if (orionApiResult.getConnectionError() == null) {
                    inpatientHealthMetrics = orionApiResult.getResponseObject().getResponse(new OrionInpatientHealthMetrics());
                    // With no metrics the watch list is not fetched and watchedTests keeps
                    // whatever it held before; an empty metrics array goes straight to
                    // OrionCallSuccess.
                    if(inpatientHealthMetrics.getHealthmetrics().length>0) {
                        OrionApi.getWatchList(relationshipId, ticket, new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                                if (orionApiResult.getConnectionError() == null) {
                                    try {
                                        JSONObject jsonToParse = orionApiResult.getResponseObject().getOrionResponseJSONObject();
                                        // The tests sit under response.settings; if either key is
                                        // missing, getJSONObject throws and the catch below leaves
                                        // watchedTests unchanged.
                                        JSONObject settingsObject = jsonToParse.getJSONObject("response").getJSONObject("settings");
                                        OrionInpatientLabResultGroupWatchList watchList = new OrionInpatientLabResultGroupWatchList();
                                        watchList.setJSONObject(settingsObject);
                                        String[] watchedTests = watchList.getTests();
                                        // An empty array from the server does not clear the cached
                                        // list: tests A and B replace it, while zero tests keep
                                        // the previous entries.
                                        if (watchedTests.length > 0) {
                                            // A new list object replaces the field here, so a list
                                            // obtained earlier from getWatchedTests no longer
                                            // reflects the current watch list.
                                            InpatientDataManager.this.watchedTests = new ArrayList<>(Arrays.asList(watchedTests));
                                        }
                                    } catch (JSONException e) {
                                        // A missing watch list still counts as success
                                    }
                                }
                                // Reached after a watch-list connection error too, so the metrics
                                // call alone decides between success and error.
                                listener.OrionCallSuccess();
                            }
                        });
                    } else {
                        listener.OrionCallSuccess();
                    }
                } else {
                    // A metrics connection failure ends here without requesting the watch list.
                    listener.OrionCallError();
                }
            }
        });
    }

    /**
     * Saves the given names as the watch list on the server and copies them into watchedTests only
     * after the server call succeeds; on failure the cached list is left as it was.
     */
    public void saveWatchList(final ArrayList<String> groupNamesToWatch, final OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionAccount account = SHCApplication.getCurrentAccount();
        if (account.getOrionInpatientConnectInfo() == null) {
            listener.OrionCallError();
            return;
        }
        String ticket = account.getOrionInpatientConnectInfo().getBedsideTicket();

        if (ticket == null || ticket.equals("")) {
            listener.OrionCallError();
            return;
        }

        OrionApi.saveWatchList(relationshipId, ticket, groupNamesToWatch, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                if (orionApiResult.getConnectionError() == null) {
                    // Clears and refills the same list object, so a reference taken from
                    // getWatchedTests sees the new names; because clear runs first, passing that
                    // very list as groupNamesToWatch would leave it empty.
                    InpatientDataManager.this.watchedTests.clear();
                    InpatientDataManager.this.watchedTests.addAll(groupNamesToWatch);
                    listener.OrionCallSuccess();
                } else {
                    listener.OrionCallError();
                }
            }
        });
    }

    /**
     * Fetches one lab result's comment by order id, needing no bedside ticket; the comment is
     * passed to getCommentSuccess and not cached.
     */
    public void getLabResultComment(String orderId, final LabResultsListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getLabResultComment(relationshipId, orderId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                if (orionApiResult.getConnectionError() == null) {
                    try {
                        JSONObject response = orionApiResult.getResponseObject().getOrionResponseJSONObject();
                        // Reads a top-level comment object; when it is absent, getJSONObject
                        // throws and the listener gets getCommentError rather than an empty
                        // comment.
                        JSONObject json = response.getJSONObject("comment");
                        OrionInpatientLabResultComment comment = new OrionInpatientLabResultComment();
                        comment.setJSONObject(json);
                        listener.getCommentSuccess(comment);
                    } catch (JSONException je) {
                        listener.getCommentError();
                    }
                } else {
                        listener.getCommentError();
                }
            }
        });
    }

    /**
     * Applies the same connect-info and ticket checks as getCareTeamData; the dashboard is stored
     * in orionDashboard before OrionCallSuccess.
     */
    public void getPatientDashboard(final OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionAccount account = SHCApplication.getCurrentAccount();

        if (account.getOrionInpatientConnectInfo() == null || account.getOrionInpatientConnectInfo() == null) {
            listener.OrionCallError();
            return;
        }

        String ticket = account.getOrionInpatientConnectInfo().getBedsideTicket();
        if (ticket == null || ticket.equals("")) {
            listener.OrionCallError();
            return;
        }

        OrionApi.getDashboard(relationshipId, ticket, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                if (orionApiResult.getConnectionError() == null) {
                    orionDashboard = orionApiResult.getResponseObject().getResponse(new OrionInpatientDashboard());
                    listener.OrionCallSuccess();
                } else {
                    listener.OrionCallError();
                }
            }
        });
    }

    //region Goals Data
    public void getPainGoals(final OrionResultListener orionResultListener) {
        // Fetches the pain goal; the handler clears painGoal first, so after any completed call
        // the field holds only this response's goal or null.
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionApi.getPainGoal(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                painGoal = null;
                if (orionApiResult.getConnectionError() == null) {
                    try {
                        JSONObject json = orionApiResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("painGoal");
                        if (json != null) {
                            painGoal = new OrionInpatientPainGoal();
                            painGoal.setJSONObject(json);
                        }
                    } catch (JSONException e) {
                    }
                    // A missing painGoal key still ends in OrionCallSuccess with painGoal null, so
                    // callers must null-check getPainGoal even on success; only a connection error
                    // gives OrionCallError.
                    orionResultListener.OrionCallSuccess();
                } else {
                    orionResultListener.OrionCallError();
                }
            }
        });
    }

    public void getMobilityGoalFromOrion(final OrionResultListener orionResultListener) {
        // Follows getPainGoals for the mobilityGoal key: the field is cleared on completion, a
        // missing key gives success with a null goal, and only a connection error gives an error.
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionApi.getMobilityGoal(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                mobilityGoal = null;
                if (orionApiResult.getConnectionError() == null) {
                    try {
                        JSONObject json = orionApiResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("mobilityGoal");
                        if (json != null) {
                            mobilityGoal = new OrionInpatientMobilityGoal();
                            mobilityGoal.setJSONObject(json);
                        }
                    } catch (JSONException e) {
                    }
                    orionResultListener.OrionCallSuccess();
                } else {
                    orionResultListener.OrionCallError();
                }
            }
        });
    }

    String fakedGoalsStringTemplate = "{\"goals\":[{\"goalType\":\"Pain\",\"title\":\"Pain\",\"description\":\"This goal is centered around getting you to a level of pain that is tolerable enough to go home.\",\"currentLevel\":0,\"currentLevelName\":\"No Pain\",\"targetLevel\":0,\"isCompleted\":true,\"updatedTime\":1528840407000,\"info\":{\"icon\":\"clipboard\",\"html\":\"<ul><li>Developing a pain management plan: You and your doctor will work to make your plan. Your plan can include more than one type of pain control. You may take prescription or over-the-counter drugs. You can also try physical treatments, like massage and acupuncture. Other things can help too, such as meditation or a type of therapy to change how you think about your pain.</li><li>It's important to let your doctor know how you prefer to control your pain. Sometimes the goal of a pain management plan isn't to totally get rid of pain. Instead, it might be to reduce the pain enough that daily activities are easier.</li><li>If your pain isn't controlled well enough, talk with your doctor. You may need to make a new plan. Or your doctor may refer you to a specialist.</li></ul>\"},\"education\":{\"icon\":\"person\",\"html\":\"<ul><li><a href='https://hospital.example/medical-conditions/pain/pain/treatments/non-pharmacological-pain-management.html' target='_blank'>Managing Pain While You're in the Hospital</a><li><a href='https://library.example/Content/StdDocument.aspx?DOCHWID=abs0940' target='_blank'>Non-drug Therapies</a></li></li></ul>\",\"statusDescription\":\"You're successfully managing your pain.\"},\"painGoalImage\":\"pain0\",\"painScaleImage\":\"pain_scale\",\"painScale\":[{\"name\":\"0 No Pain\",\"description\":\"Feeling perfectly normal.\"},{\"name\":\"1~3 Minor Pain\",\"description\":\"Nagging, annoying, but doesn't interfere with most daily living activities.\"},{\"name\":\"4~6 Moderate Pain\",\"description\":\"Interferes significantly with daily living activities.\"},{\"name\":\"7~10 Severe Pain\",\"description\":\"Disabling; unable to perform daily living activities.\"}]},{\"goalType\":\"Mobility\",\"title\":\"Moving Around\",\"description\":\"This goal is centered around getting you to move around.\",\"currentLevel\":1,\"currentLevelName\":\"Stretch & Point\",\"targetLevel\":\"\",\"isCompleted\":true,\"updatedTime\":\"\",\"info\":{\"icon\":\"clipboard\",\"html\":\"<p>This is what you should know.</p>\"},\"expect\":{\"icon\":\"person\",\"html\":\"<p>This is what you should expect.</p>\"},\"education\":{\"icon\":\"person\",\"html\":\"<p>This is what you should read.</p>\"},\"mobilityLevels\":[{\"name\":\"Sit & Shake\",\"icon\":\"sit\",\"description\":\"Work with your nurse on sitting.\"},{\"name\":\"Stretch & Point\",\"icon\":\"stretch\",\"description\":\"Work with your nurse on stretching.\"},{\"name\":\"Stand\",\"icon\":\"stand\",\"description\":\"Work with your nurse on standing.\"},{\"name\":\"Walk\",\"icon\":\"walk\",\"description\":\"Work with your nurse on walking.\"}],\"mobilityPlan\":[{\"icon\":\"turnover\",\"description\":\"Your nurse or therapist will work with you to turn over in bed every 2 hours.\"},{\"icon\":\"bed\",\"description\":\"Build strength by doing lying exercises 3x a day.\"},{\"icon\":\"chair\",\"description\":\"Practice sitting up, with the head of your bed supporting you. If you're able, try sitting up for longer periods of time.\"}]}]}";

    /**
     * Wraps the pain goal under a painGoal key, which getFakedPainGoal unwraps before parsing.
     */
    String fakedPainGoalString = "{\"painGoal\":{\"goalType\":\"Pain\",\"goalTitle\":\"Pain\",\"goalDescription\":\"This goal is centered around getting you to a level of pain that is tolerable enough to go home.\",\"currentLevelName\":\"Severe Pain\",\"targetLevel\":3,\"isCompleted\":false,\"whenUpdated\":\"1528840407000\",\"info\":{\"icon\":\"clipboard\",\"html\":\"<ul><li>Developing a pain management plan: You and your doctor will work to make your plan. Your plan can include more than one type of pain control. You may take prescription or over-the-counter drugs. You can also try physical treatments, like massage and acupuncture. Other things can help too, such as meditation or a type of therapy to change how you think about your pain.<a href='https://library.example/Content/StdDocument.aspx?DOCHWID=abs0940' target='_blank'>Managing Pain While You're in the Hospital</a></li><li>It's important to let your doctor know how you prefer to control your pain. Sometimes the goal of a pain management plan isn't to totally get rid of pain. Instead, it might be to reduce the pain enough that daily activities are easier.</li><li>If your pain isn't controlled well enough, talk with your doctor. You may need to make a new plan. Or your doctor may refer you to a specialist.</li></ul>\"},\"education\":{\"icon\":\"person\",\"html\":\"<ul><li><a href='https://library.example/Content/StdDocument.aspx?DOCHWID=abs0940' target='_blank'>Managing Pain While You're in the Hospital</a><li><a href='https://hospital.example/medical-conditions/pain/pain/treatments/non-pharmacological-pain-management.html' target='_blank'>Non-drug Therapies</a></li></li></ul>\",\"statusDescription\":\"You're successfully managing your pain.\"},\"painGoalImage\":\"pain8\",\"painScaleImage\":\"pain_scale\",\"painScale\":[{\"name\":\"0 No Pain\",\"description\":\"Feeling perfectly normal.\"},{\"name\":\"1~3 Minor Pain\",\"description\":\"Nagging, annoying, but doesn't interfere with most daily living activities.\"},{\"name\":\"4~6 Moderate Pain\",\"description\":\"Interferes significantly with daily living activities.\"},{\"name\":\"7~10 Severe Pain\",\"description\":\"Disabling; unable to perform daily living activities.\"}]}}";

    /**
     * Holds the mobility goal object at the top level with no wrapper key, so getFakedMobilityGoal
     * parses it directly.
     */
    String fakedMobilityGoalString = "{\"goalType\":\"Mobility\",\"goalTitle\":\"Moving Around\",\"goalDescription\":\"This goal is centered around getting you to move around.\",\"currentLevel\":1,\"currentLevelName\":\"Stretch & Point\",\"isCompleted\":true,\"whenUpdated\":\"1548282258000\",\"info\":{\"title\":\"What you can expect\",\"icon\":\"clipboard\",\"html\":\"<p>This is what you should know.</p>\"},\"expect\":{\"title\":\"What's expected of you\",\"icon\":\"person\",\"html\":\"<p>This is what you should expect.</p>\"},\"mobilityLevels\":[{\"name\":\"Sit & Shake\",\"icon\":\"sit\",\"description\":\"Work with your nurse on sitting.\"},{\"name\":\"Stretch & Point\",\"icon\":\"stretch\",\"description\":\"Work with your nurse on stretching.\"},{\"name\":\"Stand\",\"icon\":\"stand\",\"description\":\"Work with your nurse on standing.\"},{\"name\":\"Walk\",\"icon\":\"walk\",\"description\":\"Work with your nurse on walking.\"}],\"mobilityPlan\":{\"icon\":\"calendar\",\"items\":[{\"icon\":\"turnover\",\"description\":\"Your nurse or therapist will work with you to turn over in bed every 2 hours.\"},{\"icon\":\"bed\",\"description\":\"Build strength by doing lying exercises 3x a day.\"},{\"icon\":\"chair\",\"description\":\"Practice sitting up, with the head of your bed supporting you. If you're able, try sitting up for longer periods of time.\"}]}}";

    /**
     * Fills painGoal from fakedPainGoalString with no request; the listener is called before this
     * method returns.
     */
    public void getFakedPainGoal(final OrionResultListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(fakedPainGoalString);

            // getString gives the nested painGoal object back as JSON text, which the next lines
            // parse again into a fresh JSONObject.
            String fakedPainDataString = (jsonObject).getString("painGoal");
            // painGoal is replaced before the reparse runs, so a JSONException there leaves the
            // field holding a new goal that never received JSON, and the listener gets
            // OrionCallError.
            painGoal = new OrionInpatientPainGoal();
            painGoal.setJSONObject(new JSONObject(fakedPainDataString));
            listener.OrionCallSuccess();
        } catch (JSONException e) {
            listener.OrionCallError();
        }
    }

    /**
     * Parses fakedMobilityGoalString straight into mobilityGoal with no request; as in
     * getFakedPainGoal, the field is replaced before parsing and the listener runs before this
     * method returns.
     */
    public void getFakedMobilityGoal(final OrionResultListener listener) {
        try {
            mobilityGoal = new OrionInpatientMobilityGoal();
            mobilityGoal.setJSONObject(new JSONObject(fakedMobilityGoalString));
            listener.OrionCallSuccess();
        } catch (JSONException e) {
            listener.OrionCallError();
        }
    }
    //endregion

    //region fall Risk
    public void getFallRiskFromOrion(final OrionResultListener orionResultListener) {
        // Fetches fall risk; unlike the goal fetches, a missing fallRisk key is reported as
        // OrionCallError, although fallRisk has already been cleared to null.
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getFallRisk(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionApiResult) {
                fallRisk = null;
                if (orionApiResult.getConnectionError() == null) {
                    try {
                        JSONObject json = orionApiResult.getResponseObject().getOrionResponseJSONObject().getJSONObject("fallRisk");
                        if (json != null) {
                            fallRisk = new OrionInpatientFallRisk();
                            fallRisk.setJSONObject(json);
                        }
                        // Success is signalled inside the try, so a JSONException skips it and
                        // only the error callback runs.
                        orionResultListener.OrionCallSuccess();
                    } catch (JSONException e) {
                        orionResultListener.OrionCallError();
                    }
                } else {
                    orionResultListener.OrionCallError();
                }
            }
        });
    }
    //endregion

    public OrionInpatientCareTeam getCareTeamProviders() { return careTeamProviders; }
    /**
     * Getters return the cached fields as they are, null until a fetch stores a value; none of
     * them starts a request.
     */
    public OrionEDOrderedLabTestsList getEdOrderedTestsList() { return edOrderedTestsList; }
    public OrionInpatientFallRisk getFallRisk() { return fallRisk; }
    public OrionInpatientHealthMetrics getHealthMetricsData() { return inpatientHealthMetrics; }
    public OrionInpatientMobilityGoal getMobilityGoal() { return mobilityGoal; }
    public OrionInpatientDashboard getOrionDashboard() { return orionDashboard; }
    public OrionInpatientPainGoal getPainGoal() { return painGoal; }
    /**
     * Returns the live list, not a copy: saveWatchList changes it in place, while getHealthMetrics
     * may swap in a new list and leave an earlier reference out of date.
     */
    public ArrayList<String> getWatchedTests() { return watchedTests; }
}
