/*
 * Provides the shared behaviour for the e-check-in step screens: reporting step status to
 * OrionApi, choosing which step screen opens next, finishing the check-in and showing the closing
 * dialog. A step screen calls updateECheckinStatus. On success, getECheckInNextStep reads the
 * status map held by the CheckinEngine singleton and opens the first remaining step (insurance,
 * then copay, then document signing) that is not started or in progress; if none remains, it calls
 * completeECheckin. completeECheckin reports the completed status. For check-ins launched by an
 * arrival, it first marks the appointment arrived through ArrivalHandler, and then the launch type
 * picks which completion dialog appears. Both OrionApi calls show the loading dialog first and
 * dismiss it in their callback.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import epic.mychart.android.library.R;

import java.util.HashMap;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.esignature.DocumentListActivity;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.ArrivalHandler;
import org.lanvedor.myhealth.utilities.CheckinEngine;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class SHCECheckinBaseActivity extends SHCPostLoginBaseActivity
{
    public static String TAG = SHCECheckinBaseActivity.class.getSimpleName();
    /**
     * Sent with every status update as the identifier type for the appointment's CSN.
     */
    protected String appointmentType = "CSN";
    protected String EMPTY_STRING = "";
    private static final String SHCDIALOGFRAGMENT_TAG = "SHCDialogFragment";
    /**
     * Set only by updateECheckinStatus and later passed to handleError, including from the failure
     * path of completeECheckin.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the base onCreate and pads line_one and line_two, so both views must
        // already be assigned by then.
        setECheckinLandingStyle();
    }

    public void updateECheckinStatus(Context context, String echeckinStatus, String stepIdentifier, String journeyStepId, final CheckinEngine.SHCECheckinSteps currentStep) {

        this.mContext = context;
        // getEcheckInStatusByName parses the status as an integer, so a non-numeric status throws
        // here before any request is sent.
        MyHealthDebugLog.getInstance().debugCheckin("ECheckin Status: " + getEcheckInStatusByName(echeckinStatus));
        showLoadingDialog();
        OrionApi.updateECheckinStatus(CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN(), appointmentType, echeckinStatus, stepIdentifier, journeyStepId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();

                if (result.getConnectionError() == null) {
                    // A null step means the status is reported without moving to another screen.
                    if (currentStep != null) {
                        MyHealthDebugLog.getInstance().debugCheckin("Update Echeckin Status Success for Current Step " + String.valueOf(currentStep));
                        getECheckInNextStep(currentStep);
                    }

                } else {
                    MyHealthDebugLog.getInstance().debugCheckin("Update Echeckin FAIL for Current Step " + String.valueOf(currentStep) + "Error Code: " + result.getConnectionError().getErrorCode() + ", ErrorMessage: " + result.getConnectionError().getMessage());
                    // handleError receives true here, so the keyboard is left as it is.
                    handleError(mContext, getString(R.string.shc_echeckinGenericServerError), result, true);
                }
            }
        });
    }

    /**
     * Sends the same status request as updateECheckinStatus, but its success path ends the flow
     * instead of choosing a next step.
     */
    public void completeECheckin(String echeckinStatus, String stepIdentifier, String journeyStepId, final CheckinEngine.SHCECheckinSteps currentStep) {

        Log.d(TAG, "Updating echeckIN:echeckinStatus = " + echeckinStatus + "Step = " + stepIdentifier);

        MyHealthDebugLog.getInstance().debugCheckin("Completing ECheckin, ECheckin Status: " + getEcheckInStatusByName(echeckinStatus));

        showLoadingDialog();
        OrionApi.updateECheckinStatus(CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN(), appointmentType, echeckinStatus, stepIdentifier, journeyStepId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();

                if (result.getConnectionError() == null) {

                    // Non-arrival launch types skip the arrival step and go straight to the
                    // completion dialog.
                    if (CheckinEngine.getCheckinEngineInstance().getLaunchType() == CheckinEngine.CheckinLaunchType.Arrival) {
                        /* Launched from an arrival, so mark the appointment as arrived */

                        if (CheckinEngine.getCheckinEngineInstance().getAppointmentNotification() != null) {
                                MyHealthDebugLog.getInstance().debugCheckin("Complete Echeckin launched from Arrival, Appointment: "
                                        + CheckinEngine.getCheckinEngineInstance().getAppointmentNotification().toString());
                        } else {
                            // Without an appointment notification there is no environment, ticket
                            // or department to send, so the arrival is reported as not complete
                            // and nothing is marked.
                            displayInfoMessage(getResources().getString(R.string.shc_echeckinArrivalNotComplete), getResources().getString(R.string.shc_dialog_success_title), true);
                            return;
                        }

                        // The arrival call has its own callbacks: success shows the completion
                        // dialog, which for this launch type is the arrival dialog, and failure
                        // shows the not-complete message.
                        ArrivalHandler.getInstance().markAsArrived(SHCECheckinBaseActivity.this,
                                CheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getEnvironment(),
                                CheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getSecurityTicket(),
                                CheckinEngine.getCheckinEngineInstance().getAppointmentNotification().getDepartmentId(),
                                null, new ArrivalHandler.ArrivalListener() {

                                    @Override
                                    public void onArrivalComplete() {
                                        MyHealthDebugLog.getInstance().debugArrival(" Marking appointment as arrived - Successful from E CheckinBase");
                                        Log.d(TAG, "Marking appointment as arrived - Successful from E CheckinBase");
                                        showECheckinCompleteDialog();
                                    }

                                    @Override
                                    public void onOrionCallFailed(OrionAPIResult arrivalResult) {
                                        // The response JSON is logged only when a response object
                                        // exists; otherwise an empty string is appended.
                                        MyHealthDebugLog.getInstance().debugArrival(" OrionCallFAILED for Marking appointment as arrived - Failed" + " Meta Code: " +
                                                arrivalResult.getConnectionError().getCode() + ", ErrorMessage: " + arrivalResult.getConnectionError().getMessage() + "CALL FAIL: JSON: " +
                                                (arrivalResult.getResponseObject() != null ? arrivalResult.getResponseObject().dumpOrionJsonAsString() : ""));
                                        displayInfoMessage(getResources().getString(R.string.shc_echeckinArrivalNotComplete), getResources().getString(R.string.shc_dialog_success_title), true);
                                    }
                                });
                    } else {
                        MyHealthDebugLog.getInstance().debugCheckin("Complete Echeckin LaunchType is not Arrival, Pop up ECheckin Dialog complete");
                        showECheckinCompleteDialog();
                    }
                } else {
                    MyHealthDebugLog.getInstance().debugCheckin("Echeckin Fail ErrorCode: " + result.getConnectionError().getErrorCode() + ", ErrorMessage: " + result.getConnectionError().getMessage());
                    handleError(mContext, getString(R.string.shc_echeckinGenericServerError), result, true);
                }

            }
        });
    }

    public void handleError(Context context, String infoMessage, OrionAPIResult apiResult, boolean setNullActivity) {
        // setNullActivity decides whether the keyboard is hidden, and its inverse becomes the last
        // argument of displayErrorMessage.
        if(!setNullActivity) {
            hideKeyboard();
        }
        displayErrorMessage(infoMessage, getResources().getString(R.string.shc_we_are_sorry), !setNullActivity);
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = SHCECheckinBaseActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setECheckinLandingStyle() {
        // Converting to dip unit
        int padding_in_dip = 10;
        final float scale = SHCECheckinBaseActivity.this.getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with rounding: at density 2.0, 10 × 2.0 + 0.5 = 20.5 truncates
        // to 20 px; at density 1.5, 15.5 truncates to 15 px.
        int padding_in_px = (int) (padding_in_dip * scale + 0.5f);

        line_one.setPadding(padding_in_px, padding_in_px, padding_in_px, 0);
        line_two.setPadding(padding_in_px, padding_in_px, padding_in_px, 0);
    }

    /**
     * Each branch looks only at the steps after currentStep, in the fixed order insurance, copay,
     * signing, and opens the first one that showStep accepts; if none qualify, the check-in is
     * completed. For example, after demographics with insurance completed and copay not started,
     * the copay screen opens and signing is not examined yet.
     */
    public void getECheckInNextStep(CheckinEngine.SHCECheckinSteps currentStep) {
        // Every step consulted below must have an entry in this map, because a missing key yields
        // null and showStep calls a method on it.
        HashMap<String, String> echeckinStatusMap = CheckinEngine.getCheckinEngineInstance().getEcheckinStatusMap();

        if (currentStep == CheckinEngine.SHCECheckinSteps.SHCECheckInDemographics) {
            String insuranceStatus = echeckinStatusMap.get(CheckinEngine.SHCECheckinSteps.SHCECheckInInsurance.geteCheckInStepID());
            String coPayStatus = echeckinStatusMap.get(CheckinEngine.SHCECheckinSteps.SHCECheckInCopay.geteCheckInStepID());
            String signDocStatus = echeckinStatusMap.get(CheckinEngine.SHCECheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID());

            if (showStep(insuranceStatus)) {
                openInsuranceActivity();
            } else if (showStep(coPayStatus)) {
                openCoPayActivity();
            } else if (showStep(signDocStatus)) {
                openSignDocumentsActivity();
            } else {
                completeECheckin();
            }
        } else if (currentStep == CheckinEngine.SHCECheckinSteps.SHCECheckInInsurance) {
            //Check Copay and sign Documents
            String coPayStatus = echeckinStatusMap.get(CheckinEngine.SHCECheckinSteps.SHCECheckInCopay.geteCheckInStepID());
            String signDocStatus = echeckinStatusMap.get(CheckinEngine.SHCECheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID());
            if (showStep(coPayStatus)) {
                openCoPayActivity();
            } else if (showStep(signDocStatus)) {
                openSignDocumentsActivity();
            } else {
                completeECheckin();
            }
        } else if (currentStep == CheckinEngine.SHCECheckinSteps.SHCECheckInCopay) {
            //Get Sign Documents
            String signDocStatus = echeckinStatusMap.get(CheckinEngine.SHCECheckinSteps.SHCECheckInSigningDocuments.geteCheckInStepID());
            if (showStep(signDocStatus)) {
                openSignDocumentsActivity();
            } else {
                completeECheckin();
            }
        } else if (currentStep == CheckinEngine.SHCECheckinSteps.SHCECheckInSigningDocuments) {
            // Signing documents is the last step, so finishing it always completes the check-in.
            completeECheckin();
        } else {
            // Any other step value only logs; no screen is opened and the check-in is not
            // completed.
            Log.d(TAG, " Unhandled case ");
        }
    }

    public void openInsuranceActivity() {
        Intent intentInsurance = new Intent(SHCECheckinBaseActivity.this, SHCECheckinInsuranceActivity.class);
        // The step counter is increased before the next screen starts, and each of the three open
        // methods does the same increment.
        CheckinEngine.getCheckinEngineInstance().setCurrentStepCount(CheckinEngine.getCheckinEngineInstance().getCurrentStepCount() + 1);

        // Insurance and document signing start with NEW_TASK and CLEAR_TOP, while copay starts
        // without flags; all three finish this screen and use the stay animation for both enter
        // and exit.
        intentInsurance.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentInsurance);
        overridePendingTransition(R.anim.shc_stay, R.anim.shc_stay);
        finish();
    }

    public void openCoPayActivity() {
        Intent intentCopay = new Intent(SHCECheckinBaseActivity.this, SHCECheckinCopayActivity.class);
        CheckinEngine.getCheckinEngineInstance().setCurrentStepCount(CheckinEngine.getCheckinEngineInstance().getCurrentStepCount() + 1);

        startActivity(intentCopay);
        overridePendingTransition(R.anim.shc_stay, R.anim.shc_stay);
        finish();
    }

    public void openSignDocumentsActivity() {
        Intent intentDocumentList = new Intent(SHCECheckinBaseActivity.this, DocumentListActivity.class);
        CheckinEngine.getCheckinEngineInstance().setCurrentStepCount(CheckinEngine.getCheckinEngineInstance().getCurrentStepCount() + 1);
        intentDocumentList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentDocumentList);
        overridePendingTransition(R.anim.shc_stay, R.anim.shc_stay);
        finish();
    }

    public boolean showStep(String stepStatus) {

        // The comparison ignores case. Only in-progress and not-started count as remaining, so any
        // other status skips the step.
        return (stepStatus.equalsIgnoreCase(CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus()) || stepStatus.equalsIgnoreCase(CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotStarted.geteCheckinStatus()));
    }

    protected void showECheckinCompleteDialog() {

        /* Picks the completion dialog for how the check-in was launched */
        CheckinEngine.CheckinLaunchType launchType = CheckinEngine.getCheckinEngineInstance().getLaunchType();
        // Arrival launches show the arrival dialog, while Notification and UI launches share the
        // notification dialog; any other value shows nothing.
        switch (launchType) {
            case Arrival:
                MyHealthDebugLog.getInstance().debugArrival("Show EcheckIn Arrival Dialog after ECheckin Complete for Launch Type: Arrival");
                showECheckinArrivalDialog();
                break;
            case Notification:
                MyHealthDebugLog.getInstance().debugNotification("Show EcheckIn Notification Dialog for LaunchType: Notification");
                showECheckinNotificationDialog();
                break;
            case UI:
                MyHealthDebugLog.getInstance().debugArrival("Show EcheckIn Notification Dialog for LaunchType: UI");
                showECheckinNotificationDialog();
                break;
            default:
                break;
        }
    }

    public void showECheckinNotificationDialog() {
        String message = getResources().getString(R.string.shc_echeckinThankYou);
        boolean isPhoneAppointment = SHCMiscUtilities.isPhoneAppointment(CheckinEngine.getCheckinEngineInstance().getAppointment().getPatientInstruction());
        boolean isVideoAppointment = SHCMiscUtilities.isVideoAppointment(CheckinEngine.getCheckinEngineInstance().getAppointment().getPatientInstruction(), CheckinEngine.getCheckinEngineInstance().getAppointment().isTelemedicine());

        // The Bluetooth and department checks apply only to in-person visits, meaning neither
        // phone nor video.
        if ((!isPhoneAppointment) && (!isVideoAppointment)) {
            if (!SHCMiscUtilities.isBluetoothEnabledOnDevice()) {
                message += getResources().getString(R.string.shc_echeckinEnableBluetoothMessage);
            }
            if (!CheckinEngine.getCheckinEngineInstance().isDepartmentEnabledForArrivals()) {
                // This replaces the whole message, so a department not enabled for arrivals drops
                // both the thank-you text and any Bluetooth notice.
                message = getResources().getString(R.string.shc_echeckinDeptNotEnabled);
            }
        }

        // The title here is the literal Success rather than a string resource.
        displayInfoMessage(message, "Success", true);
    }

    public void showECheckinArrivalDialog() {
        displayInfoMessage(getResources().getString(R.string.shc_echeckinArrivalComplete), getResources().getString(R.string.shc_echeckinArrivalCompleteTitle), true );
    }

    protected void completeECheckin() {
        // Reports the completed status with no step identifiers and a null current step.
        completeECheckin(CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(), null , null, null);
    }

    private String getEcheckInStatusByName(String echeckinStatus) {
        String echeckinStatusName = "Unavailable";

        // Used only for log text: numbers 0 through 6 map to names, any other integer gives
        // Unavailable, and a non-numeric status throws NumberFormatException.
        switch(Integer.parseInt(echeckinStatus)) {
            case 0:
                echeckinStatusName = "ECheckInStatusUnknown";
                break;
            case 1:
                echeckinStatusName = "ECheckInStatusNotOffered";
                break;
            case 2:
                echeckinStatusName = "ECheckInStatusNotYetAvailable";
                break;
            case 3:
                echeckinStatusName = "ECheckInStatusNotStarted";
                break;
            case 4:
                echeckinStatusName ="ECheckInStatusInProgress";
                break;
            case 5:
                echeckinStatusName = "ECheckInStatusCompleted";
                break;
            case 6:
                echeckinStatusName = "ECheckInStatusNotNeeded";
                break;
        }

        return echeckinStatusName;
    }
}
