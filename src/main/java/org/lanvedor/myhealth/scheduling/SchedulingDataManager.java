/*
 * Keeps one app-wide cache of appointment scheduling data from the Orion API and runs the calls
 * that fill it. Each request method reads the current user's relationship id and starts an
 * asynchronous OrionApi call. Its completion handler parses the response into one cached field,
 * then reports the outcome through an OrionResultListener. Screens read the cached results
 * afterwards through the getters. Review and booking calls for single visits and for panel bundles
 * store a review object, and a real booking also triggers a visit-type cache clear. Flags track
 * ticket-decline attempts and panel-bundle mode, and the reset methods clear selected parts of
 * this state between flows.
 */
package org.lanvedor.myhealth.scheduling;

import java.util.ArrayList;
import java.util.Map;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTestList;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingSlots;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSlotGroup;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestionnaire;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestionnaireResponse;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlots;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSpecialties;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

public class SchedulingDataManager {

    /**
     * Shared instance returned by getInstance, so every caller sees the same cached fields below.
     */
    private static SchedulingDataManager mInstance;
    private OrionVisitSpecialties mVisitSpecialties;
    private OrionVisitSchedulingSlots mSlots;
    private OrionVisitSchedulingReview mVisitReviewData;
    private OrionPanelBundleSchedulingReview mPanelBundleReviewData;
    private OrionOrderedLabTestList mLabTestList;
    private OrionVisitQuestionnaire mQuestionnaire;
    private OrionPanelBundleSchedulingSlots mPanelSlots;
    /**
     * Becomes true only when a decline call completes without a connection error, and is cleared
     * only by resetTicketDeclineData.
     */
    boolean isTicketDeclined = false;
    /**
     * Set as soon as declineTicket is called, before any result arrives. With isTicketDeclined it
     * separates three states: not tried, tried but pending or failed, and declined.
     */
    boolean triedToDecline = false;
    /**
     * Set by confirmForPanelBundle and cleared by resetData or resetReviewData. It tells callers
     * whether the panel-bundle review field or the visit review field holds the current flow's
     * result.
     */
    private boolean isPanelBundleScheduling = false;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SchedulingDataManager getInstance() {
        if (mInstance == null)
            mInstance = new SchedulingDataManager();

        return mInstance;
    }

