/*
 * Landing screen of the eCheck-in flow: it fetches the check-in status, works out which step comes
 * next and sends the user there. onCreate hides the text lines and frame, shows a loading dialog
 * and asks ECheckinStatusHandler for the status. onGetStatus stores the overall status and the
 * per-step statuses in the CheckinEngine singleton, then calls decideNextStep, which reads that
 * map. decideNextStep fills the info text and either prepares the Intent for the next step's
 * screen or, when every step is done, relabels the button Done. The action-bar button then routes
 * to onNextClicked or onDoneClicked according to its label.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.lanvedor.myhealth.esignature.DocumentListActivity;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatusResponse;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStepStatus;
import org.lanvedor.myhealth.utilities.CheckinEngine;
import org.lanvedor.myhealth.utilities.ECheckinStatusHandler;

public class SHCEcheckinLandingActivity extends SHCECheckinBaseActivity implements ECheckinStatusHandler.ECheckinStatusListener {


    protected TextView cancel;
    protected TextView next_or_done;
    protected TextView title;
    private Intent shcActivityToStart;
    private final String TAG = "EcheckinLandingActivity";
    /**
     * Set only in decideNextStep when the engine reports the flow completed, and it gates
     * onDoneClicked.
     */
    private boolean isECheckinProcessDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lines and the frame stay hidden until a status arrives, and a failed call leaves
        // them hidden.
        line_one.setVisibility(View.GONE);
        line_two.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        setECheckinLandingStyle();


        showLoadingDialog();
        ECheckinStatusHandler.getInstance().getECheckinStatusFromOrion(this);
    }


    /**
     * Setup the action bar
     */
    @Override
    protected void setupActionBar() {
        // Custom ActionBar
        actionBar = getSupportActionBar();
        if (actionBar != null) {


            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.shc_custom_action_bar);
            actionBar.setElevation(0.0f);


            title = (TextView) findViewById(R.id.shcactionbartitle);
            title.setText(R.string.shc_echeckinTitle);

            cancel = (TextView) findViewById(R.id.shc_account_cancel);
            next_or_done = (TextView) findViewById(R.id.shc_account_nextordone);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            next_or_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's label picks the handler: it reads Next until decideNextStep
                    // relabels it Done for a completed flow.
                    if (((TextView) v).getText().equals(getResources().getText(R.string.shc_next))) {
                        onNextClicked(SHCEcheckinLandingActivity.this);
                    } else {
                        onDoneClicked(SHCEcheckinLandingActivity.this);
                    }
                }
            });

        }
    }


    public void onNextClicked(Context context) {

        // Null until decideNextStep chooses a step, so a tap before the status loads, or after a
        // failed load, does nothing.
        if (shcActivityToStart == null) {
            return;
        }
        shcActivityToStart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(shcActivityToStart);
        overridePendingTransition(R.anim.shc_stay, R.anim.shc_stay);
        // Finishing after the start drops this landing screen from the back stack.
        finish();

    }

    @Override
    public void onDoneClicked(Context context) {
        // Does nothing until decideNextStep has seen the completed step.
        if (isECheckinProcessDone) {
            completeECheckin();
        }

    }


    @Override
    public void setSHCActionBarTitle(String title) {
        this.title.setText(title);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private String getStepInfoText() {

        // Builds a sentence from the pending steps in a fixed order. With Insurance, Copay and
        // Documents pending, the loop appends " Insurance", ", Copay" and " and Documents.". Two
        // steps give " A and B.", and a single step takes the first branch and gives " A.". With
        // no steps the loop never runs, and the base text gets no step names.
        StringBuilder sb = new StringBuilder("To eCheck-in, please confirm your");

        ArrayList<String> steps = new ArrayList<String>();

        if (getStepStatus(CheckinEngine.SHCECheckinSteps.SHCECheckInDemographics)) {
            steps.add("Contact Information");
        }
        if (getStepStatus(CheckinEngine.SHCECheckinSteps.SHCECheckInInsurance)) {
            steps.add("Insurance");
        }
        if (getStepStatus(CheckinEngine.SHCECheckinSteps.SHCECheckInCopay)) {
            steps.add("Copay");
        }
        if (getStepStatus(CheckinEngine.SHCECheckinSteps.SHCECheckInSigningDocuments)) {
            steps.add("Documents");
        }


        int stepSize = steps.size();
        if (stepSize == 1) {
            sb.append(" " + steps.get(0) + ".");
        } else {
            for (int i = 0; i < stepSize; i++) {

                if (i == stepSize - 1) {
                    sb.append(" and " + steps.get(i) + ".");

                } else if (i == 0) {
                    sb.append(" " + steps.get(i));
                } else {
                    sb.append(", " + steps.get(i));
                }

            }
        }


        // One more than the pending steps, so three pending steps give four in total, with this
        // landing screen as step 1. The count is also stored on the engine.
        int totalSteps = stepSize + 1;
        getProgressIndicator(totalSteps, 1);
        CheckinEngine.getCheckinEngineInstance().setTotalStepsCount(totalSteps);


        return sb.toString();
    }


    public boolean getStepStatus(CheckinEngine.SHCECheckinSteps step) {
        // The step's status string is looked up in the engine map by the step's id and converted
        // by getECheckinStatus. The step counts as pending only when that status is not started or
        // in progress, so completed, not needed, not offered and the other values return false.
        if ((getECheckinStatus(CheckinEngine.getCheckinEngineInstance().getEcheckinStatusMap().get(step.geteCheckInStepID())) == CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotStarted) ||
                getECheckinStatus(CheckinEngine.getCheckinEngineInstance().getEcheckinStatusMap().get(step.geteCheckInStepID())) == CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress
                ) {
            return true;
        }
        return false;
    }


    public CheckinEngine.SHCECheckinStatus getECheckinStatus(String stepStatus) {

        CheckinEngine.SHCECheckinStatus status;

        Log.d(TAG,"SHCEcheckinFlow | E Checkin Status " + stepStatus);
        // Server codes "0" to "6" map in order to the enum values below, and any other code is
        // treated like "1", not offered.
        switch (stepStatus) {

            case "0":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusUnknown;
                break;

            case "1":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotOffered;
                break;

            case "2":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotYetAvailable;
                break;

            case "3":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotStarted;
                break;

            case "4":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress;
                break;

            case "5":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted;
                break;

            case "6":
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotNeeded;
                break;
            default:
                status = CheckinEngine.SHCECheckinStatus.SHCECheckInStatusNotOffered;

                break;

        }

        return status;

    }

    @Override
    public void onCancelClicked(Context context) {
        hideKeyboard();
        finish();
    }

    public void decideNextStep() {

        // The engine picks the current step from the statuses already stored by onGetStatus, so
        // this must run after the map is filled.
        CheckinEngine.SHCECheckinSteps currentStep = CheckinEngine.getCheckinEngineInstance().determineECheckinFlow();
        line_two.setText(R.string.shc_echeckinTapNext);
        line_one.setVisibility(View.VISIBLE);
        line_two.setVisibility(View.VISIBLE);
        next_or_done.setEnabled(true);

        switch (currentStep) {

            // Every pending step shows the same pending-step sentence and differs only in the
            // screen it opens on Next.
            case SHCECheckInDemographics:
                line_one.setText(getStepInfoText());
                shcActivityToStart = new Intent(this, SHCECheckinDemographicsActivity.class);
                break;

            case SHCECheckInInsurance:
                line_one.setText(getStepInfoText());
                shcActivityToStart = new Intent(this, SHCECheckinInsuranceActivity.class);
                break;

            case SHCECheckInCopay:
                line_one.setText(getStepInfoText());
                shcActivityToStart = new Intent(this, SHCECheckinCopayActivity.class);
                break;

            case SHCECheckInSigningDocuments:
                line_one.setText(getStepInfoText());
                shcActivityToStart = new Intent(this, DocumentListActivity.class);
                break;

            // Completion stores the flag for onDoneClicked and relabels the button Done, so the
            // label check in setupActionBar sends taps to onDoneClicked.
            case SHCECheckinCompleted:
                isECheckinProcessDone = true;
                line_one.setText(R.string.shc_echeckinAllStepDone);
                line_two.setText(R.string.shc_echekcinTapDoneToComplete);
                next_or_done.setText(R.string.generic_done);
                next_or_done.setEnabled(true);

                break;

        }
    }

    @Override
    public void onGetStatus(OrionECheckinStatusResponse response) {
        // The dialog is dismissed first in both callbacks, before any other work.
        dismissDialog();
        // The overall status and every step status are copied into the engine before
        // decideNextStep reads them.
        CheckinEngine.getCheckinEngineInstance().setCurrentECheckinStatus(getECheckinStatus(response.getOrionECheckinStatus().getEcheckinStatus()));
        for (OrionECheckinStepStatus stepStatus : response.getOrionECheckinStatus().getOrionECheckinStepStatuses()) {

            CheckinEngine.getCheckinEngineInstance().addToECheckinStatusMap(stepStatus.getStep(), stepStatus.getStatus());
        }
        decideNextStep();

    }

    @Override
    public void onOrionCallFailed(OrionAPIResult result) {
        // Only the dialog is closed and no step is chosen, so Next stays inert.
        dismissDialog();
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }
}
