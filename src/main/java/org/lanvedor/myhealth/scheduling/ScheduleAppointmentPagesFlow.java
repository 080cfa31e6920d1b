/*
 * Runs the appointment-scheduling wizard. It keeps an ordered list of page ids (mPageIds) and a
 * map from id to page (mWorkflowPages), and tryToAdvancePage reads what the user chose on the page
 * being left and calls a setup helper that configures the next page, often after a server request,
 * and shows it through setNextPage. The constructors build one of three base sequences: direct
 * booking (type, provider, time slots, review), rescheduling (time slots, review) or invitation
 * tickets (tickets, time slots, review). Questionnaire, decision-tree, insurance, labs, panel or
 * bundle and decline pages are inserted or removed at run time relative to the current index.
 * Shared fields such as mCurrentAppointmentType, mSelectedTicket, mCurrentSchedulingIndex and
 * mIsSelfPay carry choices from page to page, and completeFlow sends the final confirm or decline
 * request.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.lanvedor.myhealth.echeckin.pages.ECheckinInsurancePage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.questionnaires.SHQuestionnaire;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.SetupLayoutListener;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.ConnectionError;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.api.OrionErrorCodes;
import org.taltara.myhealth.orionapi.model.OrionAppointmentProvider;
import org.taltara.myhealth.orionapi.model.OrionProviderDepartment;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionDecisionTreeFinalVisitType;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionDecisionTreeResponse;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentData;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleComponentReviewInfo;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionPanelBundleSchedulingReview;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionTicketDeclineReasonCode;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitAppointmentType;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitQuestionnaire;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionVisitSchedulingSlot;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverages;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.scheduling.ProviderDepartmentMapping;

/**
 * Relies on the inherited page map, id list, current page and context. The order of mPageIds is
 * the order in which pages are shown, so adding an id at getCurrentPageIndex() + n places that
 * page n steps after the one now on screen. Each insertion here puts the id in both mPageIds and
 * mWorkflowPages, and each removal takes it out of both.
 */
public class ScheduleAppointmentPagesFlow extends WorkflowPagesFlow {

    private static final String TAG = ScheduleAppointmentPagesFlow.class.getName();
    /**
     * Page types that the flow's pages are compared against through equalsPageType. Several calls
     * also pass a constant's toString() to the String overload of removeWorkflowPages, so renaming
     * a constant changes the value those calls pass.
     */
    public enum ScheduleAppointmentStep {
        AppointmentType,
        Questionnaire,
        Provider,
        TimeSlots,
        Review,
        Labs,
        SchedulingTickets,
        DeclineTicket,
        DTSQuestionnaire,
        DTInstructions,
        PanelDescription,
        PanelTimeslotsOptions,
        PanelTimeslotCards
    }

    /**
     * The three health-reminder values below come from the first constructor and are passed to the
     * time slots page and to every confirm request. The ticket constructor sets them to empty
     * strings.
     */
    private String mReasonForVisitLine;
    private String mReasonForVisitValue;
    private String mTopicId;
    private String mCurrentAppointmentDisplayName;
    private boolean mIsHealthReminderScheduling;
    /**
     * Copied from the chosen specialty or ticket. When it is true, an insurance page is inserted
     * after the current page, and the next scheduling step waits until updateInsurance has
     * uploaded the edited coverage.
     */
    private boolean mUpdateInsurance;

    /**
     * The host context, cast in each constructor, which throws if the context does not implement
     * the interface. All spinner, error-dialog, home-up and completion signals go through it.
     */
    FlowEventsListener  mListener;

    /**
     * Set only when the user leaves the appointment type page, so it stays null in the ticket and
     * rescheduling flows. For this reason many branches test isTicketSchedulingFlow or
     * mApptCsnForRescheduling before they dereference it.
     */
    OrionVisitAppointmentType       mCurrentAppointmentType         = null;
    OrionVisitQuestionnaire         mCurrentQuestionnaire           = null;
    /**
     * Taken from the time slots page as the user advances to review. Both the review confirm and
     * the final confirm send it.
     */
    OrionVisitSchedulingSlot        mSelectedTimeSlot;
    /**
     * Visit type id sent with time slot and questionnaire requests. It is taken from the type page
     * or the ticket, and later replaced when a questionnaire response or a decision-tree final
     * visit type carries a different id.
     */
    String                          mCurrentSchedulingIndex         = null;
    /**
     * Set to true by each constructor. It is reset to false for rescheduling and ticket selection,
     * and on a provider page it is replaced by that page's shouldUseTeams answer.
     */
    boolean                         mUseTeams;
    /**
     * Non-null only when the first constructor received a rescheduling id. Its non-null value
     * selects the rescheduling path in startFlow, tryToAdvancePage, setupTimeslotsPage and the
     * confirm requests.
     */
    String                          mApptCsnForRescheduling;
    /**
     * The questionnaire model shown on the current questionnaire page. Its non-null value makes
     * setupQuestionnairePage ask the server for follow-up questions instead of building the first
     * questionnaire.
     */
    SHQuestionnaire                 mCurrentSHQuestionnaire         = null;
    /**
     * Stays empty unless a labs page was completed. It is reset to empty whenever a new
     * appointment type is chosen.
     */
    String                          mLabsSelected                   = "";
    ArrayList<OrionAppointmentSchedulingTicket>   schedulingTickets           = new ArrayList<>();
    /**
     * True only when the ticket constructor was used. Many branches read mSelectedTicket when this
     * is true and mCurrentAppointmentType when it is false.
     */
    boolean                         isTicketSchedulingFlow          = false;
    /**
     * Empty in the direct flow. The TimeSlots-to-Review branch treats an empty id as direct
     * booking when it decides whether to offer the labs page.
     */
    String                          mTicketId                       = "";
    /**
     * Set from the tickets page's decline button. When it is true, completeFlow sends a decline
     * request instead of a booking request.
     */
    boolean                         mProceedToTicketDecline         = false;
    OrionAppointmentSchedulingTicket mSelectedTicket;
    /**
     * Null means no insurance page has been answered for the current choice. It is reset to null
     * whenever a type or a ticket is chosen, and the panel review step defaults it to false before
     * confirming.
     */
    private Boolean                 mIsSelfPay                      = null;
    /**
     * Index into the selected ticket's multi-appointment data for the bundle component whose
     * decision tree is being answered. setupDecisionTreeQuestionnairePage reads order and request
     * ids from this component, and updateBundleComponentAfterDTS writes the tree result back into
     * it.
     */
    private int                     mCurrentBundleComponentIndexForDT = 0;

