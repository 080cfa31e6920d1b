/*
 * Drives the insurance step of e-check-in. It fetches the patient's coverages from the Orion API
 * and splits them into editable on-file entries and read-only pending entries, building both
 * sections in code under the echeckinInsurance layout. On each resume getInsurance reloads the
 * data, and the static loadOnFile flag decides whether the on-file section is rebuilt or kept, so
 * text typed into it survives a trip to the new-insurance screen or a removal. Removing an entry
 * goes through a confirmation dialog, a delete update and a refetch, and the removed list slot is
 * set to null so view ids stay equal to list indices. Done compares each on-file field with its
 * stored value, sends the changed ones as edits, and on success reports the insurance step to the
 * check-in status.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverage;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverages;
import org.lanvedor.myhealth.utilities.CheckinEngine;

/**
 * Fills in the base e-check-in screen's done and cancel hooks and uses its progress, dialog,
 * keyboard and error helpers.
 */
public class SHCECheckinInsuranceActivity extends SHCECheckinBaseActivity {
    private static final String SHCDIALOGFRAGMENT_TAG = "SHCDialogFragment";

    /**
     * On-file coverages in server order. Each index is also the id of that entry's container view,
     * and a removed entry becomes null rather than shifting the later ones.
     */
    private ArrayList<OrionECheckinInsuranceCoverage> onFileList = new ArrayList<OrionECheckinInsuranceCoverage>();
    /**
     * Coverages whose status is anything but "On File". The list is rebuilt on every response and
     * its entries are shown read-only.
     */
    private ArrayList<OrionECheckinInsuranceCoverage> pendingList = new ArrayList<OrionECheckinInsuranceCoverage>();
    /**
     * Static, so every instance of the screen shares this one flag. It is true after onCreate and
     * set false by onActivityResult and by confirming a removal. While it is false, responses
     * refill only the pending section and leave onFileList and the typed text as they are.
     */
    private static boolean loadOnFile;
    private final String TAG = "SHCECheckinInsurance";
	/**
	 * Lets the removeInsuranceLayout click toggle the remove buttons; only
	 * showRemoveInsuranceButton changes it, and only when it finds a button.
	 */
	private boolean isRemoveVisible=false;

	private LinearLayout removeInsuranceLayout;
    private LinearLayout echeckinInsuranceOuterLayout,
    onFileInfoLayout,
    pendingVerificationInfoLayout,
    onFileOuterLayout,
    pendingVerificationOuterLayout;
    /**
     * Index into onFileList of the entry chosen for removal. It is read back from the clicked
     * button's id and then used by the dialog, removeInsurance and
     * removeDeletedInsuranceFromOnFileSection.
     */
    private int removeCounter;
    /**
     * Payload for the next update call. onDoneClicked and removeInsurance each start a fresh
     * array, so edits and deletes are never sent in the same request.
     */
    private JSONArray coverageArray;

