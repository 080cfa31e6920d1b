/*
 * Hosts the e-checkin workflow pages around the shared ECheckinEngine singleton, which must
 * already hold the appointment when the activity starts. When the pages finish,
 * workflowIsCompleted first marks the appointment arrived through ArrivalManager for Arrival
 * launches that carry a notification. It then shows a closing dialog chosen by launch type and
 * appointment kind, listing any disabled Bluetooth, location, notification or nearby-device
 * settings. completedIsInProcessing links that dialog to completeWorkflow: once it is set,
 * dismissing a window message ends the activity, with a result for UI and Notification launches.
 * onActivityResult sends results from sub-screens back into ECheckinPagesFlow so the matching page
 * can refresh.
 */
package org.lanvedor.myhealth.echeckin;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.billing.CreditCard;
import epic.mychart.messages.HistoryQuestionnaire;
import epic.mychart.sharedmodel.Questionnaire;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;

import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.echeckin.pages.ECheckinAllergiesPage;
import org.lanvedor.myhealth.echeckin.pages.ECheckinMedicationsPage;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHDialogTopic;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.permissions.PermissionsUtility;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.model.billing.PaymentBankAccount;

public class ECheckinActivity extends WorkflowActivity {

    /**
     * Read from the "CSN" extra of the launching intent.
     */
    String csn;
    /**
     * Set at the start of workflowIsCompleted. windowMessageDismissed finishes the workflow only
     * when it is true, so messages dismissed mid-workflow do not end the activity.
     */
    boolean completedIsInProcessing = false;
    /**
     * Package-private, so other classes in the package can set it. This class only reads it when
     * building the completion result.
     */
    boolean questionnairesCompleted = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        csn = intent.getStringExtra("CSN");