    /**
     * Gets the departments for the given patient
     *
     * @param listener
     */
    public void getVisitProvidersFromOrion(OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getVisitProviders(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                // A null connection error means the request itself succeeded; a parsing exception
                // inside is then reported as an unspecific error instead.
                if (result.getConnectionError() == null) {
                    try {
                        OrionVisitSpecialties data = result.getResponseObject().getResponse(new OrionVisitSpecialties());
                        // The cache is replaced only after a successful parse, so a failed call
                        // leaves the earlier specialties in place.
                        mVisitSpecialties = data;
                        listener.OrionCallSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.OrionCallUnspecificError();
                    }

                } else {
                    listener.OrionCallError(result.getConnectionError());
                }
            }
        });
    }

    /**
     * Gets the scheduling tickets for the given patient
     *
     * @param listener
     */
    public void getSchedulingTicketsFromOrion(OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getSchedulingTickets(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    try {
                        // Tickets are parsed into the same OrionVisitSpecialties model and written
                        // to the same field as getVisitProvidersFromOrion. Whichever of the two
                        // completes last decides what getVisitSpecialties returns.
                        OrionVisitSpecialties data = result.getResponseObject().getResponse(new OrionVisitSpecialties());
                        mVisitSpecialties = data;
                        listener.OrionCallSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.OrionCallUnspecificError();
                    }

                } else {
                    listener.OrionCallError(result.getConnectionError());
                }
            }
        });
    }

    /**
     * Calls the API for declining a ticket
     * @param reasonCode
     * @param requestIds the request ids of the ticket (one per bundle component)
     * @param listener
     */
    public void declineTicket(String reasonCode, ArrayList<String> requestIds, final OrionResultListener listener)
    {
        // Recorded before the request is sent, so it is true even while the call is pending or
        // after it fails.
        triedToDecline = true;
        OrionCompletionHandler completionHandler = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(result.getConnectionError() == null)
                {
                    // Nothing is parsed from a decline response; only this flag and the listener
                    // record success.
                    isTicketDeclined  = true;
                    listener.OrionCallSuccess();
                }
                else
                {
                    listener.OrionCallError(result.getConnectionError());
                }
            }
        };
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.declineSchedulingTicket(relationshipId, reasonCode, requestIds, completionHandler);
    }

    /**
     * Confirms the scheduling of the visit with orion
     *
     * @param reviewOnly true to review and hold the slot, false to book it
     * @param isMobile
     * @param reservationKey the key the review gave (null for the review itself)
     * @param comments
     * @param visitSlot
     * @param questionnaireAnswers
     * @param rescheduleCsn
     * @param ticketId
     * @param decisionTreeId
     * @param reasonForVisitLine
     * @param reasonForVisitValue
     * @param topicId
     * @param isSelfPay
     * @param listener
     */
    public void confirm(boolean reviewOnly, boolean isMobile, String reservationKey, String comments, OrionVisitSchedulingSlot visitSlot, Map<String, Map<String, String>> questionnaireAnswers, String rescheduleCsn,
                        String ticketId, String decisionTreeId, String reasonForVisitLine, String reasonForVisitValue, String topicId,
                        Boolean isSelfPay, final OrionResultListener listener) {
        // Captured once here and reused inside the handler for the cache clear, so both calls use
        // the same relationship id.
        String relationshipID = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionCompletionHandler handler = new OrionCompletionHandler() {

            public void onOrionCallCompleted(OrionAPIResult result) {
                final  ConnectionError connectionError = result.getConnectionError();
                if (connectionError == null) {
                    OrionVisitSchedulingReview reviewResponse = result.getResponseObject().getResponse(new OrionVisitSchedulingReview());
                    // Stored for review-only and booking calls alike, so getVisitReviewData holds
                    // whichever step's response arrived last.
                    mVisitReviewData = reviewResponse;

                    // The visit-type cache is cleared only for an actual booking. The clear is
                    // fire-and-forget: its result is ignored, and success is reported without
                    // waiting for it.
                    if (!reviewOnly) {
                        OrionApi.clearVisitTypeCache(relationshipID, new OrionCompletionHandler() {
                            @Override
                            public void onOrionCallCompleted(OrionAPIResult result) {

                            }
                        });
                    }

                    listener.OrionCallSuccess();

                } else {
                    // On failure any earlier review, for example from the review-only step, is
                    // kept but marked unsuccessful so readers see the failure. When there is none,
                    // nothing is stored.
                    if (mVisitReviewData != null) {
                        mVisitReviewData.setSuccessful(false);
                    }
                    listener.OrionCallError(connectionError);

                }
            }
        };

        // visitSlot must be non-null, since its scheduling visit type id is read when sending.
        OrionApi.scheduleAppointment(relationshipID, reviewOnly, isMobile, reservationKey, comments, visitSlot, questionnaireAnswers,
                rescheduleCsn, ticketId, decisionTreeId, reasonForVisitLine, reasonForVisitValue, topicId, isSelfPay, handler);
    }

    /**
     * Fetches the list of tests for orion
     *
     * @param listener
     */
    public void getLabTests(OrionResultListener listener) {
        String relationshipId = SHCMiscUtilities.getCurrentUserRelationshipId();
        OrionApi.getOrderedTestList(relationshipId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    try {
                        OrionOrderedLabTestList labTestList = result.getResponseObject().getResponse(new OrionOrderedLabTestList());
                        // Overwrites the cached list only when parsing succeeds; otherwise the
                        // previous list stays.
                        mLabTestList = labTestList;
                        listener.OrionCallSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.OrionCallUnspecificError();
                    }
                } else {
                    listener.OrionCallError(result.getConnectionError());
                }
            }
        });
    }

    /**
     * Calls Orion to confirm a panel bundle appointment
     *
     * @param schedulingIndex the panel's scheduling visit type id (a bundle's id)
     * @param reviewOnly
     * @param isMobile
     * @param comment
     * @param components
     * @param isBundle
     * @param isSelfPay
     * @param listener
     */
    public void confirmForPanelBundle(String schedulingIndex, boolean reviewOnly, boolean isMobile, String comment,
                                      ArrayList<OrionPanelBundleComponentData> components, boolean isBundle, Boolean isSelfPay,
                                      final OrionResultListener listener) {

        String relationshipID = SHCMiscUtilities.getCurrentUserRelationshipId();

        // Set before the request is sent, so it stays true even if the call fails, until resetData
        // or resetReviewData clears it.
        this.isPanelBundleScheduling = true;

        OrionCompletionHandler handler = new OrionCompletionHandler() {

            public void onOrionCallCompleted(OrionAPIResult result) {
                final ConnectionError connectionError = result.getConnectionError();
                if (connectionError == null) {
                    OrionPanelBundleSchedulingReview reviewResponse = result.getResponseObject().getResponse(new OrionPanelBundleSchedulingReview());
                    mPanelBundleReviewData = reviewResponse;

                    // As in confirm, only a real booking clears the visit-type cache, and the
                    // outcome of that clear is not awaited.
                    if (!reviewOnly) {
                        if (!reviewOnly) {
                            OrionApi.clearVisitTypeCache(relationshipID, new OrionCompletionHandler() {
                                @Override
                                public void onOrionCallCompleted(OrionAPIResult result) {

                                }
                            });
                        }
                    }

                    listener.OrionCallSuccess();
                } else {
                    // A failed call keeps the previous panel-bundle review but flags it
                    // unsuccessful.
                    if (mPanelBundleReviewData != null) {
                        mPanelBundleReviewData.setSuccessful(false);
                    }
                    listener.OrionCallError(connectionError);
                }
            }
        };

        OrionApi.schedulePanelBundleAppointment(relationshipID, schedulingIndex, reviewOnly, isMobile, comment, components, isBundle, isSelfPay, handler);
    }

    /**
     * Calls Orion to fetch the questionnaire and responses
     *
     * @param schedulingVisitTypeId
     * @param questionnaireId the questionnaire the answers belong to
     * @param answers
     * @param listener
     */
    public void getQuestionnaireData(String schedulingVisitTypeId, String questionnaireId, Map<String, String> answers, final OrionResultListener listener) {
        OrionCompletionHandler questionnaireHandler = new OrionCompletionHandler() {
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    try {
                        OrionVisitQuestionnaireResponse questionnaireResponse = result.getResponseObject().getResponse(new OrionVisitQuestionnaireResponse());
                        // Only the questionnaire nested in the response is cached; the answers
                        // sent with the request are not stored here.
                        mQuestionnaire = questionnaireResponse.getOrionVisitQuestionnaire();
                        listener.OrionCallSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.OrionCallUnspecificError();
                    }
                } else {

                    listener.OrionCallError(result.getConnectionError());
                }
            }
        };

        String relationshipID = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionApi.visitQuestionnaire(relationshipID, schedulingVisitTypeId, questionnaireId, answers, questionnaireHandler);
    }

    /**
     * gets the time slots for visit scheduling
     * @param visitTypeID
     * @param rescheduleCsn
     * @param useTeams
     * @param depts
     * @param startDate
     * @param endDate
     * @param decisionTreeId
     * @param ticketId
     * @param reasonForVisitLine
     * @param reasonForVisitValue
     * @param topicId
     * @param listener
     */
    public void getTimeslots(String visitTypeID, String rescheduleCsn, boolean useTeams, ArrayList<ProviderDepartmentMapping> depts, String startDate, String endDate, String decisionTreeId, String ticketId, String reasonForVisitLine, String reasonForVisitValue, String topicId, OrionResultListener listener) {
        String relationshipID = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionCompletionHandler handler = new OrionCompletionHandler() {

            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    OrionVisitSchedulingSlots visitSchedulingSlots = result.getResponseObject().getResponse(new OrionVisitSchedulingSlots());
                    // Replaces any previously fetched visit slots, including those of an earlier
                    // visit type or date range.
                    mSlots = visitSchedulingSlots;
                    listener.OrionCallSuccess();
                } else {
                    listener.OrionCallError(result.getConnectionError());
                }
            }
        };


        OrionApi.getVisitSchedulingSlots(relationshipID, visitTypeID, rescheduleCsn, useTeams, depts, startDate, endDate, decisionTreeId, ticketId, reasonForVisitLine, reasonForVisitValue, topicId, handler);
    }


    /* *********************************************************************************
     *                               Panel Bundle Scheduling
     * ************************************************************************************* */

    public void getTimeslotsForPanelBundleAppointment(String schedulingIndex, String startDate, String endDate, ArrayList<OrionPanelBundleComponentData> componentData, boolean isBundle, OrionResultListener listener) {
        String relationshipID = SHCMiscUtilities.getCurrentUserRelationshipId();

        OrionCompletionHandler handler = new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if (result.getConnectionError() == null) {
                    OrionPanelBundleSchedulingSlots orionPanelBundleSchedulingSlots = result.getResponseObject().getResponse(new OrionPanelBundleSchedulingSlots());
                    // Replaces the cached panel slots that getPanelSlotGroups and
                    // getSchedulingSlotsForPanelComponent read.
                    mPanelSlots = orionPanelBundleSchedulingSlots;
                    listener.OrionCallSuccess();
                } else {
                    listener.OrionCallError(result.getConnectionError());
                }
            }
        };
        OrionApi.getPanelAppointmentSchedulingSlots(relationshipID, schedulingIndex, startDate, endDate, componentData, isBundle, handler);
    }

    /**
     * Returns null until a panel-bundle slot fetch has succeeded.
     */
    public OrionPanelBundleSlotGroup[] getPanelSlotGroups() {
        if (mPanelSlots != null) {
            return mPanelSlots.getPanelGroups();
        }
        return null;
    }

    /**
     * Builds one column across the slot groups by taking slot number index from each group. For
     * example, 3 groups with 2 slots each and index 1 give 3 slots, each the second of its group.
     * It expects panel slots to have been fetched, and index must be within every group's slot
     * array. It returns an empty list when there are no groups.
     */
    public ArrayList<OrionVisitSchedulingSlot> getSchedulingSlotsForPanelComponent(int index) {
        ArrayList<OrionVisitSchedulingSlot> slots = new ArrayList<>();
        OrionPanelBundleSlotGroup[] slotGroups = mPanelSlots.getPanelGroups();
        if (slotGroups != null) {
            for (OrionPanelBundleSlotGroup orionPanelBundleSlotGroup : slotGroups) {
                slots.add(orionPanelBundleSlotGroup.getGroupSlots()[index]);
            }
        }
        return slots;
    }

    /**
     * Clears a previously fetched questionnaire
     */
    public void clearQuestionnaire()
    {
        // Dropping the questionnaire makes getQuestionnaire return null until getQuestionnaireData
        // succeeds again.
        if(mQuestionnaire != null)
        {
            mQuestionnaire = null;
        }
    }

    public OrionOrderedLabTestList getLabTestList() {
        return mLabTestList;
    }

    public OrionPanelBundleSchedulingReview getPanelBundleReviewData() {
        return mPanelBundleReviewData;
    }

    public OrionPanelBundleSchedulingSlots getPanelSlots() {
        return mPanelSlots;
    }

    public OrionVisitQuestionnaire getQuestionnaire() {
        return mQuestionnaire;
    }

    public OrionVisitSchedulingSlots getSlots() {
        return mSlots;
    }

    public OrionVisitSchedulingReview getVisitReviewData() {
        return mVisitReviewData;
    }

    public OrionVisitSpecialties getVisitSpecialties() {
        return mVisitSpecialties;
    }

    public boolean isPanelBundleScheduling() {
        return isPanelBundleScheduling;
    }

    public boolean isTicketDeclined() {
        return isTicketDeclined;
    }

    public boolean isTriedToDecline()
    {
        return triedToDecline;
    }
    /**
     * Clears specialties, both review results and the panel-bundle flag. Visit slots, panel slots,
     * lab tests, the questionnaire and the decline flags are kept.
     */
    public void resetData() {
        mVisitSpecialties = null;
        mVisitReviewData = null;
        mPanelBundleReviewData = null;
        isPanelBundleScheduling = false;
    }

    /**
     * Same as resetData except that the cached specialties are kept, for starting a new review
     * within the same provider selection.
     */
    public void resetReviewData() {
        mVisitReviewData = null;
        mPanelBundleReviewData = null;
        isPanelBundleScheduling = false;
    }

    /**
     * Clears the decline flags before users try to decline a ticket
     */
    public void resetTicketDeclineData()
    {
        // Both flags return to the not-tried state, so a later isTicketDeclined check reflects
        // only the next attempt.
        triedToDecline = false;
        isTicketDeclined = false;
    }
    /**
     * Lets callers replace the cached specialties directly without a network call.
     */
    public void setVisitSpecialties(OrionVisitSpecialties mVisitSpecialties) {
        this.mVisitSpecialties = mVisitSpecialties;
    }

    /**
     * Receives the outcome of each request method. OrionCallUnspecificError is used only by the
     * methods that catch parse exceptions: providers, tickets, lab tests and questionnaire.
     */
    public interface OrionResultListener {
        void OrionCallSuccess();

        void OrionCallUnspecificError();

        void OrionCallError(ConnectionError connectionError);
    }
}