    /**
     * Inflates the layout, sets the progress indicator from the check-in engine's total and
     * current step counts, and wires the add and remove toggles. No data is loaded here; onResume,
     * which follows onCreate, calls getInsurance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "SHCEcheckinFlow : Insid onCreate of SHCECheckinInsuranceActivity");
        View activityContent = View.inflate(this, R.layout.shc_echeckininsurance, null);
        setView(activityContent);
        setupActionBar();

        getProgressIndicator(CheckinEngine.getCheckinEngineInstance().getTotalStepsCount(),
                CheckinEngine.getCheckinEngineInstance().getCurrentStepCount());
        // A fresh screen must build its on-file section from the server on the first response.
        loadOnFile = true;
        setSHCActionBarTitle(getResources().getString(R.string.shc_echeckinTitle));
        line_one.setText(R.string.shc_echeckinInsuranceConfirm);
        line_one.setVisibility(View.VISIBLE);
        line_two.setVisibility(View.GONE);
        echeckinInsuranceOuterLayout = (LinearLayout) findViewById(R.id.echeckinInsurance);

        onFileInfoLayout = (LinearLayout) findViewById(R.id.onFileInfoLayout);
        final LinearLayout newInsuranceButton = (LinearLayout) findViewById(R.id.newInsuranceLayout);
        removeInsuranceLayout = (LinearLayout) findViewById(R.id.removeInsuranceLayout);

        // Opens the new-insurance screen with request code 0; whatever it returns lands in
        // onActivityResult.
        newInsuranceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent newInsuranceIntent = new Intent(SHCECheckinInsuranceActivity.this,
                        SHCECheckinNewInsuranceActivity.class);
                startActivityForResult(newInsuranceIntent, 0);
                overridePendingTransition(R.anim.shc_slide_in_up, R.anim.shc_stay);
            }
        });

        removeInsuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                // Flips the visibility of every on-file remove button based on the last state set.
                if (isRemoveVisible)
                    showRemoveInsuranceButton(false);
                else
                    showRemoveInsuranceButton(true);

            }
        });
        // Done is enabled from the start; before any data arrives onDoneClicked finds no on-file
        // containers and sends an empty array.
        next_or_done.setEnabled(true);
    }

    /**
     * Runs after onCreate and again after returning from the new-insurance screen, so every return
     * refetches coverages. Whether the on-file section is rebuilt depends on loadOnFile at that
     * moment.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "SHCEcheckinFlow | Are we loading onFileLayout with data from Orion? " + loadOnFile);
        getInsurance();
    }

    /**
     * Shows the loading dialog and asks Orion for coverages, and the callback dismisses the dialog
     * on both paths. On success the response is parsed into OrionECheckinInsuranceCoverages and
     * rendered by processInsuranceResponse, then the frame is made visible and slid in from the
     * right.
     */
    public void getInsurance() {
		/*Adding the progress bar */
        showLoadingDialog();
        
        OrionApi.getInsurance(new OrionCompletionHandler() {

            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
            	/* Removing the progress bar */
                dismissDialog();

                if (result.getConnectionError() == null) {
                    processInsuranceResponse(result.responseObject.getResponse(new OrionECheckinInsuranceCoverages()));
                    frameLayout.setVisibility(View.VISIBLE);
                    animateFrameRightToLeft(frameLayout);

                } else {

                    MyHealthDebugLog.getInstance().debugCheckin(
                            "Get Insurance FAIL ErrorCode: "
                                    + result.getConnectionError().getErrorCode()
                                    + ", ErrorMessage: "
                                    + result.getConnectionError().getMessage());

                    // Connection failures and API errors get different messages; the last argument
                    // to handleError is true only in the connection case.
                    if (!result.getConnectionError().isApiError()) {
                        handleError(SHCECheckinInsuranceActivity.this, getString(R.string.shc_echeckinGenericServerError), result, true);
                    } else {
                        handleError(SHCECheckinInsuranceActivity.this, getString(R.string.shc_echeckinAPIError), result, false);
                    }
                }

            }
        });

    }


    /**
     * Splits the coverages by status, ignoring case, so "on file" and "ON FILE" both go to the
     * on-file list and any other status, null included, goes to pending. For example, statuses "On
     * File", "on file" and "Pending" give two on-file entries and one pending entry. When
     * loadOnFile is false the on-file list and its views stay as they were, including null slots
     * left by removals.
     */
    public void processInsuranceResponse(OrionECheckinInsuranceCoverages orionECheckinInsuranceCoverages) {

        if (loadOnFile)
            onFileList = new ArrayList<OrionECheckinInsuranceCoverage>();

        pendingList = new ArrayList<OrionECheckinInsuranceCoverage>();

        for (OrionECheckinInsuranceCoverage insuranceCoverage : orionECheckinInsuranceCoverages.getOrionECheckinInsuranceCoverageArray()) {
            if ("On File".equalsIgnoreCase(insuranceCoverage.getStatus())) {

                if (loadOnFile)
                    onFileList.add(insuranceCoverage);
            } else {
                pendingList.add(insuranceCoverage);
            }
        }

        // In this file onFileInfoLayout is made visible only here. When loadOnFile is false the
        // size checked is that of the kept list, null slots included.
        if (onFileList != null && onFileList.size() > 0) {
            Log.d(TAG, "SHCEcheckinFlow : There are " + onFileList.size() + " onFile items. " );
            onFileInfoLayout.setVisibility(View.VISIBLE);
            if (loadOnFile)
                fillOnFileInsuranceDetails();
        }

        // fillPendingInsuranceDetails is the only place pending views are removed, and it runs
        // only when this response has pending entries.
        if (pendingList != null && pendingList.size() > 0) {
            Log.d(TAG, "SHCEcheckinFlow : There are " + pendingList.size() + " pendingList items. ");
            // Runs after the on-file fill, so the pending section, re-appended at the end of the
            // outer layout, sits below the on-file entries.
            fillPendingInsuranceDetails();
        }
        /* Closing the keyboard*/
        hideKeyboard();
    }

    /**
     * Replaces the pending section. It drops the previous heading block and item container, then
     * appends a new heading block and a container holding one read-only item per pending coverage.
     */
    public void fillPendingInsuranceDetails() {

        if (pendingVerificationOuterLayout != null) {
            echeckinInsuranceOuterLayout.removeView(pendingVerificationOuterLayout );
        }

        if (pendingVerificationInfoLayout != null) {
            echeckinInsuranceOuterLayout.removeView(pendingVerificationInfoLayout);
        }

        pendingVerificationInfoLayout = new LinearLayout(this);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pendingVerificationInfoLayout.setOrientation(LinearLayout.VERTICAL);
        // Margins are raw pixels: 40 above the heading block and 20 below it.
        buttonParam.setMargins(0, 40, 0,20);
        pendingVerificationInfoLayout.setLayoutParams(buttonParam);

        TextView pendingVerificationInfoHeading = new TextView(this);
        pendingVerificationInfoHeading.setText(R.string.shc_echeckinPendingVerification);
        pendingVerificationInfoHeading.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.shc_echeckin20sp));
        pendingVerificationInfoHeading.setTextColor(getResources().getColor(R.color.shcBlack));

        TextView pendingVerificationInfo = new TextView(this);
        pendingVerificationInfo.setText(R.string.shc_echeckinPendingVerificationInfo);
        pendingVerificationInfo.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.shc_echeckin_textfieldSize));

        pendingVerificationInfoLayout.addView(pendingVerificationInfoHeading);
        pendingVerificationInfoLayout.addView(pendingVerificationInfo);
        echeckinInsuranceOuterLayout.addView(pendingVerificationInfoLayout);

        // Make container to hold all the insurance Data
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pendingVerificationOuterLayout=new LinearLayout(this);
        //set the properties for layout
        pendingVerificationOuterLayout.setOrientation(LinearLayout.VERTICAL);
        pendingVerificationOuterLayout.setLayoutParams(param);


        // A 3-pixel dark grey separator goes between items only; three pending coverages give
        // item, separator, item, separator, item.
        for(int i=0;i<pendingList.size();i++) {

            LinearLayout pendingVerificationItemLayout = getPendingVerificationInsuranceItem(pendingList.get(i));

            View itemSeparatorView = new View (this);
            LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    3);
            itemSeparatorView.setLayoutParams(viewParam);
            itemSeparatorView.setBackgroundColor(getResources().getColor(R.color.shcDarkGrey));
            pendingVerificationOuterLayout.addView(pendingVerificationItemLayout);
            if(i != pendingList.size() - 1)
                pendingVerificationOuterLayout.addView(itemSeparatorView);
        }
        echeckinInsuranceOuterLayout.addView(pendingVerificationOuterLayout);
    }


    /**
     * Builds three read-only text rows for plan, subscriber name and member id, each as wide as
     * its parent and padded 10 px above and below.
     */
    public LinearLayout getPendingVerificationInsuranceItem(OrionECheckinInsuranceCoverage pendingCoverage) {

        LinearLayout pendingVerificationItemLayout = new LinearLayout(this);
        pendingVerificationItemLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pendingVerificationItemLayout.setLayoutParams(params);

        TextView planName = new TextView(this);
        planName.setLayoutParams(params);
        planName.setPadding(0, 10, 0, 10);
        // The light colour stays only when both plan and payor names are null, which leaves an
        // empty row; otherwise the plan name is preferred over the payor name.
        planName.setTextColor(getResources().getColor(R.color.shcLightWhite));
        if (pendingCoverage.getPlanName() != null) {
            planName.setText(pendingCoverage.getPlanName());
            planName.setTextColor(getResources().getColor(R.color.shcBlack));
        } else if(pendingCoverage.getPayorName() != null) {
            planName.setText(pendingCoverage.getPayorName());
            planName.setTextColor(getResources().getColor(R.color.shcBlack));
        }

        TextView subscriberName = new TextView(this);
        subscriberName.setLayoutParams(params);
        subscriberName.setPadding(0, 10, 0, 10);
        subscriberName.setHint(R.string.shc_echeckinSubscriberName);
        // The light colour is replaced two lines later, so the text is black; a null or empty name
        // shows the hint instead.
        subscriberName.setTextColor(getResources().getColor(R.color.shcLightWhite));
        subscriberName.setText(pendingCoverage.getSubscriberName());
        subscriberName.setTextColor(getResources().getColor(R.color.shcBlack));

        TextView memberID = new TextView(this);
        memberID.setLayoutParams(params);
        memberID.setPadding(0, 10, 0, 10);
        memberID.setHint(R.string.shc_echeckinInsuranceHintText);
        memberID.setTextColor(getResources().getColor(R.color.shcLightWhite));
        memberID.setText(pendingCoverage.getMemberId());
        memberID.setTextColor(getResources().getColor(R.color.shcBlack));

        pendingVerificationItemLayout.addView(planName);
        pendingVerificationItemLayout.addView(subscriberName);
        pendingVerificationItemLayout.addView(memberID);

        return pendingVerificationItemLayout;

    }
    /**
     * Rebuilds the on-file section from onFileList and shows the removeInsuranceLayout toggle. It
     * removes the previous container first so that repeated fills do not stack.
     */
    public void fillOnFileInsuranceDetails() {

        if (onFileOuterLayout != null) {
            echeckinInsuranceOuterLayout.removeView(onFileOuterLayout);
        }
        removeInsuranceLayout.setVisibility(View.VISIBLE);
        // Make container to hold all the insurance Data
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        onFileOuterLayout=new LinearLayout(this);

        //set the properties for layout
        onFileOuterLayout.setOrientation(LinearLayout.VERTICAL);
        onFileOuterLayout.setLayoutParams(param);

        // Each entry's list index is passed down to become its view id, which onDoneClicked and
        // the removal path rely on.
        for(int i=0;i<onFileList.size();i++) {

            LinearLayout onFileTextFieldsContainer = getOnFileInsuranceItem(onFileList.get(i), i);

            onFileOuterLayout.addView(onFileTextFieldsContainer);
        }

        echeckinInsuranceOuterLayout.addView(onFileOuterLayout);

    }

    /**
     * Called once the server has accepted a delete. It takes the entry's container out of the
     * on-file section and makes the heading INVISIBLE, keeping its space, once no containers
     * remain.
     */
    public void removeDeletedInsuranceFromOnFileSection() {
        // Replace with null instead of removing, so list indices keep matching the view ids
        onFileList.remove(removeCounter);
        onFileList.add(removeCounter, null);
        // The container and its button share this id, but a view group checks its own id before
        // its children's, so the container is the view found and removed.
        onFileOuterLayout.removeView(findViewById(removeCounter));

        if(onFileOuterLayout.getChildCount() == 0 )
            onFileInfoLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one editable on-file entry: plan, subscriber and member EditTexts at child positions
     * 0 to 2, then the hidden remove button, then a separator unless this is the last entry.
     * onDoneClicked reads children 0 to 2 by position, so that order must hold.
     */
    public LinearLayout getOnFileInsuranceItem(OrionECheckinInsuranceCoverage onFileCoverage, final int index) {

        LinearLayout parmentLayout = new LinearLayout(this);
        parmentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        parmentLayout.setLayoutParams(parentParams);

        EditText planName = new EditText(this);
        setLayoutParams(planName);
        planName.setHint(R.string.shc_echeckinPayoraName);
        planName.setSingleLine();
        // Filled with the same display value that onDoneClicked compares against, so an untouched
        // field never counts as edited.
        planName.setText(getDisplayedPlanName(onFileCoverage));

        EditText subscriberName = new EditText(this);
        setLayoutParams(subscriberName);
        subscriberName.setHint(R.string.shc_echeckinSubscriberName);
        subscriberName.setSingleLine();
        subscriberName.setText(onFileCoverage.getSubscriberName());

        EditText memberID = new EditText(this);
        setLayoutParams(memberID);
        memberID.setSingleLine();
        memberID.setHint(R.string.shc_echeckinInsuranceHintText);
        memberID.setText(getDisplayedMemberId(onFileCoverage));

        final Button removeButton = new Button(this);
        removeButton.setLayoutParams(parentParams);
        // The index is the button's id, and the click listener reads it back into removeCounter.
        removeButton.setId(index);
		removeButton.setBackgroundColor(getResources().getColor(R.color.WPTeal));
        removeButton.setText(R.string.shc_remove);
		removeButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.setMargins(0, 5, 0, 5);
        removeButton.setTextColor(getResources().getColor(R.color.shcWhite));
        removeButton.setLayoutParams(buttonParam);
        removeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                hideKeyboard();
                removeCounter = removeButton.getId();
                showRemoveConfirmationDialog();

            }
        });

		// Any focus change on one of the entry's fields, gained or lost, hides that entry's remove
		// button; isRemoveVisible is not updated here.
		planName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				removeButton.setVisibility(View.GONE);
			}
		});
		
		subscriberName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
															 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				removeButton.setVisibility(View.GONE);
			}
		});
		
		memberID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
															 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				removeButton.setVisibility(View.GONE);
			}
		});
		
        View itemseparatorView = new View (this);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                3);
        // Margins of 30 px above and below the 3 px line.
        viewParam.setMargins(0, 30, 0, 30);
        itemseparatorView.setLayoutParams(viewParam);
        itemseparatorView.setBackgroundColor(getResources().getColor(R.color.shcDarkGrey));
        parmentLayout.setId(index);

        parmentLayout.addView(planName);
        parmentLayout.addView(subscriberName);
        parmentLayout.addView(memberID);
        parmentLayout.addView(removeButton);
        // Compared with the current list size, so only the last index skips the separator.
        if (index != onFileList.size() - 1)
            parmentLayout.addView(itemseparatorView);

        return parmentLayout;
    }


    /**
     * Gives an EditText the bordered input background, a text size taken in pixels from a
     * dimension resource, full width and 5 px vertical margins.
     */
    public void setLayoutParams(EditText editText) {

        editText.setBackground(getResources().getDrawable(R.drawable.shc_inputfieldborder));
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.setMargins(0, 5, 0, 5);
        editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.shc_echeckin13sp));
        editText.setLayoutParams(new LinearLayout.LayoutParams(buttonParam));
    }

    /**
     * Only on-file items whose text differs from the stored values, ignoring case, are added as
     * edits. Null stored values count as "". The plan name and member id fields are compared with
     * the values they show. Removed (null) entries are skipped. updateInsurance runs even
     * when no item was edited, sending an empty array.
     */
    @Override
    public void onDoneClicked(Context context) {

        // Starts a fresh array so that only this pass's edits are sent.
        coverageArray = new JSONArray();

        // Update already existing Insurance ( onFile insurance) : User might have updated any of its data
        // Make an Update call to Orion, and call get Insurance to Display updated List

        if (onFileOuterLayout != null){

            // Walks containers in view order. Removed entries no longer have a container, so only
            // live entries are compared.
            for(int insuranceCounter = 0; insuranceCounter < onFileOuterLayout.getChildCount(); insuranceCounter++) {
                if (onFileOuterLayout.getChildAt(insuranceCounter) instanceof LinearLayout) {

                    LinearLayout insuranceContainer;
                    EditText planName, subscriberName, memberID;
                    insuranceContainer = (LinearLayout) onFileOuterLayout.getChildAt(insuranceCounter);
                    planName = (EditText) insuranceContainer.getChildAt(0);
                    subscriberName = (EditText) insuranceContainer.getChildAt(1);
                    memberID = (EditText) insuranceContainer.getChildAt(2);

                    // The container id is the coverage's index in onFileList
                    OrionECheckinInsuranceCoverage onFileInsurance = onFileList.get(insuranceContainer.getId());
                    if (onFileInsurance != null) {
                        String onFilePlanName = getDisplayedPlanName(onFileInsurance);
                        String onFileSubscriberName = onFileInsurance.getSubscriberName() == null ? "" : onFileInsurance.getSubscriberName() ;
                        String onFileSubscriberNumber = getDisplayedMemberId(onFileInsurance);

                        // The comparison ignores case: stored "Gold Plan" and typed "gold plan"
                        // count as unchanged, and no record is added.
                        if (onFilePlanName.equalsIgnoreCase(planName.getText().toString()) &&
                                onFileSubscriberName.equalsIgnoreCase(subscriberName.getText().toString()) &&
                                onFileSubscriberNumber.equalsIgnoreCase(memberID.getText().toString())) {

                            Log.d(TAG, "SHCEcheckinFlow | Get / Update Insurance, values are NOT edited, So JSON request is created\"");
                        } else {
                            Log.d(TAG, "SHCEcheckinFlow | Get / Update Insurance, values are edited, So JSON request is created");
                            updateCoverageList(onFileInsurance, planName.getText().toString(), subscriberName.getText().toString(), memberID.getText().toString());
                        }
                    }
                }
            }
        }
        // Sends even an empty array; its success callback is what moves the check-in status past
        // this step.
        updateInsurance();
    }

    /**
     * The plan name shown for an on-file coverage. A missing plan name, or one beginning with "mc "
     * in any case, is shown as the payor name instead; for example, "MC Gold" is displayed as the
     * payor's name.
     */
    private String getDisplayedPlanName(OrionECheckinInsuranceCoverage coverage) {
        String planNameStr = coverage.getPlanName();
        if (planNameStr == null || planNameStr.toLowerCase().startsWith("mc ")) {
            planNameStr = coverage.getPayorName();
        }
        return planNameStr == null ? "" : planNameStr;
    }

    /** The member id shown for an on-file coverage; it falls back to the subscriber number. */
    private String getDisplayedMemberId(OrionECheckinInsuranceCoverage coverage) {
        String memberIdStr = coverage.getMemberId() != null ? coverage.getMemberId() : coverage.getSubscriberNumber();
        return memberIdStr == null ? "" : memberIdStr;
    }

    /**
     * Appends one edit record for a changed on-file coverage, with status "2" and a comments text.
     * The comments hold one CRLF-ended line per field whose typed text differs, ignoring case,
     * from the raw stored getter rather than the display value. A null stored value plus any typed
     * text therefore still yields a line. Example: stored plan "Gold" and typed "Silver" give a
     * plan-name line naming both values.
     */
    public void updateCoverageList(OrionECheckinInsuranceCoverage onFileInsurance, String planNameStr, String subscriberNameStr, String subscriberNumberStr) {
        JSONObject object;
        String comments="";
        try {

            if (!planNameStr.equalsIgnoreCase(onFileInsurance.getPlanName())) {
                comments = getResources().getString(R.string.shc_echeckinInsurancePlanNameUpdate) +
                        EMPTY_STRING + onFileInsurance.getPlanName() + EMPTY_STRING +
                        getResources().getString(R.string.shc_echeckinUpdateInsuranceTo) +
                        EMPTY_STRING + planNameStr + "\r\n";
            }

            if (!subscriberNameStr.equalsIgnoreCase(onFileInsurance.getSubscriberName())) {

                comments = comments + getResources().getString(R.string.shc_echeckinInsuranceSubscriberNameUpdate) +
                        EMPTY_STRING + onFileInsurance.getSubscriberName() + EMPTY_STRING +
                        getResources().getString(R.string.shc_echeckinUpdateInsuranceTo) +
                        EMPTY_STRING + subscriberNameStr + "\r\n";
            }

            // The member-id field's text is compared here with the stored subscriber number.
            if (!subscriberNumberStr.equalsIgnoreCase(onFileInsurance.getSubscriberNumber())) {
                comments = comments + getResources().getString(R.string.shc_echeckinInsuranceSubscriberNumberUpdate) +
                        EMPTY_STRING + onFileInsurance.getSubscriberNumber() + EMPTY_STRING +
                        getResources().getString(R.string.shc_echeckinUpdateInsuranceTo) +
                        EMPTY_STRING + subscriberNumberStr + "\r\n";
            }

            // The record itself carries the stored values from buildJSON, so the typed changes
            // reach the server only through the comments text.
            object = buildJSON(onFileInsurance);
            /* updating the Status of the JSON */
            object.put("status", SHCECheckinInsuranceStatus.SHCECheckInInsuranceEdit.geteCheckInStepID());
            object.put("comments", comments);
            /* Adding the JSON object to the array */
            coverageArray.put(object);

        } catch (JSONException ignored) {
        }

    }

    /**
     * Shows a confirm dialog naming the plan of the entry at removeCounter. The confirm button
     * sets loadOnFile false before calling removeInsurance, so the refetch after the delete keeps
     * the on-file list and its null slot.
     */
    public void showRemoveConfirmationDialog() {
        OrionECheckinInsuranceCoverage onFileItem = onFileList.get(removeCounter);
        Log.d(TAG, "SHCEcheckinFlow | Remove button is clicked on item " + removeCounter + "1");

        String titleText = getResources().getString(R.string.shc_echeckinRemoveInsuranceDialogMessage)
                + Html.fromHtml("<b>" + onFileItem.getPlanName() + "</b>");

        // Create and show popup
        String title = getResources().getString(R.string.shc_remove);
        final SHCMessageDialog removeAlert = new SHCMessageDialog.Builder(this)
                .setTitle(title).setMessage(titleText)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();
        final ArrayList<MessageDlgButtonDescriptor> buttons = new ArrayList<MessageDlgButtonDescriptor>();

        // Define a confirm button
        final MessageDlgButtonDescriptor confirm = new MessageDlgButtonDescriptor();
        confirm.title = getResources().getString(R.string.shc_echeckinConfirmButton);
        confirm.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        confirm.listener  = new View.OnClickListener() {
            @Override
            public void onClick(View v){
                SHCECheckinInsuranceActivity.loadOnFile = false;
                removeInsurance();
            }
        };
        buttons.add(confirm);

        // Attach the buttons to the list adapter
        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(this, removeAlert, buttons);
        removeAlert.getButtonListView().setAdapter(buttonAdapter);

        // Show the popup message
        displayPopupMessage(removeAlert, false);
    }

    /**
     * Sends a single delete record (status "3") for the chosen coverage against the appointment's
     * CSN. On success the entry's view is removed and the coverages are refetched; on failure the
     * error is reported and the entry stays on screen.
     */
    public void removeInsurance() {

        coverageArray = new JSONArray();

        JSONObject object = buildJSON(onFileList.get(removeCounter));
        try {
            object.put("status", SHCECheckinInsuranceStatus.SHCECheckInInsuranceDelete.geteCheckInStepID());
        } catch (JSONException ignored) {
        }

        coverageArray.put(object);
        /* Updating the Insurance info to Orion after removal */
        OrionApi.updateInsurance(CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN(), "CSN", coverageArray,
                new OrionCompletionHandler() {

                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {

                        if (result.getConnectionError() == null) {
                            removeDeletedInsuranceFromOnFileSection();

                            // Runs with loadOnFile false, so only the pending section is refilled
                            // and the mapping from ids to indices survives.
                            getInsurance();

                        } else {
                            MyHealthDebugLog
                                    .getInstance()
                                    .debugCheckin(
                                            "Update Insurance failed: "
                                                    + result.getConnectionError()
                                                    .getErrorCode()
                                                    + ", ErrorMessage: "
                                                    + result.getConnectionError()
                                                    .getMessage());

                            handleError(SHCECheckinInsuranceActivity.this, getString(R.string.shc_echeckinGenericServerError), result, true);

                        }
                    }

                });

    }

    /**
     * Sends coverageArray as onDoneClicked built it. On success it reports the insurance step
     * through updateECheckinStatus with the in-progress and completed status values; failures are
     * logged and handled as in getInsurance.
     */
    public void updateInsurance() {

        OrionApi.updateInsurance(CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN(), "CSN", coverageArray,
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult result) {
                        if (result.getConnectionError() == null) {
                            //Update the Insurance Status on BackEnd
                            updateECheckinStatus(SHCECheckinInsuranceActivity.this, CheckinEngine.SHCECheckinStatus.SHCECheckInStatusInProgress.geteCheckinStatus(),
                                    CheckinEngine.SHCECheckinSteps.SHCECheckInInsurance.geteCheckInStepID(),
                                    CheckinEngine.SHCECheckinStatus.SHCECheckInStatusCompleted.geteCheckinStatus(),
                                    CheckinEngine.SHCECheckinSteps.SHCECheckInInsurance);
                        } else {
                            MyHealthDebugLog.getInstance().debugCheckin(
                                    "Get Insurance FAIL ErrorCode: "
                                            + result.getConnectionError().getErrorCode()
                                            + ", ErrorMessage: "
                                            + result.getConnectionError().getMessage());
                            if (!result.getConnectionError().isApiError()) {
                                handleError(SHCECheckinInsuranceActivity.this, getString(R.string.shc_echeckinGenericServerError), result, true);
                            } else {
                                handleError(SHCECheckinInsuranceActivity.this, getString(R.string.shc_echeckinAPIError), result, false);
                            }
                        }
                    }
                });

    }

    /**
     * Cancel closes the screen without sending anything.
     */
    @Override
    public void onCancelClicked(Context context) {
        finish();
    }

    /**
     * Makes every remove button in the on-file containers visible with a fade-in, or starts a
     * fade-out and hides it at once. Buttons are found by type, not by position. isRemoveVisible
     * changes only when at least one button exists, so with no entries the toggle keeps its state.
     */
    public void showRemoveInsuranceButton(boolean isToSet) {

        for (int insuranceCounter = 0; insuranceCounter < onFileOuterLayout.getChildCount();
                insuranceCounter++) {
                if (onFileOuterLayout.getChildAt(insuranceCounter) instanceof LinearLayout) {

                    LinearLayout insuranceContainer;
                    insuranceContainer = (LinearLayout) onFileOuterLayout.getChildAt(insuranceCounter);
                    for (int buttonCounter = 0; buttonCounter < insuranceContainer.getChildCount(); buttonCounter++) {
                        if (insuranceContainer.getChildAt(buttonCounter) instanceof Button) {
                            if (isToSet) {
								isRemoveVisible=true;
                                insuranceContainer.getChildAt(buttonCounter).setVisibility(View.VISIBLE);
                                insuranceContainer.getChildAt(buttonCounter).animate().alpha(1.0f);
                            } else {
								isRemoveVisible=false;
                                insuranceContainer.getChildAt(buttonCounter).animate().alpha(0.0f);
                                insuranceContainer.getChildAt(buttonCounter).setVisibility(View.GONE);
                            }
                        }
                    }
                }
        }
    }

    /**
     * Android calls this before onResume when the new-insurance screen returns, so the refetch in
     * onResume keeps the on-file entries as typed. Request code, result code and data are ignored,
     * so every return path clears the flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadOnFile = false;
    }

    /**
     * Copies a coverage's stored fields into a JSON record for the update call. Android's
     * JSONObject.put with a null value removes the key, so the subscriber, payor id and group
     * keys, and any field whose getter returns null, are left out of the record.
     */
    public JSONObject buildJSON(OrionECheckinInsuranceCoverage onFileCoverage) {
        JSONObject object = new JSONObject();
        try {
            object.put("planName", onFileCoverage.getPlanName());
            object.put("subscriberFName", null);
            object.put("payorId", null);
            object.put("fromDate", onFileCoverage.getFromDate());
            object.put("groupName", null);
            object.put("groupNumber", null);
            object.put("coverageID", onFileCoverage.getCoverageID());
            object.put("planName", onFileCoverage.getPlanName());
            object.put("subscriberLName", null);
            object.put("memberId", onFileCoverage.getMemberId());
            object.put("subscriberNumber", onFileCoverage.getSubscriberNumber());
            object.put("payorName", onFileCoverage.getPayorName());
        } catch (JSONException ignored) {
        }
        return object;
    }


    /**
     * Status codes sent in a record's "status" field; this file sends "2" for edits and "3" for
     * deletes.
     */
    public enum SHCECheckinInsuranceStatus {

        // Insurance Status
        SHCECheckInsuranceNew("1"),
        SHCECheckInInsuranceEdit("2"),
        SHCECheckInInsuranceDelete("3");

        private String eCheckInInsuranceStatus;

        SHCECheckinInsuranceStatus(String eCheckInStatus) {
            eCheckInInsuranceStatus = eCheckInStatus;
        }

        /**
         * Get the insurance status in string format
         *
         */
        public String geteCheckInStepID() {
            return eCheckInInsuranceStatus;

        }

    }


}