    /**
     * Builds the direct or rescheduling page sequence, depending on whether apptCsnForRescheduling
     * is empty. The pages are created here but none is shown until startFlow runs.
     */
    public ScheduleAppointmentPagesFlow(Context context, String apptCsnForRescheduling,
                                        String  reasonForVisitLine, String reasonForVisitValue,
                                        String  topicId) {
        super(context, "Schedule Appointment");
        mUseTeams = true;
        mReasonForVisitLine = reasonForVisitLine;
        mReasonForVisitValue = reasonForVisitValue;
        mTopicId = topicId;
        // Health-reminder scheduling requires all three reminder arguments to be non-null; if any
        // one is null, the flow behaves as ordinary direct booking.
        mIsHealthReminderScheduling = (mReasonForVisitLine != null && mReasonForVisitValue != null && mTopicId != null);

        if (TextUtils.isEmpty(apptCsnForRescheduling)) {
            // Create the appointment type workflow page
            final String appointmentTypePageId = UUID.randomUUID().toString();
            AppointmentTypeWorkflowPage appointmentTypePage = new AppointmentTypeWorkflowPage(context, appointmentTypePageId);
            mWorkflowPages.put(appointmentTypePageId, appointmentTypePage);
            mPageIds.add(appointmentTypePageId);

            // Create a page for provider selection
            final String providerPageId = UUID.randomUUID().toString();
            AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(context, providerPageId);
            mWorkflowPages.put(providerPageId, providerPage);
            mPageIds.add(providerPageId);

            // Create the timeslots page
            final String timeslotsPageId = UUID.randomUUID().toString();
            final TimeSlotsWorkflowPage timeSlotsPage = new TimeSlotsWorkflowPage(context, timeslotsPageId);
            // The time slots page calls this when its own layout loading finishes. On success it
            // becomes the current page; on failure the error dialog passes false as its third
            // argument, as showError does, so the user stays in the flow.
            timeSlotsPage.setSetupLayoutListener(new SetupLayoutListener() {
                @Override
                public void onLayoutComplete(ValidationResult result) {
                    if (result.mPassed) {
                        setNextPage(timeSlotsPage);
                    } else {
                        mListener.showErrorMessage(mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                                result.mErrorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });

            // If it's H.M. scheduling, set some additional data into this page
            if (mIsHealthReminderScheduling) {
                // Only the health-reminder path passes the reminder line, value and topic to the
                // time slots page.
                timeSlotsPage.setExtraDataForHM(reasonForVisitLine, reasonForVisitValue, topicId);
            }

            mWorkflowPages.put(timeslotsPageId, timeSlotsPage);
            mPageIds.add(timeslotsPageId);

            // Create the review page
            final String reviewPageId = UUID.randomUUID().toString();
            AppointmentReviewWorkflowPage reviewPage = new AppointmentReviewWorkflowPage(context, reviewPageId);
            mWorkflowPages.put(reviewPageId, reviewPage);
            mPageIds.add(reviewPageId);
        } else {
            // The caller's id is stored with the fixed prefix shown. The prefixed value is what
            // the time slots setup and the confirm requests receive.
            mApptCsnForRescheduling = "M^" + apptCsnForRescheduling;

            // Create the timeslots page
            final String timeslotsPageId = UUID.randomUUID().toString();
            final TimeSlotsWorkflowPage timeSlotsPage = new TimeSlotsWorkflowPage(context, timeslotsPageId);
            timeSlotsPage.setSetupLayoutListener(new SetupLayoutListener() {
                @Override
                public void onLayoutComplete(ValidationResult result) {
                    if (result.mPassed) {
                        setNextPage(timeSlotsPage);
                    } else {
                        // Rescheduling passes true here, the same value showErrorAndExit uses,
                        // where the direct path passes false.
                        mListener.showErrorMessage(mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                                result.mErrorMessage, true, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            });
            mWorkflowPages.put(timeslotsPageId, timeSlotsPage);
            mPageIds.add(timeslotsPageId);

            // Create the review page
            final String reviewPageId = UUID.randomUUID().toString();
            AppointmentReviewWorkflowPage reviewPage = new AppointmentReviewWorkflowPage(context, reviewPageId);
            mWorkflowPages.put(reviewPageId, reviewPage);
            mPageIds.add(reviewPageId);
        }

        // Check that the activity that started this workflow can listen to this workflow's events
        if (context instanceof FlowEventsListener) {
            mListener = (FlowEventsListener) context;
        } else {
            // Thrown after the pages are built, so a host without the listener interface fails at
            // construction instead of at the first callback.
            throw new RuntimeException(context.toString() + " must implement SchedulingFlowResultListener");
        }
    }

    /**
     * Builds the invitation flow from the given tickets. The reminder strings are set to empty
     * rather than null, which keeps mIsHealthReminderScheduling false, and isTicketSchedulingFlow
     * makes startFlow skip the provider fetch.
     */
    public ScheduleAppointmentPagesFlow(Context context, ArrayList<OrionAppointmentSchedulingTicket> tickets) {
        super(context, "Invitations");
        mUseTeams = true;
        mReasonForVisitLine = "";
        mReasonForVisitValue = "";
        mTopicId = "";
        // The tickets go into this flow's own list, which setupTicketsPage later hands to the
        // tickets page.
        schedulingTickets.addAll(tickets);
        isTicketSchedulingFlow = true;

        // Create the tickets workflow page
        final String ticketsPageId = UUID.randomUUID().toString();
        TicketsWorkflowPage ticketsPage = new TicketsWorkflowPage(context, ticketsPageId);
        mWorkflowPages.put(ticketsPageId, ticketsPage);
        mPageIds.add(ticketsPageId);

        // Create the timeslots page
        final String timeslotsPageId = UUID.randomUUID().toString();
        final TimeSlotsWorkflowPage timeSlotsPage = new TimeSlotsWorkflowPage(context, timeslotsPageId);
        timeSlotsPage.setSetupLayoutListener(new SetupLayoutListener() {
            @Override
            public void onLayoutComplete(ValidationResult result) {
                if (result.mPassed) {
                    setNextPage(timeSlotsPage);
                } else {
                    // In the ticket flow, a failed time slots load also disables home-up
                    // navigation before the error dialog is shown.
                    mListener.handleHomeUpEnabled(false);
                    mListener.showErrorMessage(mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                            result.mErrorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
                }
            }
        });
        mWorkflowPages.put(timeslotsPageId, timeSlotsPage);
        mPageIds.add(timeslotsPageId);

        // Create the review page
        final String reviewPageId = UUID.randomUUID().toString();
        AppointmentReviewWorkflowPage reviewPage = new AppointmentReviewWorkflowPage(context, reviewPageId);
        mWorkflowPages.put(reviewPageId, reviewPage);
        mPageIds.add(reviewPageId);

        // Check that the activity that started this workflow can listen to this workflow's events
        if (context instanceof FlowEventsListener) {
            mListener = (FlowEventsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SchedulingFlowResultListener");
        }
    }

    /**
     * Returns true when the back press was consumed. On decision-tree pages, and on a panel
     * description page reached through a decision tree, back asks whether to cancel the whole
     * workflow instead of stepping back one page. On a decline page it cancels at once. Any other
     * page returns false so the caller can apply its default back handling.
     */
    @Override
    public boolean onBackPressed() {
        boolean isHandled = false;
        // Each PanelDescription check tests isTicketSchedulingFlow before it dereferences
        // mSelectedTicket or mCurrentAppointmentType, because the other field is null in that
        // flow.
        if(mCurrentPage.equalsPageType(ScheduleAppointmentStep.DTSQuestionnaire) ||
                mCurrentPage.equalsPageType(ScheduleAppointmentStep.DTInstructions) ||
                (mCurrentPage.equalsPageType(ScheduleAppointmentStep.PanelDescription) && isTicketSchedulingFlow &&
                        mSelectedTicket.isDecisionTreeScheduling()) ||
                (mCurrentPage.equalsPageType(ScheduleAppointmentStep.PanelDescription) && !isTicketSchedulingFlow &&
                        mCurrentAppointmentType.isDecisionTreeScheduling())) {
            ((WorkflowActivity) mContext).displayContinueFlowDialog(mContext.getString(R.string.scheduling_dialog_title),
                    mContext.getString(R.string.scheduling_dts_cancel_msg),
                    mContext.getString(R.string.scheduling_dts_cancel_confirmation), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((WorkflowActivity) mContext).cancelWorkflow();
                        }
                    }, null);
            isHandled = true;
        } else if(mCurrentPage.equalsPageType(ScheduleAppointmentStep.DeclineTicket)) {
            ((WorkflowActivity) mContext).cancelWorkflow();
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Handles only the cancel menu item, and only while a decision-tree questionnaire page is
     * showing. In that case it asks for confirmation before cancelling. All other items and pages
     * return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        if (item.getItemId() == R.id.schedule_cancel) {
            if(mCurrentPage.equalsPageType(ScheduleAppointmentStep.DTSQuestionnaire)) {
                ((WorkflowActivity) mContext).displayContinueFlowDialog(mContext.getString(R.string.scheduling_dialog_title),
                        mContext.getString(R.string.scheduling_dts_cancel_msg),
                        mContext.getString(R.string.scheduling_dts_cancel_confirmation), true,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((WorkflowActivity) mContext).cancelWorkflow();
                            }
                        }, null);
                isHandled = true;
            }
        }
        return isHandled;
    }

    /**
     * Loads the visit specialties into SchedulingDataManager, then advances. The appointment type
     * branch of tryToAdvancePage reads these specialties, so they must be loaded before the first
     * advance of a direct flow.
     */
    public void getVisitProviders() {
        SchedulingDataManager.getInstance().getVisitProvidersFromOrion(new SchedulingDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                mListener.hideSpinner();
                // An empty specialty array ends the flow with the no-appointments message instead
                // of showing an empty type list.
                if (SchedulingDataManager.getInstance().getVisitSpecialties().getVisitSpecialty().length == 0) {// there's no data available
                    showErrorAndExit(mContext.getResources().getString(R.string.no_appt_for_scheduling_error));
                } else {
                    advancePage();
                }
            }

            @Override
            public void OrionCallError(ConnectionError connectionError) {
                mListener.hideSpinner();
                showOrionCallError(connectionError);
            }

            @Override
            public void OrionCallUnspecificError() {
                mListener.hideSpinner();
                showOrionCallUnspecificError();
            }
        });
    }

    /**
     * API errors keep the user where they are; any other connection failure ends the flow.
     * OrionRestErrorCodeDirectScheduling_TIMESLOT_NOT_AVAIL gets the slot-taken message and every
     * other API code gets the generic retrieval message.
     */
    private void showOrionCallError(ConnectionError connectionError) {
        // Called by the specialty load, the labs load and the questionnaire request. Only non-API
        // connection failures close the flow.
        if (connectionError.isApiError()) {
            if (connectionError.getErrorCode() == OrionErrorCodes.OrionRestErrorCodeDirectScheduling_TIMESLOT_NOT_AVAIL) {
                showError(mContext.getResources().getString(R.string.slotreview_slottaken));
            } else {
                showError(mContext.getResources().getString(R.string.retrieve_scheduling_info_api_error));
            }
        } else {
            showErrorAndExit(mContext.getResources().getString(R.string.server_communication_error));
        }
    }

    /**
     * Shows an error message
     * @param message The message body
     */
    private void showErrorAsInfo(String message) {
        // Uses the contact title and an info dialog instead of the sorry title. Setup passes
        // false, so the user stays on the page; it is used when the server refuses a questionnaire
        // and supplies its own message.
        if (mListener != null) {
            mListener.showErrorMessage(mContext.getString(R.string.error_dialog_contact), message, false,
                    SHCMessageDialog.DialogType.InfoDialog);
        }
    }

    /**
     * Same split as showOrionCallError, used for confirm calls.
     * OrionRestErrorCodeDirectScheduling_DUPLICATE_APPT gets the duplicate visit message,
     * OrionRestErrorCodeDirectScheduling_TIMESLOT_NOT_AVAIL the slot-taken message, and any other
     * API code the generic slot review message.
     */
    private void showOrionCallErrorForConfirm(ConnectionError connectionError) {
        // Called by the review confirm and by both final confirms, so a taken slot or a duplicate
        // visit is reported without closing the flow.
        if (connectionError.isApiError()) {
            final int errorCode = connectionError.getErrorCode();
            if (errorCode == OrionErrorCodes.OrionRestErrorCodeDirectScheduling_DUPLICATE_APPT) {
                showError(mContext.getResources().getString(R.string.slotreview_duplicatevisit));
            } else if (errorCode == OrionErrorCodes.OrionRestErrorCodeDirectScheduling_TIMESLOT_NOT_AVAIL) {
                showError(mContext.getResources().getString(R.string.slotreview_slottaken));
            } else {
                showError(mContext.getResources().getString(R.string.slotreview_generic_error));
            }
        } else {
            showErrorAndExit(mContext.getResources().getString(R.string.server_communication_error));
        }
    }

    /**
     * Ends the flow with the generic message. Used by the unspecific-error callbacks of the
     * provider, questionnaire and review requests.
     */
    public void showOrionCallUnspecificError() {
        showErrorAndExit(mContext.getResources().getString(R.string.something_went_wrong));
    }

    /**
     * A function that starts the scheduling flow where it first retrieves the appointment types
     * from Orion before advancing to other pages
     */
    @Override
    public void startFlow() {
        // A non-null current page means the flow has already started. Returning here keeps a
        // second call from resetting the page.
        if(mCurrentPage != null) {
            // the flow has already been started
            return;
        }

        // Rescheduling, ticket and health-reminder flows advance without fetching specialties.
        // Only a plain direct booking shows the spinner and loads the specialties first.
        if (mApptCsnForRescheduling != null || isTicketSchedulingFlow || mIsHealthReminderScheduling) {
            advancePage();
        } else {
            mListener.showSpinner();
            getVisitProviders();
        }
    }

    /**
     * Shows an error message
     * @param message The message body
     */
    private void showError(String message) {
        // Passes false as the third argument, so the dialog leaves the user on the current page.
        if (mListener != null) {
            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                    message, false, SHCMessageDialog.DialogType.ErrorDialog);
        }
    }

    /**
     * Same dialog as showError, but passes true as the third argument. The comments here call this
     * the exit variant.
     */
    private void showErrorAndExit(String message) {
        if (mListener != null) {
            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                    message, true, SHCMessageDialog.DialogType.ErrorDialog);
        }
    }

    private void showErrorAndReverse(String message) {
        if (mListener != null) {
            mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                    message, SHCMessageDialog.DialogType.ErrorDialog,
                    new SHCMessageDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (getCurrentPageIndex() > 0) {
                                reversePage();
                            }
                        }
                    });
        }
    }

    /**
     * Overridden method from WorkflowPagesFlow class to handle the logic of advancing pages once
     * the user is on a specific "current" page.
     * @param currentPage The page to advance from
     * @param nextPage The page to advance to
     */
    @Override
    protected void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage nextPage) {
        // A null current page means this is the first advance; the first page's type decides which
        // setup runs. Any other first page type falls through without showing anything.
        if (currentPage == null) {
            if (nextPage.equalsPageType(ScheduleAppointmentStep.AppointmentType)) {
                AppointmentTypeWorkflowPage appointmentTypePage = (AppointmentTypeWorkflowPage) nextPage;
                appointmentTypePage.setupLayout(SchedulingDataManager.getInstance().getVisitSpecialties());
                setNextPage(nextPage);
            } else if (nextPage.equalsPageType(ScheduleAppointmentStep.TimeSlots) && mApptCsnForRescheduling != null) {
                // Rescheduling opens on time slots with teams off, empty mappings and providers,
                // and no decision tree.
                mUseTeams = false;
                setupTimeslotsPage(nextPage, new ArrayList<ProviderDepartmentMapping>(),
                        new ArrayList<OrionAppointmentProvider>(), false, false, false, null,
                        false);
            } else if (nextPage.equalsPageType(ScheduleAppointmentStep.SchedulingTickets)) {
                // A ticket has no display name from a decision tree yet, so any name from an
                // earlier run is cleared.
                mCurrentAppointmentDisplayName = "";
                setupTicketsPage(nextPage);
            }
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.SchedulingTickets)) {
            // Leaving the tickets page. The selected ticket and the decline flag are read before
            // anything else, because every later branch depends on them.
            mUseTeams = false;
            TicketsWorkflowPage ticketsPage = (TicketsWorkflowPage) currentPage;
            mSelectedTicket = ticketsPage.getSelectedTicket();
            mProceedToTicketDecline = ticketsPage.isTicketDeclineClicked();
            if(!mProceedToTicketDecline) {
                // The ticket's visit type becomes the scheduling index, and its id marks every
                // later request as ticket scheduling.
                mCurrentSchedulingIndex = mSelectedTicket.getVisitTypeId();
                mTicketId = mSelectedTicket.getTicketId();
                mUpdateInsurance = mSelectedTicket.getUpdateInsurance();
                // Clears any self-pay answer from an earlier ticket, so the insurance page has to
                // supply it again.
                mIsSelfPay = null;

                // reset panel mode when single appointment
                if(mSelectedTicket.isPanelAppointment() && mSelectedTicket.isBundleAppointment()) {
                    // do nothing
                } else {
                    // Only a ticket that is both panel and bundle keeps the panel pages. For any
                    // other ticket, panel pages left by an earlier choice are removed and a fresh
                    // time slots page is put right after the tickets page. Provider pages are
                    // removed along with them.
                    if(isPageTypeInWorkflowPages(ScheduleAppointmentStep.PanelDescription.toString() )){
                        removeWorkflowPages(ScheduleAppointmentStep.PanelDescription.toString());
                        removeWorkflowPages(ScheduleAppointmentStep.PanelTimeslotsOptions.toString());
                        if(isPageTypeInWorkflowPages(ScheduleAppointmentStep.Provider.toString())) {
                            removeWorkflowPages(ScheduleAppointmentStep.Provider.toString());
                        }
                        final String timeslotsPageId = UUID.randomUUID().toString();
                        final TimeSlotsWorkflowPage timeSlotsPage = new TimeSlotsWorkflowPage(mContext, timeslotsPageId);

                        timeSlotsPage.setSetupLayoutListener(new SetupLayoutListener() {
                            @Override
                            public void onLayoutComplete(ValidationResult result) {
                                if (result.mPassed) {
                                    setNextPage(timeSlotsPage);
                                } else {
                                    mListener.handleHomeUpEnabled(false);
                                    mListener.showErrorMessage(mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                                            result.mErrorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
                                }
                            }
                        });

                        mWorkflowPages.put(timeslotsPageId, timeSlotsPage);
                        // Inserted at the current index + 1 so that it directly follows the
                        // tickets page that is still current.
                        mPageIds.add(getCurrentPageIndex() + 1, timeslotsPageId);
                    }
                }

                // With insurance required, the insurance page is inserted next and loaded.
                // nextStepAfterSelectedTicket then runs from updateInsurance after the coverage
                // upload succeeds, instead of running here.
                if(mUpdateInsurance) {
                    Log.d(TAG, "***********  tryToAdvancePage():  loading Insurance Page");
                    // Create a page for collecting insurance information if we have to
                    final String insurancePageId = UUID.randomUUID().toString();
                    ECheckinInsurancePage insurancePage = new ECheckinInsurancePage(mContext, insurancePageId,
                            ECheckinInsurancePage.InsuranceMode.APPOINTMENT_SCHEDULING_MODE);
                    insurancePage.setDynamicType(true);
                    mWorkflowPages.put(insurancePageId, insurancePage);
                    int currentPageIndex = getCurrentPageIndex();
                    mPageIds.add(currentPageIndex + 1, insurancePageId);

                    setupInsurancePage(insurancePage);
                } else {
                    nextStepAfterSelectedTicket(ticketsPage, nextPage);
                }

            } else {
                // Declining replaces the booking pages with a decline page. Back navigation is
                // then disabled and the titles are refreshed for the new sequence.
                processDeclineSelectedTicket();
                ((WorkflowActivity) mContext).setAllowedToGoBack(false);
                ((WorkflowActivity) mContext).updateNavigationAndBottomButtonTitles();
            }
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.PanelDescription) && nextPage.equalsPageType(ScheduleAppointmentStep.Provider) ) {
            // Advancing from the panel description to a provider page. When the panel came from a
            // decision tree, back is re-enabled here because setupDecisionTreeQuestionnairePage
            // disabled it.
            Log.d(TAG, "***********  tryToAdvancePage(): loading page after PanelDescription Page");
            if((isTicketSchedulingFlow && mSelectedTicket.isDecisionTreeScheduling()) ||
                    (!isTicketSchedulingFlow && mCurrentAppointmentType.isDecisionTreeScheduling())) {
                ((WorkflowActivity) mContext).setAllowedToGoBack(true);
            }
            setNextPage(nextPage);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.Provider) && nextPage.equalsPageType(ScheduleAppointmentStep.PanelDescription) ) {
            // Moving from a provider page back to the panel description. In the decision-tree case
            // back is disabled again, matching the state the description page had before.
            if((isTicketSchedulingFlow && mSelectedTicket.isDecisionTreeScheduling()) ||
                    (!isTicketSchedulingFlow && mCurrentAppointmentType.isDecisionTreeScheduling())) {
                ((WorkflowActivity) mContext).setAllowedToGoBack(false);
            }
            setNextPage(nextPage);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.Provider) && nextPage.equalsPageType(ScheduleAppointmentStep.Provider) ) {
            // Multi-location panels have one provider page per component. Before the next one is
            // shown, this page's department mappings and providers are stored on the component it
            // belongs to.
            Log.d(TAG, "***********  tryToAdvancePage(): loading next Provider Page for panel scheduling");
            AppointmentProviderWorkflowPage providerPage = (AppointmentProviderWorkflowPage) currentPage;
            ArrayList<ProviderDepartmentMapping> mappings = providerPage.getProviderDepartmentMappings();
            ArrayList<OrionAppointmentProvider> providers = providerPage.getProvidersForSelectedDepartments();
            // set props of components
            OrionPanelBundleComponentData componentData = providerPage.getCurrentPanelAppointmentData();
            componentData.setOriginalSelectedMappings(mappings);
            componentData.setProvidersForOriginalSelectedDepartments(providers);

            setNextPage(nextPage);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.AppointmentType)) {
            // Leaving the appointment type page. The chosen type, its scheduling index and the
            // insurance flag are captured, and the self-pay and labs answers from an earlier
            // choice are cleared.
            mCurrentAppointmentDisplayName = "";
            AppointmentTypeWorkflowPage appointmentTypePage = (AppointmentTypeWorkflowPage) currentPage;
            mCurrentAppointmentType = appointmentTypePage.getCurrentAppointmentType();
            mCurrentSchedulingIndex = appointmentTypePage.getCurrentSchedulingIndex();
            mUpdateInsurance = appointmentTypePage.getSelectedSpecialty().getUpdateInsurance();
            mIsSelfPay = null;
            mLabsSelected = "";
            // restore the single appointment pages when a non-panel type is selected
            if(mCurrentAppointmentType.isPanelAppointment()) {
                // do nothing
            } else {
                // A non-panel type needs the single-appointment pages back. If panel pages exist,
                // they and all provider pages are removed, then a new provider page goes at
                // current + 1 and a new time slots page at current + 2, right after the type page.
                if(isPageTypeInWorkflowPages(ScheduleAppointmentStep.PanelDescription.toString() )){
                    removeWorkflowPages(ScheduleAppointmentStep.PanelDescription.toString());
                    removeWorkflowPages(ScheduleAppointmentStep.PanelTimeslotsOptions.toString());
                    if(isPageTypeInWorkflowPages(ScheduleAppointmentStep.Provider.toString())) {
                        removeWorkflowPages(ScheduleAppointmentStep.Provider.toString());
                    }
                    final String providerPageId = UUID.randomUUID().toString();
                    AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(mContext, providerPageId);
                    mWorkflowPages.put(providerPageId, providerPage);
                    mPageIds.add(getCurrentPageIndex() + 1, providerPageId);

                    final String timeslotsPageId = UUID.randomUUID().toString();
                    final TimeSlotsWorkflowPage timeSlotsPage = new TimeSlotsWorkflowPage(mContext, timeslotsPageId);
                    timeSlotsPage.setSetupLayoutListener(new SetupLayoutListener() {
                        @Override
                        public void onLayoutComplete(ValidationResult result) {
                            if (result.mPassed) {
                                setNextPage(timeSlotsPage);
                            } else {
                                mListener.showErrorMessage(mContext.getResources().getString(R.string.dialog_title_we_are_sorry),
                                        result.mErrorMessage, false, SHCMessageDialog.DialogType.ErrorDialog);
                            }
                        }
                    });

                    mWorkflowPages.put(timeslotsPageId, timeSlotsPage);
                    mPageIds.add(getCurrentPageIndex() + 2, timeslotsPageId);
                }

            }

            // Same insurance handling as the ticket branch. nextStepAfterAppointmentType is
            // deferred to updateInsurance's success callback.
            if(mUpdateInsurance) {
                Log.d(TAG, "***********  tryToAdvancePage():  loading Insurance Page");
                // Create a page for collecting insurance information if we have to
                final String insurancePageId = UUID.randomUUID().toString();
                ECheckinInsurancePage insurancePage = new ECheckinInsurancePage(mContext, insurancePageId,
                        ECheckinInsurancePage.InsuranceMode.APPOINTMENT_SCHEDULING_MODE);
                insurancePage.setDynamicType(true);
                mWorkflowPages.put(insurancePageId, insurancePage);
                int currentPageIndex = getCurrentPageIndex();
                mPageIds.add(currentPageIndex + 1, insurancePageId);

                setupInsurancePage(insurancePage);
            } else {
                nextStepAfterAppointmentType(nextPage);
            }
        } else if (currentPage.equalsPageType(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance)
                && !nextPage.equalsPageType(ScheduleAppointmentStep.AppointmentType)
                && !nextPage.equalsPageType(ScheduleAppointmentStep.SchedulingTickets)) {
            // Leaving the insurance page in any direction except back to the type or tickets page.
            // The self-pay answer is kept for the confirm requests, and the edited coverage is
            // uploaded before the flow continues.
            ECheckinInsurancePage insurancePage = (ECheckinInsurancePage) currentPage;
            mIsSelfPay = insurancePage.getIsSelfPay();
            updateInsurance(insurancePage, nextPage);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.Questionnaire) && nextPage.equalsPageType(ScheduleAppointmentStep.Provider)) {
            // Questionnaire to Provider asks the server for the next set of questions.
            // setupQuestionnairePage uses the answers stored in mCurrentSHQuestionnaire, which was
            // set when the questionnaire page was shown.
            Log.d(TAG, "***********  tryToAdvancePage():  loading Questionnaire Page");
            setupQuestionnairePage(nextPage);
        }
        else if(currentPage.equalsPageType(ScheduleAppointmentStep.DTInstructions)) {
            // The instructions page holds the decision-tree response it was built with, so
            // continuing from it resumes exactly where the tree result left off. No source
            // questionnaire page is passed.
            DecisionTreeInstructionsPage instructionsPage = (DecisionTreeInstructionsPage) currentPage;
            String treeId = instructionsPage.getDecisionTreeId();
            boolean isPanelAppt = instructionsPage.isPanelAppt();
            boolean isBundle = instructionsPage.isBundleAppt();
            nextStepAfterDTS(instructionsPage.getDTResponse(), isPanelAppt, isBundle, null, treeId);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.Provider) && nextPage.equalsPageType(ScheduleAppointmentStep.TimeSlots)) {
            Log.d(TAG, "***********  tryToAdvancePage(): loading TimeSlots Page");
            // Provider to TimeSlots. The page's answers become the time slot query.
            AppointmentProviderWorkflowPage providerPage = (AppointmentProviderWorkflowPage) currentPage;
            mUseTeams = providerPage.shouldUseTeams();
            boolean newPatient = providerPage.isNewPatientVisit();
            String treeID = providerPage.getDecisionTreeId();
            ArrayList<ProviderDepartmentMapping> mappings = providerPage.getProviderDepartmentMappings();
            ArrayList<OrionAppointmentProvider> providers = providerPage.getProvidersForSelectedDepartments();
            // In the direct flow the type's own team setting is the origin value. In ticket and
            // rescheduling flows the type is null, so the provider page's shouldUseTeams answer is
            // used for both team arguments.
            boolean originTeamAllowed = (mCurrentAppointmentType != null) ?
                    mCurrentAppointmentType.getTeamAllowed() : mUseTeams;
            // The last argument is true, marking these slots as coming from the provider selection
            // page.
            setupTimeslotsPage(nextPage, mappings, providers, newPatient, originTeamAllowed, mUseTeams, treeID, true);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.Provider) && nextPage.equalsPageType(ScheduleAppointmentStep.PanelTimeslotsOptions)) {
            // Provider to panel time slot options. The selections made here are spread onto the
            // panel's components before the options page is set up.
            AppointmentProviderWorkflowPage providerPage = (AppointmentProviderWorkflowPage) currentPage;
            mUseTeams = providerPage.shouldUseTeams();
            boolean newPatient = providerPage.isNewPatientVisit();
            String treeID = providerPage.getDecisionTreeId();
            ArrayList<ProviderDepartmentMapping> mappings = providerPage.getProviderDepartmentMappings();
            ArrayList<OrionAppointmentProvider> providers = providerPage.getProvidersForSelectedDepartments();

            // The multi-appointment data and the multi-location flag come from the ticket in the
            // ticket flow and from the type in the direct flow.
            boolean multiLocationAllowed = false;
            OrionPanelBundleComponentData multiAppointmentDataArray[] = null;
            if(isTicketSchedulingFlow) {
                multiAppointmentDataArray = mSelectedTicket.getMultiAppointmentData();
                multiLocationAllowed = mSelectedTicket.isMultilocationAllowed();
            } else {
                multiAppointmentDataArray = mCurrentAppointmentType.getMultiAppointmentData();
                multiLocationAllowed = mCurrentAppointmentType.isMultilocationAllowed();
            }

            // Without multi-location, one provider page served every component. For example,
            // mappings (P1,D1), (P2,D1) and (P3,D2) give department ids [D1, D2]. The first
            // component takes the page's selections as they are, and each later component keeps
            // those of its own provider departments whose department is D1 or D2, ordered by
            // department.
            if(!multiLocationAllowed) {
                // only 1 appointment "cards" will display with X appointment "parts" but using data from 1st card
                ArrayList<String> deptIds  = new ArrayList<String>();
                // Builds the de-duplicated list of departments the user picked, in the order they
                // first appear.
                for(ProviderDepartmentMapping providerDept: mappings ) {
                    if(!deptIds.contains(providerDept.getDepartmentId())){
                        deptIds.add(providerDept.getDepartmentId());
                    }
                }

                final int arrayLength = multiAppointmentDataArray.length;
                boolean firstComponent = false;
                for(int i = 0; i < arrayLength; i++)  {
                    OrionPanelBundleComponentData data = multiAppointmentDataArray[i];

                    // The flag marks component 0 as the one that receives the provider page's
                    // mappings directly.
                    if(!firstComponent) {
                        data.setOriginalSelectedMappings(mappings);
                        data.setProvidersForOriginalSelectedDepartments(providers);
                        firstComponent = true;
                    } else {
                        // Later components rebuild mappings from their own provider departments,
                        // so each one uses its own providers within the departments the user
                        // picked.
                        OrionProviderDepartment[] orionProviders = data.getProviderDepartments();

                        ArrayList<ProviderDepartmentMapping> newMappings = new ArrayList<ProviderDepartmentMapping>();
                        ArrayList<OrionAppointmentProvider> newProviders = new ArrayList<OrionAppointmentProvider>();
                        for(String deptId: deptIds) {
                            for(OrionProviderDepartment orionPD: orionProviders) {
                                // Only the first Orion id of each department is compared with the
                                // chosen department id.
                                if( orionPD.getOrionAppointmentDepartment().getOrionIds()[0].getId().equals(deptId) ) {
                                    newMappings.add(new ProviderDepartmentMapping( orionPD.getOrionAppointmentProvider().getId(), deptId));
                                    newProviders.add(orionPD.getOrionAppointmentProvider());
                                }
                            }
                        }
                        data.setOriginalSelectedMappings(newMappings); //top level
                        data.setProvidersForOriginalSelectedDepartments(newProviders);
                    }
                }
            } else {
                // set props of components
                OrionPanelBundleComponentData componentData = providerPage.getCurrentPanelAppointmentData();
                // With multi-location, each component had its own provider page, so only the
                // component belonging to this page is updated.
                componentData.setOriginalSelectedMappings(mappings);
                componentData.setProvidersForOriginalSelectedDepartments(providers);
            }

            setupPanelTimeslotsDecisionPage(nextPage);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.TimeSlots) && nextPage.equalsPageType(ScheduleAppointmentStep.Review)) {
            // Time slots to review. The chosen slot is stored first, because both the labs path
            // and the review setup send it.
            TimeSlotsWorkflowPage timeslotWPage = (TimeSlotsWorkflowPage) currentPage;
            mSelectedTimeSlot = timeslotWPage.getSelectedTimeSlot();
            // The labs page is offered only for a new direct booking whose type asks for ordered
            // tests. The rescheduling and ticket checks come first, so mCurrentAppointmentType is
            // read only when it is set.
            if (mApptCsnForRescheduling == null && mTicketId.equals("") && mCurrentAppointmentType.getSelectOrderedTest()) {
                Log.d(TAG, "***********  tryToAdvancePage():  loading Lab Page");
                setupLabsPage(nextPage);
            } else {
                Log.d(TAG, "***********  tryToAdvancePage(): loading Review Page");
                setupReviewPage(nextPage);
            }
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.PanelTimeslotsOptions) && nextPage.equalsPageType(ScheduleAppointmentStep.Review)) {
            // Panel and bundle appointments skip the single-slot review and confirm all components
            // together.
            setupReviewPageForPanelBundleAppointment(nextPage);
        }
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.Labs) && nextPage.equalsPageType(ScheduleAppointmentStep.Review)) {
            // The labs chosen are stored so the review page can display them.
            LabsWorkFlowPage labsPage = (LabsWorkFlowPage) currentPage;
            mLabsSelected = labsPage.getSelectedLabs();

            Log.d(TAG, "***********  tryToAdvancePage(): loading Review Page");
            setupReviewPage(nextPage);
        }
        else if(currentPage.equalsPageType(ScheduleAppointmentStep.DTSQuestionnaire)) {
            // Leaving a decision-tree questionnaire toward a provider page, or toward anything in
            // a panel or bundle flow, submits this page's answers. A null next page, or a type
            // this branch does not list, does nothing.
            if(nextPage !=  null && (nextPage.equalsPageType(ScheduleAppointmentStep.Provider) ||
                    (isTicketSchedulingFlow && mSelectedTicket.isPanelAppointment()) ||
                    (isTicketSchedulingFlow && mSelectedTicket.isBundleAppointment()) ||
                    (!isTicketSchedulingFlow && mCurrentAppointmentType.isPanelAppointment() )
            )){
                setupDecisionTreeQuestionnairePage((DecisionTreeSchedulingQuestionnairePage) currentPage, null, null, null);
            } else if(nextPage !=  null && (nextPage.equalsPageType(ScheduleAppointmentStep.DTSQuestionnaire)
                    || nextPage.equalsPageType(ScheduleAppointmentStep.AppointmentType)
                    || nextPage.equalsPageType(ScheduleAppointmentStep.SchedulingTickets) )) {
                // Moving to another decision-tree page, the type page or the tickets page shows
                // that page without sending answers.
                setNextPage(nextPage);

            }
        }
        // going back from the time slots to the appointment types restores a provider page
        else if (currentPage.equalsPageType(ScheduleAppointmentStep.TimeSlots) && nextPage != null &&
                nextPage.equalsPageType(ScheduleAppointmentStep.AppointmentType)) {
            // The type page is made current first, so the new provider page added at current + 1
            // lands directly after it.
            setNextPage(nextPage);
            final String providerPageId = UUID.randomUUID().toString();
            mPageIds.add(getCurrentPageIndex()+1, providerPageId);
            mWorkflowPages.put(providerPageId, new AppointmentProviderWorkflowPage(mContext, providerPageId));
        }
        else {
            // Default for all remaining moves. The next page is shown as it stands, with two
            // type-specific adjustments.
            Log.d(TAG, "***********  tryToAdvancePage(): loading " + nextPage.getPageType() + " Page");
            // A provider page reached this way is asked to rebuild itself through setupOnReverse
            // before it is shown.
            if (nextPage.equalsPageType(ScheduleAppointmentStep.Provider) ) {
                AppointmentProviderWorkflowPage providerPage = (AppointmentProviderWorkflowPage) nextPage;
                providerPage.setupOnReverse();
            }

            setNextPage(nextPage);
            // Entering a questionnaire page keeps its model, so the next Questionnaire-to-Provider
            // advance can send its answers. It also restores the type's scheduling visit type id.
            // Any other page clears the model, so setupQuestionnairePage builds the first
            // questionnaire next time.
            if (nextPage.equalsPageType(ScheduleAppointmentStep.Questionnaire)) {
                mCurrentSHQuestionnaire = ((QuestionnaireWorkflowPage) nextPage).getQuestionniareModel();
                mCurrentSchedulingIndex = mCurrentAppointmentType.getSchedulingVisitTypeId();
            } else {
                mCurrentSHQuestionnaire = null;
            }
        }
    }

    private void loadLabsOrReviewPage(boolean labsEnabled, WorkflowPage nextPage, View promptLayout) {
        if(labsEnabled) {
            Log.d(TAG, "***********  tryToAdvancePage():  loading Lab Page");
            setupLabsPage(nextPage);
        } else {
            Log.d(TAG, "***********  tryToAdvancePage(): loading Review Page");
            setupReviewPage(nextPage);
        }
    }

    private static void dismissDialog(SHCMessageDialog dialog, View v) {
        dialog.dismiss();
    }



    /**
     * Chooses the step after the type (and any insurance) in priority order: decision tree, then a
     * non-empty questionnaire, then panel pages, and otherwise the provider page. For example,
     * hasQuestions true with an empty question array skips the questionnaire and goes on to the
     * panel or provider check.
     */
    private void nextStepAfterAppointmentType(WorkflowPage nextPage) {
        boolean hasQuestions = mCurrentAppointmentType.getHasQuestions();
        if(mCurrentAppointmentType.isDecisionTreeScheduling()) {
            setupDecisionTreeQuestionnairePage(null, mCurrentAppointmentType.getVisitTypeId(), mCurrentAppointmentType.getDecisionTreeId(),
                    mCurrentAppointmentType.getSchedulingVisitTypeId());
        } else if (hasQuestions && mCurrentAppointmentType.getQuestionnaire() != null && mCurrentAppointmentType.getQuestionnaire().getQuestions() != null &&
                mCurrentAppointmentType.getQuestionnaire().getQuestions().length > 0) {
            Log.d(TAG, "***********  tryToAdvancePage():  loading Questionnaire Page");
            // A questionnaire marked not allowed keeps the user on the current page with the
            // generic message. When the server supplied its own message, it is appended after a
            // space.
            if (!mCurrentAppointmentType.getQuestionnaire().isNotAllowed()) {
                setupQuestionnairePage(nextPage);
            } else {
                String errorMsg = mContext.getResources().getString(R.string.something_went_wrong);
                if (!mCurrentAppointmentType.getQuestionnaire().getMessage().equals("")) {
                    errorMsg += " ";
                    errorMsg += mCurrentAppointmentType.getQuestionnaire().getMessage();
                }
                showError(errorMsg);
            }
        } else if (mCurrentAppointmentType.isPanelAppointment()) {
            // A panel type rebuilds the sequence around panel pages and shows the description
            // page. Any insurance page is removed after that, so no insurance page stays in a
            // panel sequence.
            adjustPanelBundleSchedulingFlow();
            //Remove unneeded insurance page
            removeWorkflowPages(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance, null);
        } else {
            Log.d(TAG, "***********  tryToAdvancePage(): no questionnaires, loading Provider Page");
            // An empty questionnaire message is passed, because no questionnaire preceded this
            // provider page.
            setupProviderPage(nextPage, mCurrentAppointmentType.getProviderDepartments(), mCurrentAppointmentType.getTeamAllowed(),
                    mCurrentAppointmentType.getNewPatientVisit(), "");
        }
    }

    /**
     * Time slots and review pages are removed before the decline page goes in, so the decline page
     * directly follows the tickets page and is the last step.
     */
    private void processDeclineSelectedTicket() {
        removeWorkflowPages(ScheduleAppointmentStep.TimeSlots.toString());
        removeWorkflowPages(ScheduleAppointmentStep.Review.toString());

        final String declinePageId = UUID.randomUUID().toString();
        TicketDeclineWorkflowPage declinePage = new TicketDeclineWorkflowPage(mContext, declinePageId);
        mWorkflowPages.put(declinePageId, declinePage);
        int currentPageIndex = getCurrentPageIndex();
        mPageIds.add(currentPageIndex + 1, declinePageId);
        // The decline page is given the selected ticket before it is shown, and
        // completeDeclineProcess later reads the chosen reason from it.
        declinePage.setupLayout(mSelectedTicket);
        setNextPage(declinePage);
    }

    /**
     * Picks what follows a ticket: its decision tree, the bundle component trees, a provider page,
     * panel pages, or time slots directly.
     */
    private void nextStepAfterSelectedTicket(TicketsWorkflowPage ticketsPage, WorkflowPage nextPage) {
        if(mSelectedTicket.isDecisionTreeScheduling()) {
            // A panel or bundle decision-tree ticket goes straight to the questions. A
            // single-visit tree ticket first gets a provider page at current + 1, so when the
            // questionnaire page is later inserted at current + 1 the order becomes tickets,
            // questions, provider.
            if(mSelectedTicket.isPanelAppointment() || mSelectedTicket.isBundleAppointment()) {
                // go to question page directly
            } else {
                final String providerPageId = UUID.randomUUID().toString();
                AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(mContext, providerPageId);
                providerPage.setDynamicType(true);
                mWorkflowPages.put(providerPageId, providerPage);
                int currentPageIndex = getCurrentPageIndex();
                mPageIds.add(currentPageIndex + 1, providerPageId);
            }
            // Passes null for the scheduling visit type id. The ticket's own id was already stored
            // in mCurrentSchedulingIndex.
            setupDecisionTreeQuestionnairePage(null, mSelectedTicket.getVisitTypeId(), mSelectedTicket.getDecisionTreeId(), null);
        } else {
            // Bundle Scheduling
            if(mSelectedTicket.isBundleAppointment()) {
                //if any panel components have DT enabled, add specific DT pages
                OrionPanelBundleComponentData[]  multiAppointmentDataArray = mSelectedTicket.getMultiAppointmentData();
                // Finds the first bundle component with a decision tree. For example, components
                // [no tree, tree A, tree B] start at index 1, and nextStepAfterDTS later moves on
                // to index 2.
                boolean foundDTComponent = false;
                int componentIndex = 0;
                for (int i = 0; i < multiAppointmentDataArray.length; i++) {
                    OrionPanelBundleComponentData data = multiAppointmentDataArray[i];
                    if (!TextUtils.isEmpty(data.getDecisionTreeId())) {
                        componentIndex = i;
                        foundDTComponent = true;
                        break;
                    }
                }

                // Without any component tree, the bundle goes straight to the panel pages and the
                // insurance page is removed.
                if(foundDTComponent) {
                    setupDecisionTreeForBundleComponent(multiAppointmentDataArray, componentIndex);
                } else {
                    //remove the insurance page
                    adjustPanelBundleSchedulingFlow();
                    removeWorkflowPages(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance, null);
                }
            }
            else {
                // A provider choice is offered only to a new patient with more than one provider
                // department. A panel ticket gets the panel pages. Otherwise, when the next page
                // is time slots, slots load from the tickets page's mappings and the ticket's
                // providers; if it is not, none of these branches runs.
                if (mSelectedTicket.getIsNewPatientVisit() && (mSelectedTicket.getProviderDepartments().length > 1)) {
                    final String providerPageId = UUID.randomUUID().toString();
                    AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(mContext, providerPageId);
                    providerPage.setDynamicType(true);
                    mWorkflowPages.put(providerPageId, providerPage);
                    int currentPageIndex = getCurrentPageIndex();
                    mPageIds.add(currentPageIndex + 1, providerPageId);

                    setupProviderPage(providerPage, mSelectedTicket.getProviderDepartments(), mUseTeams, true, "");
                }
                else if(mSelectedTicket.isPanelAppointment()) {
                    adjustPanelBundleSchedulingFlow();
                    //Remove unneeded insurance page
                    removeWorkflowPages(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance, null);
                }
                else if (nextPage.equalsPageType(ScheduleAppointmentStep.TimeSlots)) {
                    setupTimeslotsPage(nextPage, ticketsPage.getProviderDepartmentMappings(),
                            ProviderDepartmentHelper.getProvidersForSelectedTicket(mSelectedTicket), false, false, false, null,
                            false);
                }
            }
        }
    }

    private void setupDecisionTreeForBundleComponent(OrionPanelBundleComponentData[] multiAppointmentArray, int componentToUpdate) {
        // The index must be recorded before the request, because
        // setupDecisionTreeQuestionnairePage reads the order and request ids of this component.
        mCurrentBundleComponentIndexForDT = componentToUpdate;
        OrionPanelBundleComponentData data = multiAppointmentArray[mCurrentBundleComponentIndexForDT];
        if(!TextUtils.isEmpty(data.getDecisionTreeId())) {
            setupDecisionTreeQuestionnairePage(null, data.getVisitTypeId(), data.getDecisionTreeId(), null);
        }
    }

    /**
     * Requests the next decision-tree step. A null currentSource starts a tree; otherwise the
     * answered page supplies the tree ids, its answers, the answer id and the questionnaire id.
     * The response either inserts another question page, ends the flow, inserts an instructions
     * page, or continues through nextStepAfterDTS.
     */
    private void setupDecisionTreeQuestionnairePage(final DecisionTreeSchedulingQuestionnairePage currentSource,
                                                    String selectedVisitTypeId, String selectedDecisionTreeId, String selectedSchedulingVisitTypeId) {
        ((WorkflowActivity) mContext).setAllowedToGoBack(false);
        // Back navigation is disabled while a tree is being answered. The host's onBackPressed
        // then offers to cancel instead.
        mListener.showSpinner();
        // Empty arguments fall back to the values stored on the source page. Without a source page
        // they stay null.
        if(TextUtils.isEmpty(selectedVisitTypeId)) {
            selectedVisitTypeId = (currentSource != null) ? currentSource.getVisitTypeId() : null;
        }
        if(TextUtils.isEmpty(selectedDecisionTreeId)) {
            selectedDecisionTreeId = (currentSource != null) ? currentSource.getDecisionTreeId() : null;
        }
        if(TextUtils.isEmpty(selectedSchedulingVisitTypeId)) {
            selectedSchedulingVisitTypeId = (currentSource != null) ? currentSource.getSchedulingVisitTypeId() : null;
        }

        Map<String, Object> answers = null;
        String schedulingAnswerId = null;
        String questionnaireId = null;
        if(currentSource != null) {
            answers = currentSource.getQuestionAnswers();
            schedulingAnswerId = currentSource.getAnswerId();
            questionnaireId = currentSource.getQuestionniareModel().getQuestionniareId();
        }

        // Only bundle tickets send order and request ids, taken from the component whose tree is
        // currently being answered.
        boolean isBundle = false;
        ArrayList<String> orderIds = new ArrayList<String>();
        ArrayList<String> requestIds = new ArrayList<String>();
        if(isTicketSchedulingFlow) {
            isBundle = mSelectedTicket.isBundleAppointment();
            if(isBundle) {
                OrionPanelBundleComponentData data = mSelectedTicket.getMultiAppointmentData()[mCurrentBundleComponentIndexForDT];
                orderIds.addAll(Arrays.asList(data.getOrderIds()));
                requestIds.addAll(data.getRequestIds());
            }
        }
        // Copied into final locals so the callback can stamp them onto the next question page.
        final String visitTypeId = selectedVisitTypeId;
        final String decisionTreeId = selectedDecisionTreeId;
        final String schedulingVisitTypeId = selectedSchedulingVisitTypeId;
        OrionApi.decisionTreeSchedulingQuestionnaire(SHCMiscUtilities.getCurrentUserRelationshipId(), decisionTreeId, visitTypeId,
                answers, schedulingAnswerId, questionnaireId, null, mTicketId, isBundle, orderIds, requestIds,
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {
                        mListener.hideSpinner();
                        ConnectionError connectionError = result.getConnectionError();
                        // A null connection error means a decision-tree response arrived. Any
                        // connection error ends the flow with a fixed message.
                        if (connectionError == null) {
                            OrionDecisionTreeResponse response = result.getResponseObject().getResponse(new OrionDecisionTreeResponse());
                            boolean shouldContinue = response.isShouldContinue();
                            boolean notAllowed = response.isNotAllowed();
                            // The initial panel flag comes from the ticket or the type, and a
                            // final visit type in the response replaces it.
                            boolean isPanelAppt = ((isTicketSchedulingFlow && mSelectedTicket.isPanelAppointment()) ||
                                    (!isTicketSchedulingFlow && mCurrentAppointmentType.isPanelAppointment()));
                            boolean isBundleAppt = (isTicketSchedulingFlow && mSelectedTicket.isBundleAppointment()) ? true : false;
                            OrionDecisionTreeFinalVisitType finalVisitType = (response.getVisitTypes() != null && response.getVisitTypes().length > 0) ?
                                    response.getVisitTypes()[0] : null;
                            if(finalVisitType != null) {
                                isPanelAppt = finalVisitType.isPanelAppointment();
                                // The final visit type's panel and multi-location flags are
                                // written back to the type, or to a non-bundle ticket. A bundle
                                // ticket keeps its own flags.
                                if (!isTicketSchedulingFlow) {
                                    mCurrentAppointmentType.setIsPanelAppointment(isPanelAppt);
                                    mCurrentAppointmentType.setMultiLocationAllowed(finalVisitType.isMultiLocationAllowed());
                                }
                                else if (!isBundleAppt){
                                    mSelectedTicket.setIsPanelAppointment(isPanelAppt);
                                    mSelectedTicket.setMultiLocationAllowed(finalVisitType.isMultiLocationAllowed());
                                }


                            }
                            OrionVisitQuestionnaire questionnaire = response.getVisitQuestionnaire();

                            // More questions: a new decision-tree page carrying the tree ids,
                            // answer ids and raw questionnaire is inserted at current + 1 and
                            // shown.
                            if(shouldContinue &&  questionnaire != null) {
                                SHQuestionnaire shQuestionnaire =  SchedulingQuestionnaireAdapter.createQuestionnaire(questionnaire);
                                // When the questionnaire converts to no questions, the server is
                                // told to step back one tree step, and the user stays with an
                                // error.
                                if(shQuestionnaire != null && shQuestionnaire.getQuestions() != null && shQuestionnaire.getQuestions().size() > 0) {
                                    String pageID = UUID.randomUUID().toString();
                                    DecisionTreeSchedulingQuestionnairePage dtsQuestionnairePage = new DecisionTreeSchedulingQuestionnairePage(mContext, pageID, shQuestionnaire);
                                    dtsQuestionnairePage.setDynamicType(true);
                                    dtsQuestionnairePage.setVisitTypeId(visitTypeId);
                                    dtsQuestionnairePage.setDecisionTreeId(decisionTreeId);
                                    dtsQuestionnairePage.setSchedulingVisitTypeId(schedulingVisitTypeId);
                                    dtsQuestionnairePage.setAnswerId(response.getAnswerId());
                                    dtsQuestionnairePage.setTreeAnswerId(response.getTreeAnswerId());
                                    dtsQuestionnairePage.setOrionVisitQuestionnaire(questionnaire);
                                    mWorkflowPages.put(pageID, dtsQuestionnairePage);
                                    int currentPageIndex = getCurrentPageIndex();
                                    mPageIds.add(currentPageIndex + 1, pageID);
                                    setNextPage(dtsQuestionnairePage);
                                } else {
                                    //call step back
                                    OrionApi.setDecisionTreeSchedulingStepBack(SHCMiscUtilities.getCurrentUserRelationshipId(), decisionTreeId, visitTypeId,
                                            response.getTreeAnswerId(), null);

                                    String msg = "MyHealth experienced a problem retrieving questionnaire, please try again later.";
                                    showError(msg);
                                }
                            }else if(notAllowed) {
                                // Not allowed: the other decision-tree pages are removed while the
                                // source page is kept, marked incomplete and blocked from
                                // continuing. Insurance pages are removed, the server's message
                                // ends the flow, and ticket flows also lose their provider pages.
                                if(currentSource != null) {
                                    removeWorkflowPages(ScheduleAppointmentStep.DTSQuestionnaire, currentSource.getPageId());
                                    currentSource.setCanContinue(false);
                                    currentSource.setPageState(WorkflowPage.PageState.Incomplete);
                                    removeWorkflowPages(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance, null);
                                }
                                showErrorAndExit(response.getMessage());
                                if(isTicketSchedulingFlow) {
                                    removeWorkflowPages(ScheduleAppointmentStep.Provider, null);
                                }
                            } else {
                                // No further questions. A non-empty message is shown on an
                                // instructions page before continuing; an empty message continues
                                // at once.
                                if(!TextUtils.isEmpty(response.getMessage())) {
                                    String pageID = UUID.randomUUID().toString();
                                    DecisionTreeInstructionsPage dtsInstrPage = new DecisionTreeInstructionsPage(mContext, pageID);
                                    dtsInstrPage.setupLayout(response, isPanelAppt, isBundleAppt, decisionTreeId);
                                    mWorkflowPages.put(pageID, dtsInstrPage);
                                    int currentPageIndex = getCurrentPageIndex();
                                    // Inserted right after the current page so that continuing
                                    // from it reaches the DTInstructions branch of
                                    // tryToAdvancePage.
                                    mPageIds.add(currentPageIndex+1, pageID);
                                    setNextPage(dtsInstrPage);
                                } else {
                                    nextStepAfterDTS(response, isPanelAppt, isBundleAppt, currentSource, decisionTreeId);
                                }
                            }

                        } else {
                            String msg = "MyHealth experienced a problem, please try again later or call the clinic to schedule an appointment.";
                            showErrorAndExit(msg);
                        }

                    }
                });

    }

    /**
     * Continues after a completed tree. A bundle moves to the next component with a tree or, when
     * none remains, to the panel pages. A panel updates its component data and goes to the panel
     * pages. Any other appointment goes to time slots through
     * transitionToTimeSlotsPageFromDTSQuestionnairePage.
     */
    private void nextStepAfterDTS(OrionDecisionTreeResponse response, boolean isPanelAppt, boolean isBundle, WorkflowPage currentPageSourcePage,
                                  String selectedDecisionTreeId) {
        if(isBundle) {
            OrionPanelBundleComponentData[]  multiAppointmentDataArray = mSelectedTicket.getMultiAppointmentData();
            boolean foundDTComponent = false;
            // need to update current component first
            updateBundleComponentAfterDTS(response);
            // Searches only after the current component. For example, components [tree, none,
            // tree] with index 0 store the result in component 0 and then find component 2.
            int componentToUpdate = mCurrentBundleComponentIndexForDT + 1;
            while(componentToUpdate < multiAppointmentDataArray.length) {
                OrionPanelBundleComponentData data = multiAppointmentDataArray[componentToUpdate];
                if(!TextUtils.isEmpty(data.getDecisionTreeId())) {
                    foundDTComponent = true;
                    break;
                } else {
                    componentToUpdate++;
                }
            }

            if(foundDTComponent) {
                // Decision-tree pages other than the source are removed before the next
                // component's tree starts. When continuing from an instructions page the source is
                // null, so nothing is removed here.
                if(currentPageSourcePage != null) {
                    removeWorkflowPages(ScheduleAppointmentStep.DTSQuestionnaire, currentPageSourcePage.getPageId());
                }
                setupDecisionTreeForBundleComponent(multiAppointmentDataArray, componentToUpdate);
            } else {
                if(currentPageSourcePage != null) {
                    removeWorkflowPages(ScheduleAppointmentStep.DTSQuestionnaire, currentPageSourcePage.getPageId());
                }
                // The panel transition removes every decision-tree, insurance and instructions
                // page, so the source page is not kept.
                transitionToPanelBundleDescriptionPageAfterDTS();
            }

        } else if(isPanelAppt) {
            String treeAnswerId = response.getTreeAnswerId();
            updatePanelDataAfterDTS(response, treeAnswerId);
            transitionToPanelBundleDescriptionPageAfterDTS();
        } else {
            transitionToTimeSlotsPageFromDTSQuestionnairePage(response, selectedDecisionTreeId);
        }
    }

    private void updateBundleComponentAfterDTS(OrionDecisionTreeResponse response) {
        OrionPanelBundleComponentData data = mSelectedTicket.getMultiAppointmentData()[mCurrentBundleComponentIndexForDT]; // update from last used DT, found after the call
        // The tree answer id is stored even without a final visit type. Visit type details are
        // copied only when the response has one.
        data.setDecisionTreeAnswerId(response.getTreeAnswerId());
        OrionDecisionTreeFinalVisitType finalVisitType = (response.getVisitTypes() != null && response.getVisitTypes().length > 0) ?
                response.getVisitTypes()[0] : null;
        if(finalVisitType != null) {
            data.setTelemedicine(finalVisitType.isTelemedicine());
            data.setEncryptedVisitTypeId(finalVisitType.getSchedulingVisitTypeId());
            data.setVisitTypeName(finalVisitType.getExternalName());
            data.setPanelDepartmentProviderIds(finalVisitType.getProviderDepartments());
            data.setProviderDepartments(response.getProviderDepartments());
        }
    }

    private void updatePanelDataAfterDTS(OrionDecisionTreeResponse response, String treeAnswerId) {
        OrionDecisionTreeFinalVisitType finalVisitType = (response.getVisitTypes() != null && response.getVisitTypes().length > 0) ?
                response.getVisitTypes()[0] : null;
        // When the final visit type is a panel, its scheduling id becomes the scheduling index and
        // its component list replaces the existing one.
        if(finalVisitType != null && finalVisitType.isPanelAppointment()) {

            mCurrentSchedulingIndex = finalVisitType.getSchedulingVisitTypeId();


            OrionPanelBundleComponentData[]  multiAppointmentDataArray = finalVisitType.getMultiAppointmentData();
            // Provider departments arrive as one array per component, indexed in the same order as
            // the final visit type's components.
            OrionProviderDepartment[][]   multiApptProvDeptData = (response.getMultiAppointmentProviderDepartments() != null
                    && response.getMultiAppointmentProviderDepartments().length > 0)
                    ? response.getMultiAppointmentProviderDepartments() : null;

            // For a panel ticket the ticket adopts the final visit type id and components. Each
            // component then gets its own provider departments and the ticket's request and order
            // ids.
            if(isTicketSchedulingFlow && mSelectedTicket.isPanelAppointment()) {
                mSelectedTicket.setVisitTypeId(finalVisitType.getSchedulingVisitTypeId());
                if(multiAppointmentDataArray != null) {
                    mSelectedTicket.setMultiAppointmentData(multiAppointmentDataArray);
                    for(int i = 0; i < multiAppointmentDataArray.length; i++) {
                        if( multiApptProvDeptData != null) {
                            mSelectedTicket.getMultiAppointmentData()[i].setProviderDepartments(multiApptProvDeptData[i]);
                        }

                        if(mSelectedTicket.getRequestIdArray() != null && mSelectedTicket.getOrderIdList() != null) {
                            mSelectedTicket.getMultiAppointmentData()[i].setRequestIds(mSelectedTicket.getRequestIdArray());
                            mSelectedTicket.getMultiAppointmentData()[i].setOrderIds(mSelectedTicket.getOrderIdList());
                        }

                    }
                }
                // Every component is then tagged with the ticket's tree id and this answer id,
                // which the panel confirm request can send.
                for(OrionPanelBundleComponentData data: mSelectedTicket.getMultiAppointmentData()) {
                    data.setDecisionTreeId(mSelectedTicket.getDecisionTreeId());
                    data.setDecisionTreeAnswerId(treeAnswerId);
                }

            } else if(!isTicketSchedulingFlow && !mCurrentAppointmentType.getMobileScheduleIndex().equals(finalVisitType.getSchedulingVisitTypeId())){
                // In the direct flow the components are replaced only when the final id differs
                // from the type's current mobile schedule index. The tree id and answer id are
                // then stamped on every component.
                mCurrentAppointmentType.setMobileScheduleIndex(finalVisitType.getSchedulingVisitTypeId());

                if(multiAppointmentDataArray != null) {
                    mCurrentAppointmentType.setMultiAppointmentData(multiAppointmentDataArray);
                    for(int i = 0; i < multiAppointmentDataArray.length; i++) {
                        if( multiApptProvDeptData != null) {
                            mCurrentAppointmentType.getMultiAppointmentData()[i].setProviderDepartments(multiApptProvDeptData[i]);
                        }
                    }
                }
                for(OrionPanelBundleComponentData data: mCurrentAppointmentType.getMultiAppointmentData()) {
                    data.setDecisionTreeId(mCurrentAppointmentType.getDecisionTreeId());
                    data.setDecisionTreeAnswerId(treeAnswerId);
                }

            }

        } else {

            // The final visit type is missing or is not a panel. The existing components keep
            // their data and are tagged with the tree id, but only when both components and a
            // non-empty tree id exist.
            OrionPanelBundleComponentData[]  multiAppointmentDataArray = null;
            String treeId = "";
            if(isTicketSchedulingFlow) {
                multiAppointmentDataArray = mSelectedTicket.getMultiAppointmentData();
                treeId = mSelectedTicket.getDecisionTreeId();
            } else {
                multiAppointmentDataArray = mCurrentAppointmentType.getMultiAppointmentData();
                treeId = mCurrentAppointmentType.getDecisionTreeId();
            }

            if(multiAppointmentDataArray != null && multiAppointmentDataArray.length > 0) {
                if(!TextUtils.isEmpty(treeId)) {

                    for(OrionPanelBundleComponentData data: multiAppointmentDataArray) {
                        data.setDecisionTreeId(treeId);
                        data.setDecisionTreeAnswerId(treeAnswerId);
                    }
                }
            }
        }
    }

    private void transitionToPanelBundleDescriptionPageAfterDTS() {

        // Panel pages are inserted and the description page shown first. The removals that follow
        // rely on equalsPageType, so they do not touch the new panel pages.
        adjustPanelBundleSchedulingFlow();
        //Remove unneeded decision tree and insurance pages
        removeWorkflowPages(ScheduleAppointmentStep.DTSQuestionnaire, null);
        removeWorkflowPages(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance, null);
        removeWorkflowPages(ScheduleAppointmentStep.DTInstructions, null);

    }

    private void transitionToTimeSlotsPageFromDTSQuestionnairePage(OrionDecisionTreeResponse response, String treesId) {
        ((WorkflowActivity) mContext).setAllowedToGoBack(true);

        // Takes the first final visit type, or null when the response has none.
        OrionDecisionTreeFinalVisitType finalVisitType = (response.getVisitTypes() != null && response.getVisitTypes().length > 0) ?
                response.getVisitTypes()[0] : null;

        // Builds the provider or time slot setup in layers: defaults from the flow, then the type
        // or ticket, then the response's provider departments, then the final visit type.
        boolean originTeamAllowed = mUseTeams;
        ArrayList<ProviderDepartmentMapping> mappings = new ArrayList<ProviderDepartmentMapping>();
        ArrayList<OrionAppointmentProvider> providers = new ArrayList<OrionAppointmentProvider>();
        OrionProviderDepartment[] baseProvDeps = null;
        boolean hideProviders = false;
        boolean newPt = false;
        // A direct booking takes its hide flag, new-patient flag, team setting, scheduling index
        // and departments from the chosen type.
        if (mApptCsnForRescheduling == null && !isTicketSchedulingFlow) {
            hideProviders = mCurrentAppointmentType.isHideProviderSelection();
            newPt = mCurrentAppointmentType.getNewPatientVisit();
            originTeamAllowed = mCurrentAppointmentType.getTeamAllowed();
            mCurrentSchedulingIndex = mCurrentAppointmentType.getSchedulingVisitTypeId();
            baseProvDeps = mCurrentAppointmentType.getProviderDepartments();

        } else if (isTicketSchedulingFlow) {
            newPt = mSelectedTicket.getIsNewPatientVisit();
            baseProvDeps = mSelectedTicket.getProviderDepartments();
            //If it is not a new patient or there are fewer than 2 providers then we hide the provider selection
            hideProviders = newPt && baseProvDeps != null && baseProvDeps.length > 1 ? false : true;
            // The ticket's hide rule below gives true unless the patient is new and there are more
            // than one department. For example, new with 3 departments shows the provider page,
            // and not new hides it.
            providers = ProviderDepartmentHelper.getProvidersForSelectedTicket(mSelectedTicket);
        }

        // Departments in the response replace the base ones offered on the provider page.
        if(response.getProviderDepartments() != null && response.getProviderDepartments().length > 0) {
            baseProvDeps = response.getProviderDepartments();
        }

        // A final visit type overrides the hide flag, scheduling index, team setting and display
        // name. Its mappings have first priority.
        if(finalVisitType != null) {
            hideProviders = finalVisitType.isHideProviderSelection();
            mCurrentSchedulingIndex = finalVisitType.getSchedulingVisitTypeId();
            originTeamAllowed = finalVisitType.isTeamAllowed();
            mCurrentAppointmentDisplayName = finalVisitType.getExternalName();
            if(finalVisitType.getProviderDepartments() != null && finalVisitType.getProviderDepartments().length > 0) {
                mappings.addAll(Arrays.asList(finalVisitType.getProviderDepartments()));
            }
        }

        // When the final visit type gave no mappings, they are built from the response's provider
        // departments, using each department's first Orion id.
        if(mappings.isEmpty() && response.getProviderDepartments() != null && response.getProviderDepartments().length > 0) {

            for(OrionProviderDepartment provDep: response.getProviderDepartments()) {
                mappings.add(new ProviderDepartmentMapping(  provDep.getOrionAppointmentProvider().getId(), provDep.getOrionAppointmentDepartment().getOrionIds()[0].getId()));
            }

        }

        // As a last resort, mappings come from the type's departments in the direct flow, or from
        // the ticket's departments in the ticket flow.
        if(mappings.isEmpty()) {
            if (mApptCsnForRescheduling == null && !isTicketSchedulingFlow && mCurrentAppointmentType != null &&
                    mCurrentAppointmentType.getProviderDepartments() != null && mCurrentAppointmentType.getProviderDepartments().length > 0) {
                for(OrionProviderDepartment provDep: mCurrentAppointmentType.getProviderDepartments()) {
                    mappings.add(new ProviderDepartmentMapping(  provDep.getOrionAppointmentProvider().getId(),
                            provDep.getOrionAppointmentDepartment().getOrionIds()[0].getId()));
                }

            } else if (isTicketSchedulingFlow && mSelectedTicket != null &&
                    mSelectedTicket.getProviderDepartments() != null && mSelectedTicket.getProviderDepartments().length > 0) {
                for(OrionProviderDepartment provDep: mSelectedTicket.getProviderDepartments()) {
                    mappings.add(new ProviderDepartmentMapping(  provDep.getOrionAppointmentProvider().getId(),
                            provDep.getOrionAppointmentDepartment().getOrionIds()[0].getId()));
                }
            }

        }



        // Looks at the page right after the current one to decide whether a provider page is
        // already waiting there.
        WorkflowPage nextPage = mWorkflowPages.get(mPageIds.get(getCurrentPageIndex() +1));
        // Setup the provider page if required
        if (hideProviders) {
            // Hidden providers: a waiting provider page is removed from both collections. The
            // lookup is then repeated so the time slots page behind it is found.
            if(nextPage != null && nextPage.equalsPageType(ScheduleAppointmentStep.Provider)) {
                //remove provider page for flow
                mPageIds.remove(nextPage.getPageId());
                // mPageIds.remove receives a String, so the remove(Object) overload runs and
                // removes by id, not by position.
                mWorkflowPages.remove(nextPage.getPageId());
                //set next page now
                nextPage = mWorkflowPages.get(mPageIds.get(getCurrentPageIndex() +1));

            }

            // Slots load directly from the mappings, with the origin team setting passed for both
            // team arguments, and decision-tree pages are dropped. If the next page is not time
            // slots, nothing is shown here.
            if (nextPage != null && nextPage.equalsPageType(ScheduleAppointmentStep.TimeSlots)) {
                setupTimeslotsPage(nextPage, mappings, providers, newPt, originTeamAllowed, originTeamAllowed,
                        treesId, false);

                removeWorkflowPages(ScheduleAppointmentStep.DTSQuestionnaire, null );
                removeWorkflowPages(ScheduleAppointmentStep.DTInstructions,null);
            }
        }
        else {
            // Visible providers: a waiting provider page is reused; otherwise a dynamic one is
            // inserted at current + 1. Either way it is set up with the base departments.
            if (nextPage != null && nextPage.equalsPageType(ScheduleAppointmentStep.Provider)) {
                setupProviderPage(nextPage, baseProvDeps, originTeamAllowed, newPt, "");
            } else {
                final String providerPageId = UUID.randomUUID().toString();
                AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(mContext, providerPageId);
                providerPage.setDynamicType(true);
                mWorkflowPages.put(providerPageId, providerPage);
                mPageIds.add(getCurrentPageIndex() + 1, providerPageId);
                setupProviderPage(providerPage, baseProvDeps, originTeamAllowed, newPt, "");
            }
            removeWorkflowPages(ScheduleAppointmentStep.DTSQuestionnaire, null );
            removeWorkflowPages(ScheduleAppointmentStep.DTInstructions,null);
        }
        //remove insurance page
        removeWorkflowPages(OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance, null);
    }

    /**
     * Set the next page to be displayed in the UI
     * @param nextPage The page to set
     */
    private void setNextPage(WorkflowPage nextPage) {
        // mCurrentPage changes before the activity refreshes its titles and view.
        // getCurrentPageIndex and the insertions after it then work from the new page.
        mCurrentPage = nextPage;  // Advance one page
        WorkflowActivity parent = (WorkflowActivity) mContext;
        parent.updateNavigationAndBottomButtonTitles();
        parent.setPageView(nextPage);
    }

    /**
     * Removes every page of the given type except the excluded id. A null excludedPageId removes
     * all matches, because id.equals(null) is false.
     */
    private void removeWorkflowPages(ScheduleAppointmentStep workflowPageType, String excludedPageId) {
        // The iterator's own remove deletes from mPageIds while iterating without a
        // ConcurrentModificationException. The map entry is removed in the same step so both
        // collections stay in step.
        Iterator<String> iter = mPageIds.iterator();
        while (iter.hasNext()) {
            String id = iter.next();
            if (mWorkflowPages.get(id).equalsPageType(workflowPageType)) {
                if (!id.equals(excludedPageId)) {
                    iter.remove();
                    mWorkflowPages.remove(id);
                }
            }
        }
    }

    /**
     * Same removal as the step overload, for check-in page types such as the insurance page.
     */
    private void removeWorkflowPages(OrionECheckinStatus.CheckinSteps workflowPageType, String excludedPageId) {
        Iterator<String> iter = mPageIds.iterator();
        while (iter.hasNext()) {
            String id = iter.next();
            if (mWorkflowPages.get(id).equalsPageType(workflowPageType)) {
                if (!id.equals(excludedPageId)) {
                    iter.remove();
                    mWorkflowPages.remove(id);
                }
            }
        }
    }

    public void refreshAppointmentTypePage() {
        // Does nothing unless the type page is showing.
        if(mCurrentPage instanceof AppointmentTypeWorkflowPage) {
            AppointmentTypeWorkflowPage appointmentTypePage = (AppointmentTypeWorkflowPage) mCurrentPage;
            appointmentTypePage.resetInvitationsFlag();
        }
    }

    /**
     * Set up the provider workflow page for user interaction
     * @param providerPage The page to use
     * @param providerDepartments An array of providers
     * @param teamAllowed Whether provider team selection is allowed or not
     * @param newPatient Whether the user is a new patient or not
     * @param questionnaireMessage The questionnaire message to show on the page
     */
    private void setupProviderPage(WorkflowPage providerPage, OrionProviderDepartment[] providerDepartments, boolean teamAllowed,
                                   boolean newPatient, String questionnaireMessage) {
        // The spinner is shown before the layout is built, and both outcomes leave the hiding to
        // code outside this method.
        mListener.showSpinner();
        AppointmentProviderWorkflowPage page = (AppointmentProviderWorkflowPage) providerPage;

        // An empty department array shows the no-providers error and keeps the user on the current
        // page; nothing is passed to the provider page.
        if(providerDepartments.length > 0) {
            // The tree id comes from the type in the direct flow and from the ticket in the ticket
            // flow. In rescheduling it is null.
            String treeID = mApptCsnForRescheduling == null && !isTicketSchedulingFlow ? mCurrentAppointmentType.getDecisionTreeId() :
                    isTicketSchedulingFlow ? mSelectedTicket.getDecisionTreeId() : null;
            page.setupLayout(new ArrayList<OrionProviderDepartment>(Arrays.asList(providerDepartments)), teamAllowed, newPatient, treeID,
                    questionnaireMessage);
            setNextPage(page);
        }else {
            // Builds an HTML paragraph with a clinic link for the error dialog.
            String noProvText =  "<p>" +
                    "MyHealth could not find any available providers that meet your requirements. You may choose a different provider or contact the <a href='" +
                    "http://www.hospital.example/directory" + "' target='_blank'>" +
                    "clinic" + "</a> directly." +
                    "</p>";
            showError(noProvText);
        }
    }

    /**
     * Present the labs page so that user can select the labs to get scheduled.
     * @param nextPage that is front of the current page in flow
     */
    private void setupLabsPage(WorkflowPage nextPage) {
        mListener.showSpinner();
        final String labsPageID = UUID.randomUUID().toString();
        // Without a current user id, the labs page is built with an empty test list and no request
        // is made.
        final String userId = SHCMiscUtilities.getCurrentUserRelationshipId();
        if (userId.isEmpty() ) {
            LabsWorkFlowPage labsPage = new LabsWorkFlowPage(mContext, labsPageID);
            labsPage.setDynamicType(true);
            labsPage.setupLayout(new ArrayList<>());
            mWorkflowPages.put(labsPageID, labsPage);
            int currentPageIndex = getCurrentPageIndex();
            mPageIds.add(currentPageIndex +1, labsPageID);
            setNextPage(labsPage);
        } else {
            // Otherwise the ordered tests are loaded first, and the labs page is inserted at
            // current + 1 and shown only on success.
            SchedulingDataManager.getInstance().getLabTests(new SchedulingDataManager.OrionResultListener() {
                @Override
                public void OrionCallSuccess() {
                    mListener.hideSpinner();
                    LabsWorkFlowPage labsPage = new LabsWorkFlowPage(mContext, labsPageID);
                    labsPage.setDynamicType(true);
                    labsPage.setupLayout(SchedulingDataManager.getInstance().getLabTestList().getOrderedLabTestList());
                    mWorkflowPages.put(labsPageID, labsPage);
                    int currentPageIndex = getCurrentPageIndex();
                    mPageIds.add(currentPageIndex + 1, labsPageID);
                    setNextPage(labsPage);
                }

                @Override
                public void OrionCallError(ConnectionError connectionError) {
                    mListener.hideSpinner();
                    showOrionCallError(connectionError);
                }

                @Override
                public void OrionCallUnspecificError() {
                    // An unspecific failure only hides the spinner, leaving the user on the time
                    // slots page without a message.
                    mListener.hideSpinner();
                }
            });
        }
    }


    private void setupInsurancePage(final WorkflowPage insurancePage) {
        final ECheckinInsurancePage eCheckInInsurancePage = (ECheckinInsurancePage) insurancePage;
        mListener.showSpinner();
        // Loads the patient's coverage. The insurance page, already inserted by tryToAdvancePage,
        // is shown only after a successful load.
        OrionApi.getInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                mListener.hideSpinner();
                ConnectionError error = result.getConnectionError();
                // Errors keep the user on the current page. Connection failures get the generic
                // server message and API errors the API message.
                if (error == null) {
                    // Parse the insurance data
                    OrionECheckinInsuranceCoverages checkinInsuranceCoverages = result.getResponseObject().getResponse(new OrionECheckinInsuranceCoverages());
                    eCheckInInsurancePage.setupLayout(checkinInsuranceCoverages, false);
                    setNextPage(insurancePage);
                } else {
                    MyHealthDebugLog.getInstance().debugCheckin("Get Insurance FAIL ErrorCode: " + error.getErrorCode() + ", ErrorMessage: " + error.getMessage());
                    // display error
                    if (!error.isApiError()) {
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckinGenericServerError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    } else {
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckinAPIError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            }
        });
    }

    private void updateInsurance(final WorkflowPage currentPage, final WorkflowPage nextPage) {
        final ECheckinInsurancePage eCheckInInsurancePage = (ECheckinInsurancePage) currentPage;
        mListener.showSpinner();
        // The edited coverages are sent with the empty and "NONE" arguments shown.
        JSONArray editedInsuranceCoverages = eCheckInInsurancePage.getEditedInsuranceCoverages(null, null);
        OrionApi.updateInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), "", "NONE", editedInsuranceCoverages, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                mListener.hideSpinner();
                ConnectionError error = result.getConnectionError();
                if (error == null) {
                    // A successful upload resumes the step that tryToAdvancePage deferred. The
                    // ticket flow takes the tickets page from getFirstPage, because the insurance
                    // page is now current.
                    if(isTicketSchedulingFlow) {
                        TicketsWorkflowPage ticketsPage = (TicketsWorkflowPage) getFirstPage();
                        nextStepAfterSelectedTicket(ticketsPage, nextPage);
                    } else {
                        nextStepAfterAppointmentType(nextPage);
                    }

                } else {
                    if(!error.isApiError()){
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckinGenericServerError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    } else {
                        mListener.showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry), mContext.getString(R.string.shc_echeckinAPIError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    }

                }

            }
        });
    }

    public void refreshInsurancePage() {
        // Does nothing unless the insurance page is showing.
        if(mCurrentPage instanceof ECheckinInsurancePage) {
            ECheckinInsurancePage insurancePage = (ECheckinInsurancePage) mCurrentPage;
            insurancePage.refreshPage(false, true);
        }
    }

    /**
     * Set up the scheduling tickets page
     * @param ticketsPage the scheduling tickets page to use
     */
    private void setupTicketsPage(WorkflowPage ticketsPage) {
        // The tickets page gets the list copied in by the ticket constructor.
        TicketsWorkflowPage page = (TicketsWorkflowPage) ticketsPage;
        page.setupLayout(schedulingTickets);
        setNextPage(page);
    }

    /**
     * Set up the timeslots workflow page for user interaction
     * @param timeslotsPage The page to use
     * @param mappings A map of provider ids to department ids
     * @param providers An array of providers to choose from
     * @param newPatient Whether the user is a new patient or not
     * @param originalTeamAllowed Whether the flow origin allows team selection
     * @param timeslotTeamAllowed Whether team selection is allowed for the current timeslot search screen
     * @param decisionTreeId The decision tree id for the visit type
     * @param singleProv Whether the slots come from the provider selection page
     */
    private void setupTimeslotsPage(WorkflowPage timeslotsPage, ArrayList<ProviderDepartmentMapping> mappings,
                                    ArrayList<OrionAppointmentProvider> providers, boolean newPatient,
                                    boolean originalTeamAllowed, boolean timeslotTeamAllowed,
                                    String decisionTreeId, boolean singleProv) {
        // Setup timeslots page
        TimeSlotsWorkflowPage page = (TimeSlotsWorkflowPage) timeslotsPage;
        // Rescheduling passes an empty scheduling index, so slots are looked up through the
        // rescheduling id instead. mSelectedTicket and mTicketId are passed in every flow and keep
        // their defaults outside ticket scheduling.
        if (mApptCsnForRescheduling != null) {
            page.setupLayout("", originalTeamAllowed, timeslotTeamAllowed, mappings, providers,
                    mApptCsnForRescheduling, mSelectedTicket, newPatient, decisionTreeId, mTicketId, singleProv);
        } else {
            page.setupLayout(mCurrentSchedulingIndex, originalTeamAllowed, timeslotTeamAllowed, mappings, providers,
                    mApptCsnForRescheduling, mSelectedTicket, newPatient, decisionTreeId, mTicketId, singleProv);
        }
    }

    private void adjustPanelBundleSchedulingFlow() {
        // A ticket removes only the time slots page, because its provider pages were already
        // handled. A direct type also removes the provider page. Both then insert panel pages
        // built from the component data and their tree id.
        if(isTicketSchedulingFlow) {
            removeWorkflowPages(ScheduleAppointmentStep.TimeSlots.toString());
            ArrayList<OrionPanelBundleComponentData> componentDataArrayList = new ArrayList<>(Arrays.asList(mSelectedTicket.getMultiAppointmentData()));
            insertPagesForPanelScheduling(componentDataArrayList, mSelectedTicket.getDecisionTreeId());
        } else {
            // Remove single appt. flow pages no longer needed
            removeWorkflowPages(ScheduleAppointmentStep.TimeSlots.toString());
            removeWorkflowPages(ScheduleAppointmentStep.Provider.toString());
            ArrayList<OrionPanelBundleComponentData> componentDataArrayList = new ArrayList<>(Arrays.asList(mCurrentAppointmentType.getMultiAppointmentData()));
            insertPagesForPanelScheduling(componentDataArrayList, mCurrentAppointmentType.getDecisionTreeId());
        }
    }

    /**
     * Inserts the panel pages after the current page and shows the description. With current index
     * c and three multi-location components, this gives description at c+1, providers at c+2 to
     * c+4, and options at c+5. With one shared provider page, the options land at c+3.
     */
    private void insertPagesForPanelScheduling(ArrayList<OrionPanelBundleComponentData> componentDataArrayList, String decisionTreeId) {
        WorkflowPage newCurrentPage = setupPanelDescriptionPage(componentDataArrayList);
        // getCurrentPageIndex() is still the old current page at this point, because setNextPage
        // runs last. Every offset here is relative to that page.
        int providerPagesOffset = setupProviderPagesForPanelScheduling(componentDataArrayList, getCurrentPageIndex() + 1);
        int timeSlotsOffset = providerPagesOffset + 1;
        // The provider page count plus one points at the last provider page, and the options page
        // goes one position after that.
        insertPanelTimeslotsDecisionPage(getCurrentPageIndex() + timeSlotsOffset);
        setNextPage(newCurrentPage);
    }

    private WorkflowPage setupPanelDescriptionPage(ArrayList<OrionPanelBundleComponentData> componentDataArrayList) {
        final String panelDescriptionPageId = UUID.randomUUID().toString();
        PanelDescriptionWorkflowPage panelDescriptionPage = new PanelDescriptionWorkflowPage(mContext, panelDescriptionPageId);
        mWorkflowPages.put(panelDescriptionPageId, panelDescriptionPage);
        int currentPageIndex = getCurrentPageIndex();
        // The description page is inserted directly after the current page.
        mPageIds.add(currentPageIndex+1, panelDescriptionPageId);

        // load proper content
        panelDescriptionPage.setupLayout(componentDataArrayList);
        return panelDescriptionPage;
    }

    private int setupProviderPagesForPanelScheduling(ArrayList<OrionPanelBundleComponentData> componentDataArrayList, int insertionPosition) {
        boolean multilocationAllowed = false;
        if(!isTicketSchedulingFlow) {
            multilocationAllowed =  mCurrentAppointmentType.isMultilocationAllowed();

        } else {
            multilocationAllowed =  mSelectedTicket.isMultilocationAllowed();
        }


        int providerPageOffset = 0;

        // Without multi-location, one provider page is built from the first component's data.
        // Otherwise each component gets its own page, in list order.
        if(!multilocationAllowed){
            // create only 1 provider selection page using the data from the 1st appointment component
            final String providerPageId = UUID.randomUUID().toString();
            final AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(mContext, providerPageId);
            providerPage.setupLayoutForPanelComponentAppointment(componentDataArrayList.get(0));
            mWorkflowPages.put(providerPageId, providerPage);
            // The pre-increment places the first page at insertionPosition + 1, so it lands right
            // after the description page.
            mPageIds.add(insertionPosition + (++providerPageOffset), providerPageId);
        } else {
            // Create a new page for each component in the group ...
            for(OrionPanelBundleComponentData data: componentDataArrayList) {
                final String providerPageId = UUID.randomUUID().toString();
                final AppointmentProviderWorkflowPage providerPage = new AppointmentProviderWorkflowPage(mContext, providerPageId);
                providerPage.setupLayoutForPanelComponentAppointment(data);
                mWorkflowPages.put(providerPageId, providerPage);
                mPageIds.add(insertionPosition + (++providerPageOffset), providerPageId);
            }

        }
        // The count of provider pages inserted, which insertPagesForPanelScheduling uses to place
        // the options page.
        return providerPageOffset;
    }

    private void insertPanelTimeslotsDecisionPage(int insertPosition) {
        final String panelTimeslotsDecisionPageId = UUID.randomUUID().toString();
        PanelTimeslotsDecisionWorkflowPage panelTimeslotsDecisionPage = new PanelTimeslotsDecisionWorkflowPage(mContext, panelTimeslotsDecisionPageId);
        mWorkflowPages.put(panelTimeslotsDecisionPageId, panelTimeslotsDecisionPage);
        // Inserted one position after the given index, that is, after the last provider page.
        mPageIds.add(insertPosition+1, panelTimeslotsDecisionPageId);
    }

    private void setupPanelTimeslotsDecisionPage(final WorkflowPage nextPage) {
        // The options page is set up from the ticket or from the type, then shown.
        PanelTimeslotsDecisionWorkflowPage panelTimeslotsPage = (PanelTimeslotsDecisionWorkflowPage) nextPage;
        if(isTicketSchedulingFlow) {
            panelTimeslotsPage.setupLayoutForTicketScheduling(mSelectedTicket);
        } else {
            panelTimeslotsPage.setupLayoutForDirectScheduling(mCurrentAppointmentType);
        }
        setNextPage(nextPage);
    }


    public void processPanelTimeslotsSelection(ArrayList<OrionPanelBundleComponentData> orionPanelBundleComponentDataArrayList) {
        // Expects the options page to be the current page, because the cast is unconditional.
        PanelTimeslotsDecisionWorkflowPage panelTimeslotsPage = (PanelTimeslotsDecisionWorkflowPage) mCurrentPage;
        panelTimeslotsPage.refreshComponentsTimeslots(orionPanelBundleComponentDataArrayList);

    }

    /**
     * Sends a review request for all components before the panel review page is shown. It passes
     * true as the first flag where completeSchedulingForPanelBundleAppointment passes false.
     */
    private void setupReviewPageForPanelBundleAppointment(final WorkflowPage nextPage) {
        final AppointmentReviewWorkflowPage page = (AppointmentReviewWorkflowPage) nextPage;

        // A ticket supplies its visit type id and components. The direct flow uses the type's
        // mobile schedule index, which updatePanelDataAfterDTS may have replaced.
        String schedulingVisitTypeID = "";
        ArrayList<OrionPanelBundleComponentData> multiApptParts =  new ArrayList<>();
        boolean isBundle = false;
        if(isTicketSchedulingFlow) {
            isBundle = mSelectedTicket.isBundleAppointment();
            schedulingVisitTypeID = mSelectedTicket.getVisitTypeId();
            multiApptParts.addAll(Arrays.asList(mSelectedTicket.getMultiAppointmentData()));
        } else {
            schedulingVisitTypeID = mCurrentAppointmentType.getMobileScheduleIndex();
            multiApptParts.addAll(Arrays.asList(mCurrentAppointmentType.getMultiAppointmentData()));
        }

        // Panel flows remove the insurance page, so the self-pay answer is usually still null
        // here. False is sent in that case.
        if(mIsSelfPay == null) {
            // default to false when no value came from the insurance page
            mIsSelfPay = false;
        }

        mListener.showSpinner();
        SchedulingDataManager.getInstance().confirmForPanelBundle(schedulingVisitTypeID, true, true,
                null, multiApptParts, isBundle, mIsSelfPay,
                new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        mListener.hideSpinner();
                        ArrayList<OrionPanelBundleComponentData> multiApptParts = new ArrayList<OrionPanelBundleComponentData>();
                        String apptDisplayName = "";
                        // The display name prefers a name from a decision tree, then the type's
                        // external name unless it is blank, then the type's name. For tickets it
                        // falls back to the ticket's display name.
                        if(mCurrentAppointmentType != null) {
                            multiApptParts.addAll(Arrays.asList(mCurrentAppointmentType.getMultiAppointmentData()));

                            if(!TextUtils.isEmpty(mCurrentAppointmentDisplayName)) {
                                apptDisplayName = mCurrentAppointmentDisplayName ;
                            } else {
                                apptDisplayName = !mCurrentAppointmentType.getExternalName().trim().equals("")
                                        ? mCurrentAppointmentType.getExternalName() : mCurrentAppointmentType.getName();

                            }

                        } else if (mSelectedTicket != null) {
                            multiApptParts.addAll(Arrays.asList(mSelectedTicket.getMultiAppointmentData()));

                            if(!TextUtils.isEmpty(mCurrentAppointmentDisplayName)) {
                                apptDisplayName = mCurrentAppointmentDisplayName ;
                            } else {
                                apptDisplayName =  mSelectedTicket.getDisplayName();
                            }

                        }

                        OrionPanelBundleSchedulingReview response = SchedulingDataManager.getInstance().getPanelBundleReviewData();
                        //Hack to add reservationKey to the model
                        OrionPanelBundleComponentReviewInfo[] componentReviewInfo = response.getComponentsReviewInfo();
                        // Reservation keys are copied by position: review entry i goes to
                        // component i.
                        for(int i = 0; i < componentReviewInfo.length; i++) {
                            multiApptParts.get(i).setReservationKey(componentReviewInfo[i].getReservationKey());
                        }

                        // The review page gets the server's review data together with the
                        // components that now carry the reservation keys.
                        page.setupLayoutForPanelReview(response, apptDisplayName, multiApptParts);
                        setNextPage(nextPage);
                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        mListener.hideSpinner();
                        showOrionCallErrorForConfirm(connectionError);
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        mListener.hideSpinner();
                        showOrionCallUnspecificError();
                    }
                });
    }



    public void refreshTimeslotsPage(TimeslotsFilter filter) {
        // Does nothing unless the time slots page is showing.
        if (mCurrentPage instanceof TimeSlotsWorkflowPage) {
            TimeSlotsWorkflowPage page = (TimeSlotsWorkflowPage) mCurrentPage;
            page.refreshPage(filter);
        }
    }

    /**
     * Two modes. With a questionnaire already on screen, its answers are sent for the next set of
     * questions. Without one, the first questionnaire is built from the one embedded in the
     * appointment type.
     */
    private void setupQuestionnairePage(final WorkflowPage providerPage) {
        final String questionnairePageId = UUID.randomUUID().toString();
        if (mCurrentSHQuestionnaire != null) {
            final String questionnaireId = mCurrentSHQuestionnaire.getQuestionniareId();
            final Map<String, String> answersDictionary =  mCurrentSHQuestionnaire.getQuestionAnswers();
            // Get the next set of questions based on the previously selected answers and update the questionnaire UI
            mListener.showSpinner();
            // The request uses the current scheduling index and the id and answers of the
            // questionnaire on screen.
            SchedulingDataManager.getInstance().getQuestionnaireData(mCurrentSchedulingIndex,
                    questionnaireId, answersDictionary, new SchedulingDataManager.OrionResultListener() {
                        @Override
                        public void OrionCallSuccess() {
                            mListener.hideSpinner();
                            mCurrentQuestionnaire = SchedulingDataManager.getInstance().getQuestionnaire();

                            // A missing questionnaire in the result shows the retrieval error and
                            // keeps the user on the page.
                            if( mCurrentQuestionnaire == null)
                            {
                                String errorMsg = mContext.getResources().getString(R.string.retrieve_scheduling_info_error);
                                showError(errorMsg);
                            } else {

                                // Not allowed: a server message is shown in the contact-style info
                                // dialog. Without a message the generic questionnaire error is
                                // shown, and in both cases the user stays.
                                if(mCurrentQuestionnaire.isNotAllowed()) {
                                    if (!mCurrentQuestionnaire.getMessage().isEmpty()) {
                                        showErrorAsInfo(mCurrentQuestionnaire.getMessage());
                                        Log.d(TAG, "Cannot proceed further with questionnaire");
                                    } else {
                                        String errorMsg = mContext.getResources().getString(R.string.questionnaire_generic_error);
                                        showError(errorMsg);
                                    }
                                } else if(mCurrentQuestionnaire.getQuestions() != null && mCurrentQuestionnaire.getQuestions().length != 0 ) {

                                    // A result with questions but an empty scheduling id or
                                    // questionnaire id goes straight to the provider page with the
                                    // type's departments.
                                    if(mCurrentQuestionnaire.getSchedulingVisitTypeId().equals("") ||
                                            mCurrentQuestionnaire.getQuestionniareId().equals("") ||
                                            mCurrentQuestionnaire.getQuestions().length <= 0) {

                                        setupProviderPage(providerPage, mCurrentAppointmentType.getProviderDepartments(),
                                                mCurrentAppointmentType.getTeamAllowed(), mCurrentAppointmentType.getNewPatientVisit(),
                                                "");
                                    } else {
                                        // Otherwise the result becomes the model on screen, and a
                                        // new questionnaire page is inserted at current + 1. Its
                                        // visit type id replaces the scheduling index when they
                                        // differ.
                                        mCurrentSHQuestionnaire = SchedulingQuestionnaireAdapter.createQuestionnaire(mCurrentQuestionnaire);

                                        if (!mCurrentQuestionnaire.getSchedulingVisitTypeId().equals(mCurrentSchedulingIndex)) {
                                            mCurrentSchedulingIndex = mCurrentQuestionnaire.getSchedulingVisitTypeId();
                                        }

                                        QuestionnaireWorkflowPage questionnairePage = new QuestionnaireWorkflowPage(mContext, questionnairePageId, mCurrentSHQuestionnaire);
                                        questionnairePage.setDynamicType(true);
                                        mWorkflowPages.put(questionnairePageId, questionnairePage);
                                        int currentPageIndex = getCurrentPageIndex();
                                        mPageIds.add(currentPageIndex +1, questionnairePageId);
                                        setNextPage(questionnairePage);
                                    }
                                }
                                else {

                                    // No more questions: the questionnaire result supplies the
                                    // scheduling id, departments, team setting and message for the
                                    // provider page.
                                    if (!mCurrentQuestionnaire.getSchedulingVisitTypeId().equals(mCurrentSchedulingIndex)) {
                                        mCurrentSchedulingIndex = mCurrentQuestionnaire.getSchedulingVisitTypeId();
                                    }

                                    setupProviderPage(providerPage, mCurrentQuestionnaire.getProviderDepartments(),
                                            mCurrentQuestionnaire.isTeamAllowed(), mCurrentAppointmentType.getNewPatientVisit(),
                                            mCurrentQuestionnaire.getMessage());
                                }
                            }
                        }

                        @Override
                        public void OrionCallError(ConnectionError connectionError) {
                            mListener.hideSpinner();
                            showOrionCallError(connectionError);
                        }

                        @Override
                        public void OrionCallUnspecificError() {
                            mListener.hideSpinner();
                            showOrionCallUnspecificError();
                        }
                    });
        } else {
            // First questionnaire. It comes from the type itself, with no request. When the
            // scheduling index is empty, no page is shown.
            mCurrentQuestionnaire = mCurrentAppointmentType.getQuestionnaire();
            if (!mCurrentSchedulingIndex.equals("")) {
                mCurrentSHQuestionnaire = SchedulingQuestionnaireAdapter.createQuestionnaire(mCurrentQuestionnaire);
                QuestionnaireWorkflowPage questionnairePage = new QuestionnaireWorkflowPage(mContext, questionnairePageId, mCurrentSHQuestionnaire);
                questionnairePage.setDynamicType(true);
                mWorkflowPages.put(questionnairePageId, questionnairePage);
                int currentPageIndex = getCurrentPageIndex();
                mPageIds.add(currentPageIndex +1, questionnairePageId);
                setNextPage(questionnairePage);
            }
        }
    }

    /**
     * Sends a review request for the selected slot and, on success, fills and shows the review
     * page. The answers map is empty at this point; the final confirm collects the real answers.
     */
    private void setupReviewPage(WorkflowPage reviewPage) {
        final AppointmentReviewWorkflowPage page = (AppointmentReviewWorkflowPage) reviewPage;
        final HashMap<String, Map<String, String>> mapAnswers = new HashMap<>();

        mListener.showSpinner();
        // The tree id comes from the type in direct booking, from the ticket in ticket scheduling,
        // and is null for rescheduling.
        String decisionTreeID = mApptCsnForRescheduling == null && !isTicketSchedulingFlow ? mCurrentAppointmentType.getDecisionTreeId() :
                isTicketSchedulingFlow ? mSelectedTicket.getDecisionTreeId() : null;
        // The flags true, true mark this as the review call.
        // completeSchedulingForRegularAppointment sends false, true together with the reservation
        // key from this call's review data.
        SchedulingDataManager.getInstance().confirm(true, true,
                null, null, mSelectedTimeSlot, mapAnswers,
                mApptCsnForRescheduling, mTicketId, decisionTreeID, mReasonForVisitLine,
                mReasonForVisitValue, mTopicId, null, new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        mListener.hideSpinner();
                        String apptDisplayName = "";
                        // The display name prefers the decision-tree name, then the type's
                        // non-blank external name, then the type's name. For tickets it falls back
                        // to the ticket's display name.
                        if(mCurrentAppointmentType != null) {
                            if(!TextUtils.isEmpty(mCurrentAppointmentDisplayName)) {
                                apptDisplayName = mCurrentAppointmentDisplayName ;
                            } else {
                                apptDisplayName = !mCurrentAppointmentType.getExternalName().trim().equals("")
                                        ? mCurrentAppointmentType.getExternalName() : mCurrentAppointmentType.getName();
                            }

                        } else if (mSelectedTicket != null) {
                            if(!TextUtils.isEmpty(mCurrentAppointmentDisplayName)) {
                                apptDisplayName = mCurrentAppointmentDisplayName ;
                            } else {
                                apptDisplayName =  mSelectedTicket.getDisplayName();
                            }
                        }

                        page.setupLayout(SchedulingDataManager.getInstance().getVisitReviewData(), mSelectedTimeSlot, apptDisplayName, mLabsSelected);
                        setNextPage(reviewPage);
                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        mListener.hideSpinner();
                        // After the error is shown, a labs page on screen is stepped back to reach
                        // the time slots it came from. The slot selection is then cleared so the
                        // user can pick another one.
                        showOrionCallErrorForConfirm(connectionError);
                        if (mCurrentPage instanceof LabsWorkFlowPage) {
                            reversePage(); // back to the time slots the labs page came from
                        }
                        // Expects the current page to be time slots once the optional step back is
                        // done, because the cast is unconditional.
                        TimeSlotsWorkflowPage timeSlotsWorkflowPage = (TimeSlotsWorkflowPage) mCurrentPage;
                        timeSlotsWorkflowPage.clearSelectionAndRefresh();
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        mListener.hideSpinner();
                        showOrionCallUnspecificError();
                    }
                });
    }

    @Override
    protected void completeFlow() {
        // A declined ticket is handled first. A panel or bundle ticket, or a panel type, confirms
        // all components. Anything else confirms the single slot.
        if(mProceedToTicketDecline) {
            completeDeclineProcess();
        } else if((isTicketSchedulingFlow && mSelectedTicket != null && (mSelectedTicket.isPanelAppointment() || mSelectedTicket.isBundleAppointment())) ||
                (!isTicketSchedulingFlow && mCurrentAppointmentType != null && mCurrentAppointmentType.isPanelAppointment())) {
            completeSchedulingForPanelBundleAppointment();
        } else {
            completeSchedulingForRegularAppointment();
        }
    }

    private void completeDeclineProcess() {
        TicketDeclineWorkflowPage reviewPage = (TicketDeclineWorkflowPage) mCurrentPage;
        OrionTicketDeclineReasonCode selectedReason = reviewPage.getSelectedReason();

        // A bundle sends the first request id of each component; any other ticket sends its whole
        // request id list.
        ArrayList<String> requestIdsList = new ArrayList<>();
        if(mSelectedTicket.isBundleAppointment()) {
            OrionPanelBundleComponentData[] orionPanelBundleComponentDataArray = mSelectedTicket.getMultiAppointmentData();
            for(OrionPanelBundleComponentData componentData: orionPanelBundleComponentDataArray) {
                requestIdsList.add(componentData.getRequestIds().get(0));
            }
        } else {
            requestIdsList.addAll(mSelectedTicket.getRequestIdList());
        }

        mListener.showSpinner();
        // Sends the chosen reason code. Success and both failure callbacks all report the workflow
        // as completed.
        SchedulingDataManager.getInstance().declineTicket(selectedReason.getReasonCode(), requestIdsList,
                new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }
                });
    }

    private void completeSchedulingForRegularAppointment() {
        mListener.showSpinner();
        AppointmentReviewWorkflowPage reviewPage = (AppointmentReviewWorkflowPage) mCurrentPage;
        String comments = reviewPage.getComments();
        // Collects answers from every questionnaire page still in the map, keyed by questionnaire
        // id. A repeated id keeps whichever page the map iterates last.
        Map<String, Map<String, String>> mapAnswers = new HashMap<>();
        for (Map.Entry<String, WorkflowPage> entry : mWorkflowPages.entrySet()) {
            WorkflowPage page = entry.getValue();
            if (page instanceof QuestionnaireWorkflowPage) {
                QuestionnaireWorkflowPage qPage = (QuestionnaireWorkflowPage) page;
                mapAnswers.put(qPage.getQuestionniareModel().getQuestionniareId(),
                        qPage.getQuestionniareModel().getQuestionAnswers());
            }
        }

        // The tree id rule is the same as in setupReviewPage.
        String decisionTreeID = mApptCsnForRescheduling == null && !isTicketSchedulingFlow ? mCurrentAppointmentType.getDecisionTreeId() :
                isTicketSchedulingFlow ? mSelectedTicket.getDecisionTreeId() : null;
        // The reservation key is read from the review data stored by setupReviewPage's confirm, so
        // the review step must have succeeded before this call.
        SchedulingDataManager.getInstance().confirm(false, true,
                SchedulingDataManager.getInstance().getVisitReviewData().getReservationKey(), comments,
                mSelectedTimeSlot, mapAnswers, mApptCsnForRescheduling, mTicketId, decisionTreeID,
                mReasonForVisitLine, mReasonForVisitValue, mTopicId, mIsSelfPay, new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        mListener.hideSpinner();
                        // An API or connection error reports through the confirm messages without
                        // completing. An unspecific error completes the workflow.
                        showOrionCallErrorForConfirm(connectionError);
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }
                });
    }

    private void completeSchedulingForPanelBundleAppointment() {
        AppointmentReviewWorkflowPage reviewPage = (AppointmentReviewWorkflowPage) mCurrentPage;
        String comment = reviewPage.getComments();
        String panelBundleScheduleIndex = "";
        ArrayList<OrionPanelBundleComponentData>  multiAppointmentParts = new ArrayList<>();
        boolean isBundle = false;

        // A panel ticket sends the ticket's visit type id. A bundle ticket sends an empty index
        // with the bundle flag set. The direct flow sends the type's mobile schedule index.
        if(isTicketSchedulingFlow) {
            if(mSelectedTicket.isPanelAppointment()) {
                panelBundleScheduleIndex = mSelectedTicket.getVisitTypeId();
            } else if (mSelectedTicket.isBundleAppointment()) {
                isBundle = true;
            }

            multiAppointmentParts.addAll(Arrays.asList(mSelectedTicket.getMultiAppointmentData()) );

        } else {
            panelBundleScheduleIndex = mCurrentAppointmentType.getMobileScheduleIndex();
            multiAppointmentParts.addAll(Arrays.asList(mCurrentAppointmentType.getMultiAppointmentData()));
        }


        mListener.showSpinner();
        // Sends the comment, the components with their reservation keys from the review step, and
        // the self-pay value defaulted there.
        SchedulingDataManager.getInstance().confirmForPanelBundle(panelBundleScheduleIndex, false, true,
                comment, multiAppointmentParts, isBundle, mIsSelfPay, new SchedulingDataManager.OrionResultListener() {
                    @Override
                    public void OrionCallSuccess() {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }

                    @Override
                    public void OrionCallError(ConnectionError connectionError) {
                        mListener.hideSpinner();
                        showOrionCallErrorForConfirm(connectionError);
                    }

                    @Override
                    public void OrionCallUnspecificError() {
                        mListener.hideSpinner();
                        mListener.workflowIsCompleted();
                    }
                });

    }

    /**
     * Expects the labs page to be the current page, because the cast is unconditional.
     */
    public void updateLabsPageTests(String selectedLabsOrderName) {
        LabsWorkFlowPage labsPage = (LabsWorkFlowPage)mCurrentPage;
        labsPage.updateManualLabTests(selectedLabsOrderName);
    }

}