        // Without an appointment in the engine no page flow is built and the activity finishes
        // immediately.
        if (ECheckinEngine.getCheckinEngineInstance().getOrionAppointment() != null) {
            mPagesFlow = new ECheckinPagesFlow(this);
            // Back navigation is turned off for this workflow, and the progress indicator is shown
            // only when the flow has more than one page.
            mAllowedToGoBack = false;
            if (mPagesFlow.getNumberOfPagesInFlow() > 1) {
                mHideProgressIndicator = false;
            }

        } else {
            Log.d("ECheckinActivity", "********* onCreate() - OrionAppointment is NULL - exiting activity ***********");
            finish();

        }
    }


    @Override
    public void workflowIsCompleted() {
        // Set before the asynchronous markAsArrived call, so a message dismissed after either
        // callback still triggers completeWorkflow.
        completedIsInProcessing = true;

        // Only Arrival launches that also carry an appointment notification call markAsArrived.
        // Every other case goes straight to the permission check and closing dialog.
        if((ECheckinEngine.getCheckinEngineInstance().getLaunchType() == ECheckinEngine.CheckinLaunchType.Arrival) && (ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification() != null)) {

            MyHealthDebugLog.getInstance().debugCheckin("Complete Echeckin launched from Arrival, Appointment: " + ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().toString());

            // All arrival arguments come from the engine's notification, and the beacon name is
            // looked up by that notification's department id.
            ArrivalManager.getInstance().markAsArrived(
                    ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getEnvironment(),
                    ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getSecurityTicket(),
                    ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getCSN(),
                    ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getAppointmentTime(),
                    ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getDepartmentId(),
                    ArrivalManager.getInstance().getBeaconInfoFromDepartmentId(ECheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getDepartmentId()).getName(),
                    new ArrivalManager.ArrivalCompletionListener() {
                        @Override
                        public void onArrivalComplete() {
                            MyHealthDebugLog.getInstance().debugArrival("ECheckinActivity Marking appointment as arrived - Successful from E CheckinBase");
                            // On success, the flow joins the same closing-dialog path used by
                            // non-arrival launches.
                            checkEArrivalPermission();
                        }

                        @Override
                        public void onOrionCallFailed(OrionAPIResult data) {
                            MyHealthDebugLog.getInstance().debugArrival("ECheckinActivity OrionCallFAILED for Marking appointment as arrived - Failed Meta Code: " + data.getConnectionError().getCode() + ", ErrorMessage: " + data.getConnectionError().getMessage() + "CALL FAIL: JSON: " + (data.getResponseObject() != null ? data.getResponseObject().dumpOrionJsonAsString() : ""));
                            // On failure an info message replaces the closing dialog. Because
                            // completedIsInProcessing is already true, dismissing it still reaches
                            // completeWorkflow.
                            displayInfoMessage(getResources().getString(R.string.shc_echeckinArrivalNotComplete), getResources().getString(R.string.dialog_title_success), true);
                        }
                    }
            );
        } else {
            checkEArrivalPermission();
        }
    }


    /**
     * Returns true as soon as any history questionnaire or questionnaire is unfilled, and false
     * when both lists are empty or fully filled. For example, one filled history questionnaire
     * plus one unfilled questionnaire gives true.
     */
    public boolean anyQuestionnairesInAppointment() {
        Appointment appointment = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment();
        if (appointment.getHistoryQuests().size() > 0) {
            for (HistoryQuestionnaire quest : appointment.getHistoryQuests()) {
                if (!quest.isFilled())
                    return true;
            }
        }

        if (appointment.getQuestionnaires().size() > 0) {
            for (Questionnaire quest : appointment.getQuestionnaires()) {
                if (!quest.isBeenFilled())
                    return true;
            }
        }

        return false;
    }

    private void checkEArrivalPermission() {
        // Only the fine-location permission is checked here; device-level settings are checked in
        // showECheckinSuccessDialog.
        boolean locationAllowed = PermissionsUtility.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        showECheckinCompleteDialog(locationAllowed);
    }


    private void showECheckinCompleteDialog(boolean locationAllowed) {
        ECheckinEngine.CheckinLaunchType launchType = ECheckinEngine.getCheckinEngineInstance().getLaunchType();

        // Arrival uses the arrival dialog, Notification and UI share the notification dialog, and
        // any other launch type shows nothing.
        switch (launchType) {
            case Arrival:
                MyHealthDebugLog.getInstance().debugArrival("Show EcheckIn Arrival Dialog after ECheckin Complete for Launch Type: Arrival");
                showECheckinArrivalDialog(locationAllowed);
                break;
            case Notification: {
                MyHealthDebugLog.getInstance().debugNotification("Show EcheckIn Notification Dialog for LaunchType: Notification");
                showECheckinNotificationDialog(locationAllowed);
                break;
            }
            case UI: {
                MyHealthDebugLog.getInstance().debugArrival("Show EcheckIn Notification Dialog for LaunchType: UI");
                showECheckinNotificationDialog(locationAllowed);
                break;
            }
            default:
                break;
        }
    }

    private void showECheckinArrivalDialog(boolean locationAllowed) {

        showECheckinSuccessDialog(locationAllowed, true);
    }

    private void showECheckinNotificationDialog(boolean locationAllowed) {

        // All three checks read the appointment's patient instruction, and the video check also
        // uses the telemedicine flag.
        boolean isPhoneAppointment = SHCMiscUtilities.isPhoneAppointment(ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getPatientInstruction());
        boolean isVideoAppointment = SHCMiscUtilities.isVideoAppointment(ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getPatientInstruction(), ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().isTelemedicine());
        boolean isInPersonAppointment = SHCMiscUtilities.isGeneralAppointment(ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getPatientInstruction());

        // If any of the three kinds matches, only a thank-you with "Done" is shown and the
        // settings dialog is skipped.
        if(isPhoneAppointment || isVideoAppointment || isInPersonAppointment){
            displaySuccessMessage(getResources().getString(R.string.shc_echeckinThankYou), "Done", true);
        }else{
            // Otherwise, a department not enabled for arrivals gets its own message, and only
            // enabled departments get the settings dialog, with isArrival false.
            if (!ECheckinEngine.getCheckinEngineInstance().isDepartmentEnabledForArrivals()) {
                displaySuccessMessage(getResources().getString(R.string.shc_echeckinDeptNotEnabled), "Success", true);
            } else {
                showECheckinSuccessDialog(locationAllowed, false);

            }
        }
    }

    private void showECheckinSuccessDialog(boolean locationAllowed, boolean isArrival) {

        // The message starts as either the arrival-complete text or the thank-you text, and the
        // settings notes are appended to it.
        String message = "";

        if (isArrival) {
            message = message + getResources().getString(R.string.shc_echeckinArrivalComplete);
        } else {
            message = message + getResources().getString(R.string.shc_echeckinThankYou);
        }

        boolean bluetoothEnabled = SHCMiscUtilities.isBluetoothEnabledOnDevice();
        boolean locationEnabled = SHCMiscUtilities.isLocationServicesEnabled(getApplicationContext());
        // Defaults to true because the BLUETOOTH_SCAN runtime permission exists only from Android
        // 12 (S). Before that it never adds a note.
        boolean nearbyDevicesEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            nearbyDevicesEnabled = PermissionsUtility.isPermissionGranted(this, Manifest.permission.BLUETOOTH_SCAN);
        }
        boolean notificationsEnabled = SHCMiscUtilities.isNotificationAllowed(getApplicationContext());

        // If any of the five checks fails, an HTML fragment is appended with one bold line per
        // missing item, separated by <br>.
        if (!bluetoothEnabled || !locationEnabled || !notificationsEnabled || !locationAllowed || !nearbyDevicesEnabled) {
            StringBuilder messageBuilder = new StringBuilder(" ");
            messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableSettingsMessage));
            messageBuilder.append("<br><br><b>");
            if (!bluetoothEnabled) {
                messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableBluetoothMessage)).append("<br>");
            }

            if (!locationEnabled) {
                messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableLocationMessage)).append("<br>");
            }

            if (!notificationsEnabled) {
                messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableNotificationMessage)).append("<br>");
            }

            // On S and later the missing permission gets its own line. Below S, the location line
            // is added here only when location services are on, since the off case already added
            // it above. For example, pre-S with services off and permission denied gives one
            // location line, not two.
            if (!locationAllowed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableLocationPermissionMessage)).append("<br>");
                } else if (locationEnabled) {
                    messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableLocationMessage)).append("<br>");
                }
            }

            if (!nearbyDevicesEnabled) {
                // The nearby-devices line comes last and gets no trailing <br>.
                messageBuilder.append(getResources().getString(R.string.shc_echeckinEnableNearbyDevicesMessage));
            }

            message = message + messageBuilder.append("</b>").toString();
        } else if (!isArrival) {
            message = message + " Please inform the front desk when you arrive at the clinic.";
        }

        SHCMessageDialog.Builder dialogBuilder = new SHCMessageDialog.Builder(this)
                .setTitle(getResources().getString(R.string.shc_title_almostdone))
                .setMessage(message).setDialogType(SHCMessageDialog.DialogType.Confirm)
                .setTopic(SHDialogTopic.LOCATION)
                .showCloseButton(true);

        SHCMessageDialog dialog = dialogBuilder.create();

        // Uses the same five-way condition as above, so the settings button appears exactly when
        // the message lists missing settings.
        if (!bluetoothEnabled || !locationEnabled || !notificationsEnabled || !locationAllowed || !nearbyDevicesEnabled) {
            MessageDlgButtonDescriptor buttonDescriptor = new MessageDlgButtonDescriptor();
            buttonDescriptor.title = getResources().getString(R.string.update_settings_button_title);
            buttonDescriptor.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            // The button opens this app's system settings and finishes the activity directly. It
            // bypasses completeWorkflow, so this path sets no result.
            buttonDescriptor.listener = v -> {
                PermissionsUtility.openApplicationSettings(this, this.getPackageName());
                finish();
            };
            ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
            buttonList.add(buttonDescriptor);
            PopupButtonListAdapter adapter = new PopupButtonListAdapter(this, dialog, buttonList);

            dialog.getButtonListView().setAdapter(adapter);
        }
        displayPopupMessage(dialog, true);
    }

    @Override
    protected void windowMessageDismissed() {
        // Dismissals before completion has started are ignored here.
        if (completedIsInProcessing) {
            completeWorkflow();
        }

    }

    @Override
    public void cleanupOnCancel() {
        // Cancelling on the medications page files medications, and cancelling on the allergies
        // page files allergies with null and false. Other pages do nothing extra.
        WorkflowPage currentPage = ((ECheckinPagesFlow) mPagesFlow).getCurrentPage();
        if (currentPage instanceof ECheckinMedicationsPage) {
            ((ECheckinPagesFlow) mPagesFlow).fileMedicationsOnCancel();
        } else if (currentPage instanceof ECheckinAllergiesPage) {
            ((ECheckinPagesFlow) mPagesFlow).fileAllergies(null, false);
        }
    }

    public void completeWorkflow() {
        // UI and Notification launches return REQUEST_CODE_E_CHECK_IN with the questionnaire flag;
        // other launch types finish with no result set.
        if ((ECheckinEngine.getCheckinEngineInstance().getLaunchType() == ECheckinEngine.CheckinLaunchType.UI)
                || (ECheckinEngine.getCheckinEngineInstance().getLaunchType() == ECheckinEngine.CheckinLaunchType.Notification)) {
            Intent intent = new Intent();
            intent.putExtra("AllQuestionnairesCompleted", questionnairesCompleted);
            // The request-code constant is passed as the result code, so the caller must compare
            // resultCode against it rather than RESULT_OK.
            setResult(Constants.REQUEST_CODE_E_CHECK_IN, intent);
            finish();

        } else
            finish();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each known request code is routed to a refresh on the ECheckinPagesFlow, and unknown
        // codes are ignored.
        switch (requestCode) {

            case Constants.REQUEST_CODE_ADD_NEW_MEDICATION_RESULT:
            case Constants.REQUEST_CODE_REMOVE_MEDICATION_RESULT:
                // Medications refresh only when the "ActionSuccess" extra is true; missing data or
                // false leaves the page unchanged.
                if (data != null) {
                    boolean success = data.getBooleanExtra("ActionSuccess", false);
                    if (success) {
                        ((ECheckinPagesFlow) mPagesFlow).refreshMedications();
                    }
                }
                break;

            case Constants.REQUEST_CODE_ADD_NEW_PHARMACY_RESULT:

                if (data != null) {
                    // getStringExtra returns null for an absent key, so zip or id may reach
                    // refreshPharmacies as null.
                    String pharmacyZip = data.getStringExtra("PreferredZipcode");
                    String pharmacyId = data.getStringExtra("AddedPharmacyId");
                    ((ECheckinPagesFlow) mPagesFlow).refreshPharmacies(pharmacyZip, pharmacyId);
                }
                break;

            case Constants.REQUEST_CODE_NEW_CARD_UPDATE_STATUS:
                // Without result data the copay page is still refreshed, with a null card.
                if (data != null) {
                    CreditCard newCard = (CreditCard) data.getExtras().getParcelable("newCard");
                    ((ECheckinPagesFlow) mPagesFlow).refreshCopayPageWithNewCard(newCard);
                } else {
                    ((ECheckinPagesFlow) mPagesFlow).refreshCopayPageWithNewCard(null);
                }
                break;

            case Constants.REQUEST_CODE_NEW_BANKACCOUNT_UPDATE_STATUS:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    PaymentBankAccount account = (PaymentBankAccount) bundle.getSerializable("newAccount");
                    ((ECheckinPagesFlow) mPagesFlow).refreshCopayPageWithNewAccount(account);
                } else {
                    ((ECheckinPagesFlow) mPagesFlow).refreshCopayPageWithNewAccount(null);
                }
                break;

            case Constants.REQUEST_CODE_EXTERNAL_PAYMENT_UPDATE_STATUS:
                // RESULT_OK re-fetches saved cards, and any other result refreshes the copay page
                // with a null card.
                if (resultCode == RESULT_OK) {
                    ((ECheckinPagesFlow) mPagesFlow).refreshCopayPageWithGetSavedCards();
                } else {
                    ((ECheckinPagesFlow) mPagesFlow).refreshCopayPageWithNewCard(null);
                }
                break;

            case Constants.REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS:
                if (data != null) {
                    // The insurance page refreshes only when "InsuranceUpdateStatus" is true.
                    boolean success = data.getBooleanExtra("InsuranceUpdateStatus", false);
                    if (success) {
                        ((ECheckinPagesFlow) mPagesFlow).refreshInsurancePage();
                    }
                }
                break;

            case Constants.REQUEST_CODE_ADD_NEW_ALLERGY_RESULT:
                if(data != null){
                    // Pending allergies refresh only when the "result" extra is true.
                    boolean isSuccess = data.getBooleanExtra("result", false);
                    if(isSuccess){
                        ((ECheckinPagesFlow)mPagesFlow).refreshPendingAllergies();
                    }
                }
                break;

            case Constants.REQUEST_CODE_SIGN_DOC: // Document signing
                if (data != null) {
                    // A missing extra defaults to 0, so only an explicit 1 refreshes the documents
                    // page.
                    int success = data.getIntExtra("SIGN_DOC_RESULT", 0);
                    if (success == 1)
                        ((ECheckinPagesFlow) mPagesFlow).refreshDocumentsPage();
                }
                break;
        }
    }

}
