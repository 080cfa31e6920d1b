/*
 * Runs the appointment's questionnaires inside an embedded QuestionnaireWebView and tracks
 * progress as an "N of M QUESTIONNAIRES" bottom-button title. setupLayout counts the unfilled
 * questionnaires up front, loads the questionnaire page for the check-in CSN and starts the page
 * Incomplete. The web view then reports back through the listener methods at the end of the class.
 * A submission advances the counter, a finish request re-fetches the appointment from the server
 * to confirm every questionnaire is filled, and a server or parsing error blanks the web view and
 * logs the event. The hosting context is cast to WorkflowActivity, MyChartActivity and
 * WorkflowPagesFlow.FlowEventsListener, so it must be all three.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultRegistry;
import androidx.lifecycle.LifecycleOwner;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.appointments.AppointmentService;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.utilities.WPWeb;
import epic.mychart.utilities.WPXML;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * View for showing E Check In questionnaires UI
 */
public class ECheckinQuestionnairePage extends WorkflowPage implements QuestionnaireWebView.QuestionnaireWebViewEventListener {

    private final static String TAG = "ECheckinQuestionnairePage";
    private QuestionnaireWebView mQuestionnaireWebView;
    /**
     * Count of unfilled questionnaires, taken once in setupLayout; it does not change as
     * questionnaires are submitted.
     */
    private int initialNumberOfQuestionnairesToComplete = 0;

    /**
     * 1 of N, where N is the number of Questionnaires
     */
    private int questionnaireIndex = 1;

