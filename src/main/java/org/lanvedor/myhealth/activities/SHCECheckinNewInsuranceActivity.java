/*
 * Collects a new insurance coverage from the user and sends it to the server for the appointment
 * held by CheckinEngine. A shared SHCTextWatcher watches the insurance and member-number fields
 * and reports back through onDataLoaded, which enables the Add button only when the watcher passes
 * true. Tapping Add runs onDoneClicked. It builds a one-element coverage array in
 * buildUpdateJSONArray and then calls updateInsurance, and the array is kept in a field so both
 * steps use it. A switch animates a panel of policy-holder fields, whose values go into the same
 * request.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import epic.mychart.android.library.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.CheckinEngine;
import org.lanvedor.myhealth.utilities.SHCTextWatcher;

public class SHCECheckinNewInsuranceActivity extends SHCECheckinBaseActivity implements SHCTextWatcher.SHCTextWatcherListener {

    /**
     * Compared against the subscriber name fields to tell whether the user typed a name.
     */
    private String EMPTY_STRING = "";
    private String insurance;

    private String memberNumber;
    /**
     * Replaced with a new array on every Add tap and read by updateInsurance, so it holds only the
     * latest entry.
     */
    private JSONArray coverageArray;
    private EditText et_insurance;
    private EditText et_memberNumber;
    private Switch policyHolderSwitch;
    private EditText subscriberLName;
    private LinearLayout policyHolderDetailsLayout;
    SHCTextWatcher shcTextWatcher;
    private EditText subscriberFName;
    private EditText subscriberNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.shc_echeckinnewinsurance, null);
        setView(view);

        setupActionBar();

        setSHCActionBarTitle(getResources().getString(R.string.shc_echeckinTitle));

        line_one.setText(R.string.shc_echeckinNewInsuranceInfo);

        line_two.setText(R.string.shc_echeckinInsuranceMandatoryInfo);

        next_or_done.setText(getResources().getString(R.string.shc_add));

        // Fields are looked up on the inflated view, and setListeners must run after these lookups
        // because it attaches the watcher to et_insurance and et_memberNumber.
        et_insurance = (EditText) view.findViewById(R.id.shc_echeckinInsurance);
        et_memberNumber = (EditText) view.findViewById(R.id.shc_echeckinMemebrNumber);
        policyHolderSwitch = (Switch) view.findViewById(R.id.primaryPolicyHolderSwitch);
        policyHolderDetailsLayout = (LinearLayout) view.findViewById(R.id.policyHolderDetailsLayout);
        subscriberFName = (EditText) view.findViewById(R.id.shc_echeckinInsuranceSubscriberFName);
        subscriberLName = (EditText) view.findViewById(R.id.shc_echeckinInsuranceSubscriberLName);
        subscriberNumber = (EditText) view.findViewById(R.id.shc_echeckinInsuranceSubscriberNumber);
        // The progress indicator is looked up on the activity rather than on the inflated view,
        // and it is hidden on this screen.
        LinearLayout progressIndicator = (LinearLayout) findViewById(R.id.progressIndicatorLayout);
        progressIndicator.setVisibility(View.GONE);

        frameLayout.setVisibility(View.VISIBLE);

        setListeners();

    }

    public void setListeners() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.shc_echeckinNewInsuranceLayout);
        // Only the insurance and member-number fields are watched, so the subscriber fields never
        // affect whether Add is enabled.
        shcTextWatcher = SHCTextWatcher.getInstance(layout, this);
        et_insurance.addTextChangedListener(shcTextWatcher);
        et_memberNumber.addTextChangedListener(shcTextWatcher);


        policyHolderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked runs the left-to-right animation on the details panel. Unchecked hides
                // the keyboard, runs the reverse animation and then moves focus to the subscriber
                // first-name field.
                if (isChecked) {
                    animateFrameLeftToRight(policyHolderDetailsLayout);
                } else {
                    hideKeyboard();
                    animateFrameRightToLeft(policyHolderDetailsLayout);
                    subscriberFName.requestFocus();
                }
            }
        });


    }


    @Override
    public void onDataLoaded(boolean enable, Bundle bundle) {

        if (bundle != null) {
            // The bundle keys are the string resources named after the two watched fields.
            memberNumber = bundle.getString(getResources().getString(R.string.shc_echeckinMemebrNumber));
            insurance = bundle.getString(getResources().getString(R.string.shc_echeckinInsurance));
        }

        // The watcher's flag alone decides whether Add is enabled, and a null bundle still updates
        // the button.
        if (enable) {
            next_or_done.setEnabled(true);
        } else {
            next_or_done.setEnabled(false);
        }

    }

    @Override
    public void onDoneClicked(Context context) {

        hideKeyboard();
        buildUpdateJSONArray();
    }

    @Override
    public void onCancelClicked(Context context) {
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.shc_stay, R.anim.shc_slide_out_down);
    }


    public void buildUpdateJSONArray() {

        coverageArray = new JSONArray();

        try {

            JSONObject json = new JSONObject();

            json.put("payorName", et_insurance.getText().toString());
            json.put("memberId", et_memberNumber.getText().toString());
            // With org.json, putting a null value removes the key, so comments and the other null
            // fields below are left out of the object.
            json.put("comments", null);

            // A blank subscriber first or last name falls back to the signed-in user's name. For
            // example, leaving both empty sends the current user as the subscriber.
            if (subscriberFName.getText() != null && !subscriberFName.getText().toString().equalsIgnoreCase(EMPTY_STRING)) {
                json.put("subscriberFName", subscriberFName.getText().toString());
            } else {
                json.put("subscriberFName", SHCApplication.getCurrentUserFirstName());
            }

            if (subscriberLName.getText() != null && !subscriberLName.getText().toString().equalsIgnoreCase(EMPTY_STRING)) {
                json.put("subscriberLName", subscriberLName.getText().toString());
            } else {
                json.put("subscriberLName", SHCApplication.getCurrentUserLastName());
            }

            // Unlike the names, the subscriber number is sent exactly as typed, even when empty.
            if (subscriberNumber.getText() != null) {
                json.put("subscriberNumber", subscriberNumber.getText().toString());
            } else {
                json.put("subscriberNumber", EMPTY_STRING);
            }

            json.put("fromDate", null);
            json.put("groupName", null);
            json.put("groupNumber", null);
            json.put("status", "1"); // this field is always "1"
            json.put("coverageID", null);
            json.put("planName", null);
            json.put("toDate", null);

            coverageArray.put(json);

        } catch (JSONException e) {

        }

        updateInsurance();

    }


    public void updateInsurance() {

        // The current appointment's CSN is passed with the literal id type "CSN", and the coverage
        // array built just before is the payload.
        OrionApi.updateInsurance(CheckinEngine.getCheckinEngineInstance().getAppointment().getCSN(), "CSN", coverageArray, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {

                // A null connection error means success and only closes the screen. Otherwise the
                // error code and message are logged, and the shown message depends on whether the
                // failure is an API error.
                if (result.getConnectionError() == null) {

                    finish();

                } else {

                    MyHealthDebugLog.getInstance().debugCheckin("Update Insurance: " + String.valueOf(result.getConnectionError().getErrorCode()) + ", ErrorMessage: " + result.getConnectionError().getMessage());
                    overridePendingTransition(R.anim.shc_stay, R.anim.shc_slide_out_down);
                    if (!result.getConnectionError().isApiError()) {
                        handleError(SHCECheckinNewInsuranceActivity.this, SHCECheckinNewInsuranceActivity.this.getString(R.string.shc_echeckinGenericServerError), result, true);
                    } else {
                        handleError(SHCECheckinNewInsuranceActivity.this, SHCECheckinNewInsuranceActivity.this.getString(R.string.shc_echeckinAPIError), result, true);
                    }

                }
            }
        });

    }


}