    public ECheckinQuestionnairePage(Context context, String pageId) {
        super(context);
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.shc_echeckin_questionnaire_view, null);
        mPageId = pageId;
        this.setContentView(view);

        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInQuestionnaires.geteCheckInStepID();
    }

    public void setupLayout() {
        ECheckinHeaderView headerView = (ECheckinHeaderView)findViewById(R.id.echeckin_header_view);
        // The empty second argument hides the header's subtitle.
        headerView.setupView(getContext().getString(R.string.echeckin_qnr_initial_subtitle), "");
        setInitialNumberOfQuestionnairesToComplete();
        // Example: with 3 unfilled questionnaires and the index at 1, the title reads "1 of 3
        // QUESTIONNAIRES".
        mBottomButtonTitle = questionnaireIndex + " of " + initialNumberOfQuestionnairesToComplete + " QUESTIONNAIRES";

        // Looked up lazily because registerUploadImageResultLauncher may already have bound it;
        // either method can run first.
        if (mQuestionnaireWebView == null) {
            mQuestionnaireWebView = (QuestionnaireWebView)findViewById(R.id.questionnaire_webview);
        }

        mQuestionnaireWebView.setQuestionnaireWebViewEventListener(this);
        // The CSN comes from the check-in appointment itself, even when the count above used a
        // matching component appointment.
        mQuestionnaireWebView.loadWebpage("AppointmentQuestionnaires",
                ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN());
        mQuestionnaireWebView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        switch (event.getAction()) {
                            case (MotionEvent.ACTION_UP): {
                                // Give the web view focus when the touch is released
                                mQuestionnaireWebView.requestFocus();
                                // Returning false leaves the event unconsumed, so the web view
                                // still handles the tap or scroll itself.
                                handled = false;
                            }
                        }
                        return handled;
                    }
                }
        );

        // Next stays disabled until the server confirms a finish or an error occurs.
        setPageState(PageState.Incomplete);
    }

    /**
     * Registers the image upload result launchers of the questionnaire web view
     * @param activityResultRegistry Result registry for an Activity
     * @param lifecycleOwner Activity that implements LifecycleOwner interface
     */
    public void registerUploadImageResultLauncher (ActivityResultRegistry activityResultRegistry, LifecycleOwner lifecycleOwner) {
        if (mQuestionnaireWebView == null) {
            mQuestionnaireWebView = (QuestionnaireWebView) findViewById(R.id.questionnaire_webview);
        }

        mQuestionnaireWebView.registerUploadImageResultLauncher(activityResultRegistry, lifecycleOwner);
    }


    @Override
    public boolean onBackPressed() {
        mQuestionnaireWebView.onBackPressed();
        // Always reports the back press as handled, whatever the web view did with it.
        return true;
    }

    @Override
    public void cleanupOnBackButtonTap() {
        super.cleanupOnBackButtonTap();
    }

    /**
     * Updates the status of the questionnaire and updates the navigation button state.
     * @param status - true if questionnaire is complete, false otherwise.
     */
    private void updateQuestionnaireStatus(boolean status) {
        // true comes only from onShouldFinishQuestionnaire; onPageFinishedNoError and onFinish
        // pass false, which keeps the page Incomplete.
        if (status) {
            // Hide the WebView
            mQuestionnaireWebView.setVisibility(GONE);
            // The web view is hidden first, so the header message set by the check or by
            // handleNetworkError is what remains visible.
            confirmQuestionnairesAreDoneAndUpdate();
        } else {
            // Only update navigation button state
            updateNavigationButtonState(false);
        }
    }

    /**
     * Updates the bottom button title when the user completes a questionnaire.
     * Example: if there are three Questionnaires to get done, and the user just finished the
     * first Questionnaire, the button should update to "2 of 3 QUESTIONNAIRES".
     */
    private void updateBottomButtonTitle() {
        questionnaireIndex++;
        // Example: with 3 to complete, submissions move the index to 2 and then 3 and update the
        // title each time; the third moves it to 4, which fails this check, so the title stays "3
        // of 3".
        if (questionnaireIndex <= initialNumberOfQuestionnairesToComplete) {
            mBottomButtonTitle = questionnaireIndex + " of " + initialNumberOfQuestionnairesToComplete + " QUESTIONNAIRES";
            ((WorkflowActivity)getContext()).updateNavigationAndBottomButtonTitles();
        }
    }

    /**
     * Handles UI for network error.
     */
    private void handleNetworkError() {
        // Blanks the web view so the failed questionnaire content is no longer shown.
        mQuestionnaireWebView.loadUrl("about:blank");
        mBottomButtonTitle = "";
        ((WorkflowActivity)getContext()).updateNavigationAndBottomButtonTitles();

        // Enables Next even though the questionnaires were not confirmed, so the user can move
        // past this step after an error.
        updateNavigationButtonState(true);
        // Show the header
        ECheckinHeaderView headerView = (ECheckinHeaderView)findViewById(R.id.echeckin_header_view);
        headerView.setupView(getContext().getString(R.string.shc_echeckin_qnr_error_msg), "");

        HashMap<String, Object> info = new HashMap<>();
        info.put("csn", ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN());
        info.put("logTimeStamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
        // isSubject is true when a current user relationship id is set.
        info.put("isSubject", !TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId()));
        info.put("currentStep", OrionECheckinStatus.CheckinSteps.translatePageType(
                getPageType().toLowerCase()));
        info.put("action", "qnr_submit_network_error");
        OrionApi.logEvent(OrionLogEventType.E_CHECK_IN, info, null);
    }

    /**
     * Sets the initial number of questionnaires to complete, used for the
     * "N of M QUESTIONNAIRES" bottom button title.
     */
    private void setInitialNumberOfQuestionnairesToComplete() {
        Appointment currentAppointment = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment();
        if (currentAppointment.isCompositeAppointment()) {
            // Use the component appointment matching the check-in appointment
            String csn = ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getCsn();
            // Iterates over a copy of the component list.
            ArrayList<Appointment> componentAppointments = new ArrayList<>(ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getComponentAppointments());
            // When several components share this CSN, the last one wins; when none matches, the
            // composite appointment itself is counted.
            for (Appointment appointment : componentAppointments){
                if(appointment.getCSN().equals(csn)){
                    currentAppointment = appointment;
                }
            }
        }

        // Example: two regular questionnaires with one filled, plus one unfilled history
        // questionnaire, give a count of 2.
        int numOfIncompleteQuestionnaires = 0;
        for (Questionnaire questionnaire : currentAppointment.getQuestionnaires()) {
            if (!questionnaire.isBeenFilled())
                numOfIncompleteQuestionnaires++;
        }
        for (HistoryQuestionnaire questionnaire : currentAppointment.getHistoryQuests()) {
            if (!questionnaire.isFilled())
                numOfIncompleteQuestionnaires++;
        }
        initialNumberOfQuestionnairesToComplete = numOfIncompleteQuestionnaires;
    }

    /**
     * Performs the necessary operations and state updates in the case that the user completes all
     * of the questionnaires or there is an issue with retrieving the call for the future appointment
     * details.
     */
    private void confirmQuestionnairesAreDoneAndUpdate() {
        Appointment currentAppointment = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment();
        try {
            // The completion check uses a fresh copy of the appointment details from the server,
            // parsed below, not the cached appointment objects.
            AppointmentService.loadFutureAppointmentDetails(
                    currentAppointment.getCSN(),
                    false,
                    currentAppointment.getOrganizationInfo(),
                    new AppointmentService.OnFutureAppointmentDetailsLoadListener() {
                        @Override
                        public void onFutureAppointmentDetailsNotLoaded(WPCallInformation callInfo) {
                            handleNetworkError();
                        }

                        @Override
                        public void onFutureAppointmentDetailsLoaded(String data) {
                            try {
                                Appointment appointment = new Appointment();
                                // The response is XML, and it is parsed into a new Appointment
                                // under the "Appointment" element name to get the current filled
                                // flags.
                                appointment.parse(WPXML.getParser(data), "Appointment");
                                List<Questionnaire> questionnaireList = appointment.getQuestionnaires();
                                List<HistoryQuestionnaire> historyQuestionnaires = appointment.getHistoryQuests();

                                // Starts true, so an appointment with no questionnaires of either
                                // kind counts as done.
                                boolean qnrsAllDone = true;

                                for (Questionnaire questionnaire : questionnaireList) {
                                    if (!questionnaire.isBeenFilled()) {
                                        qnrsAllDone = false;
                                        break;
                                    }
                                }

                                // History questionnaires are checked only if every regular one is
                                // filled.
                                if(qnrsAllDone) {
                                    for (HistoryQuestionnaire questionnaire : historyQuestionnaires) {
                                        if (!questionnaire.isFilled()) {
                                            qnrsAllDone = false;
                                            break;
                                        }
                                    }
                                }

                                ECheckinHeaderView headerView = (ECheckinHeaderView)findViewById(R.id.echeckin_header_view);

                                if (qnrsAllDone) {
                                    // Clear out the bottom button title and mark the step complete.
                                    mBottomButtonTitle = "";
                                    // Records completion on the shared check-in engine before the
                                    // page state changes.
                                    ECheckinEngine.getCheckinEngineInstance().setQuestionnairesCompleted();
                                    ((WorkflowActivity)getContext()).updateNavigationAndBottomButtonTitles();
                                    updateNavigationButtonState(true);
                                    headerView.setupView(getContext().getString(R.string.shc_echeckin_qnr_allcompleted_subtitle), "");
                                    // Returning here keeps the finish-later log and subtitle below
                                    // for the incomplete case only.
                                    return;
                                }

                                HashMap<String, Object> logInfo = new HashMap<>();
                                logInfo.put("csn", ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN());
                                logInfo.put("logTimeStamp", Long.toString(Calendar.getInstance().getTimeInMillis()));
                                logInfo.put("isSubject", !TextUtils.isEmpty(SHCMiscUtilities.getCurrentUserRelationshipId()));
                                logInfo.put("currentStep", OrionECheckinStatus.CheckinSteps.translatePageType(
                                        getPageType().toLowerCase()));
                                logInfo.put("action", "qnr_finish_later");
                                OrionApi.logEvent(OrionLogEventType.E_CHECK_IN, logInfo, null);

                                // The page state is not changed on this path, and the web view
                                // hidden earlier stays hidden.
                                headerView.setupView(getContext().getString(R.string.shc_echeckin_qnr_notfinished_subtitle), "");

                            } catch (Exception ex) {
                                // Any exception while parsing or checking takes the same path as a
                                // failed request.
                                handleNetworkError();
                            }
                        }
                    }
            );
        } catch (Exception ex) {
            // Covers exceptions thrown while starting the request, as opposed to failures the
            // listener reports.
            handleNetworkError();
        }
    }

    private void updateNavigationButtonState(boolean enableNextButton) {
        // true maps to Complete and false to Incomplete; the page state is the only thing this
        // method changes.
        PageState state = enableNextButton ? WorkflowPage.PageState.Complete : WorkflowPage.PageState.Incomplete;
        setPageState(state);
    }

    /**
     * The spinner is shown by the hosting flow, not by the page.
     */
    @Override
    public void onShowSpinner() {
        ((WorkflowPagesFlow.FlowEventsListener)getContext()).showSpinner();
    }

    @Override
    public void onHideSpinner() {
        ((WorkflowPagesFlow.FlowEventsListener)getContext()).hideSpinner();
    }
    @Override
    public void onCheckTaskStatus(String status) {
        // no-op
    }
    @Override
    public void onShouldFinishQuestionnaire() {
        // The web view's finish request is the only path that hides the web view and starts the
        // server check.
        updateQuestionnaireStatus(true);
    }

    @Override
    public void onInvalidateOptionsMenu(boolean isQnrActivity) {
        // no-op
    }

    @Override
    public void onQuestionnaireSubmitted() {
        // Each submission advances the counter by one.
        updateBottomButtonTitle();
    }

    @Override
    public void onServerError() {
        handleNetworkError();
    }

    @Override
    public void onPageFinishedNoError() {
        updateQuestionnaireStatus(false);
    }

    @Override
    public void onFinish() {
        updateQuestionnaireStatus(false);
    }

    @Override
    public void onShowOpenUrlExternallyDialog(String url) {
        ((MyChartActivity) getContext()).displayYesNoAlert(
                R.string.web_goto_browser,
                0,
                R.string.generic_continue,
                R.string.web_no,
                button -> {
                    // Continue opens the browser only for a non-empty url; the No choice has no
                    // handler.
                    if (!TextUtils.isEmpty(url)) {
                        WPWeb.launchBrowser((MyChartActivity) getContext(), url);
                    }
                },
                null,
                new Object[]{url});
    }

    /**
     * Failed web tasks go to the hosting MyChartActivity, with showErrorMessage passed through
     * unchanged.
     */
    @Override
    public void onHandleFailedTask(WPCallInformation callInfo, boolean showErrorMessage) { ((MyChartActivity)getContext()).handleFailedTask(callInfo, showErrorMessage); }

}
