/*
 * A page that shows the user's insurance coverages, lets them add, edit or remove them, and in
 * some modes lets them choose between self pay and insurance. setupLayout must run after the
 * constructor and before anything else, because it binds the views that the other methods use.
 * Coverage data comes in through setupLayout or refreshPage and goes to processInsuranceResponse,
 * which splits it into on-file and pending lists and builds the item views. Edits and removals go
 * back to the server through OrionApi.updateInsurance as JSON status entries. Each path ends in
 * validatePage, which sets the page state from the mode, the self pay choice and any edits.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.insurance.UpdateInsuranceCardPhotosFragment;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.echeckin.NewInsuranceActivity;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverage;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinInsuranceCoverages;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

public class ECheckinInsurancePage extends WorkflowPage {
    private final String TAG = "SHCECheckinInsurance";

    /**
     * Fixed at construction. It decides whether the self pay section is offered, how the header
     * reads, and whether validation depends on edits or on the self pay choice.
     */
    private final InsuranceMode mMode;
    private final List<String> mPayorNames;
    /**
     * Holds three states: null when setupLayout got null, which keeps the self pay section hidden;
     * otherwise true or false. After setup, the radio group listener changes it.
     */
    private Boolean mIsSelfPay;
    private RadioButton mUseSelfPayButton;
    private RadioButton mUseInsuranceButton;
    private LinearLayout mSelfPayView;

    /**
     * Built lazily on the first showAddInsuranceDialog call and reused after that.
     */
    private SHCMessageDialog mAddInsuranceDialog;

    /**
     * Holds the coverages whose status equals "On File", ignoring case, in server order. The item
     * views and removeCounter index into it, so it must not be changed without rebuilding
     * onFileOuterLayout.
     */
    private ArrayList<OrionECheckinInsuranceCoverage> onFileList;
    /**
     * Holds every coverage that is not on file, including pending removals. It is rebuilt on every
     * refresh, including pending-only ones.
     */
    private ArrayList<OrionECheckinInsuranceCoverage> pendingList;

    /**
     * Index into onFileList of the item whose remove button was last tapped. Both the confirmation
     * dialog and removeInsurance read it.
     */
    private int removeCounter;
    /**
     * Tracks whether the remove buttons are shown, so that the remove-insurance control acts as a
     * toggle.
     */
    private boolean isRemoveVisible = false;
    /**
     * Server status strings. The code compares them with equalsIgnoreCase, so "ON FILE" or
     * "delete" also match.
     */
    private static final String STATUS_ON_FILE = "On File";
    private static final String STATUS_DELETE = "Delete";
    /**
     * Fragment manager tag used to detect a photo dialog that is already showing, so a second one
     * is not stacked on top.
     */
    private static final String UPDATE_INSURANCE_CARD_PHOTOS_FRAGMENT_TAG = "UPDATE_INSURANCE_CARD_PHOTOS_FRAGMENT";

    private LinearLayout onFileInfoLayout;
    /**
     * Created anew on each full refresh inside onFileInfoLayout. It holds one item view per
     * onFileList entry, in the same order, which getEditedInsuranceCoverages relies on.
     */
    private LinearLayout onFileOuterLayout;
    private LinearLayout addNewInsuranceLayout;
    private LinearLayout removeInsuranceLayout;

    /**
     * Modes in which this page can be shown.  The mode changes which elements
     * of the layout are displayed.
     */
    public enum InsuranceMode {
        /**
         * Used within eCheckin.
         */
        ECHECKIN_MODE,

        /**
         * Used as a standalone page outside of eCheckin.  The self pay buttons are not shown.
         */
        STANDALONE_MODE,

        /**
         * Used within appointment scheduling.  This shows the self pay buttons with the
         * appointment scheduling warning text.
         */
        APPOINTMENT_SCHEDULING_MODE
    }

    /**
     * Each constant carries the string code written into the "status" field of an update request
     * entry: new, edit, delete, or photo-only edit.
     */
    public enum InsuranceStatus {
        SHCECheckInsuranceNew("1"),
        SHCECheckInInsuranceEdit("4"),
        SHCECheckInInsuranceDelete("5"),
        SHCECheckInInsuranceEditPhotoOnly("7");

        private final String eCheckInInsuranceStatus;

        InsuranceStatus(String eCheckInInsuranceStatus) {
            this.eCheckInInsuranceStatus = eCheckInInsuranceStatus;
        }

        /**
         * Despite its name, it returns the status code passed to this constant's constructor.
         */
        public String geteCheckInStepID() {
            return eCheckInInsuranceStatus;
        }
    }

    /**
     * Inflates the page layout and sets the inherited page id and type. The coverage lists start
     * empty, and no view fields are bound until setupLayout runs.
     */
    public ECheckinInsurancePage(Context context, String pageId, InsuranceMode mode) {
        super(context);
        onFileList = new ArrayList<>();
        pendingList = new ArrayList<>();
        mPayorNames = new ArrayList<>();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against a container before setContentView attaches it.
        View pageView = layoutInflater.inflate(R.layout.echeckin_insurance_view, null);
        mPageId = pageId;
        setContentView(pageView);
        // Every instance reports the insurance check-in step as its page type, whatever the mode.
        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInInsurance.geteCheckInStepID();
        mMode = mode;
    }

    /**
     * Binds views, loads the initial coverages, sets up the self pay choice and wires the add and
     * remove controls. It must be called once before refreshPage, validatePage or any click can
     * run.
     */
    public void setupLayout(OrionECheckinInsuranceCoverages insurance, Boolean isSelfPay) {
        // The views and mIsSelfPay are assigned before processInsuranceResponse, because it ends
        // in validatePage, which reads mSelfPayView and both radio buttons outside standalone
        // mode.
        onFileInfoLayout = findViewById(R.id.onFileInfoLayout);
        addNewInsuranceLayout = findViewById(R.id.newInsuranceLayout);
        removeInsuranceLayout = findViewById(R.id.removeInsuranceLayout);
        mSelfPayView = findViewById(R.id.self_pay_section);
        mUseSelfPayButton = findViewById(R.id.self_pay_button);
        mUseInsuranceButton = findViewById(R.id.use_insurance_button);
        mIsSelfPay = isSelfPay;
        // A full load (refreshPendingOnly false), so both the on-file list and its views are built
        // here.
        processInsuranceResponse(insurance, false);
        // The self pay question appears only outside standalone mode and only when a self pay
        // value was supplied. A null isSelfPay leaves the section as inflated and mIsSelfPay null.
        if (mMode != InsuranceMode.STANDALONE_MODE && isSelfPay != null) {
            showSelfPayButtons();
            // showSelfPayButtons runs first so its listener is attached when the preselection
            // checks a button. In ECHECKIN_MODE the preselection happens even with no coverage, so
            // a false value there reaches the listener branch that opens the add-insurance dialog.
            if (mMode == InsuranceMode.ECHECKIN_MODE || onFileList.isEmpty() == false || hasPendingApproval()) {
                // SHC - Don't update self pay button when there is no coverage
                preSelectSelfPay(isSelfPay);
            }
        }

        boolean hasUpdateInsuranceFeature = WPUtil.isFeatureEnabled("UPDATEINSURANCE");
        // The add and remove controls work in every non-standalone mode. In standalone mode they
        // work only when the UPDATEINSURANCE feature is enabled; otherwise both are hidden.
        if (mMode != InsuranceMode.STANDALONE_MODE || hasUpdateInsuranceFeature) {
            addNewInsuranceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the new-insurance screen for a result with the same request code in
                    // every mode. In ECHECKIN_MODE it passes the current appointment's CSN;
                    // otherwise it passes an empty CSN.
                    Intent intent = new Intent(getContext(), NewInsuranceActivity.class);
                    if (mMode == InsuranceMode.ECHECKIN_MODE) {
                        intent.putExtra("CSN", ECheckinEngine.getCheckinEngineInstance().getOrionAppointment().getCsn());
                    } else {
                        intent.putExtra("CSN", "");
                    }

                    ((WorkflowActivity) getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_NEW_INSURANCE_UPDATE_STATUS);
                }
            });

            removeInsuranceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((WorkflowActivity) getContext()).hideKeyboard();

                    // Flips the remove buttons between shown and hidden. The keyboard is hidden
                    // first so an open edit field does not cover the change.
                    if (isRemoveVisible) {
                        showRemoveInsuranceButton(false);
                    } else {
                        showRemoveInsuranceButton(true);
                    }

                }
            });
        } else {
            addNewInsuranceLayout.setVisibility(View.GONE);
            removeInsuranceLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Walks two levels, the item views in onFileOuterLayout and then their direct children, and
     * changes every Button tagged "REMOVE_BUTTON". isRemoveVisible is only updated when at least
     * one such button is found.
     */
    private void showRemoveInsuranceButton(boolean show) {

        for (int i = 0; i < onFileOuterLayout.getChildCount(); i++) {
            if (onFileOuterLayout.getChildAt(i) instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) onFileOuterLayout.getChildAt(i);
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View view = linearLayout.getChildAt(j);
                    if (view instanceof Button) {
                        String tag = (String) view.getTag();
                        if ("REMOVE_BUTTON".equals(tag)) {
                            if (show) {
                                isRemoveVisible = true;
                                view.setVisibility(VISIBLE);
                                // On show, the button becomes visible before fading in. On hide,
                                // it is set GONE right after the fade starts, so it disappears at
                                // once rather than fading out.
                                view.animate().alpha(1.0f);
                            } else {
                                isRemoveVisible = false;
                                view.animate().alpha(0.0f);
                                view.setVisibility(GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits the server's coverages into on-file and pending lists, updates the header and
     * messages for the mode, rebuilds the item views and revalidates. When refreshPendingOnly is
     * true, onFileList and its views are kept as they are, and only the pending list and header
     * are recomputed.
     */
    private void processInsuranceResponse(OrionECheckinInsuranceCoverages insurance, boolean refreshPendingOnly) {
        // Clearing rather than replacing keeps the same list instances. The null branches only
        // matter if a list was set to null elsewhere.
        if (!refreshPendingOnly) {
            if (onFileList == null) {
                onFileList = new ArrayList<OrionECheckinInsuranceCoverage>();
            } else {
                onFileList.clear();
            }
        }
        if (pendingList == null) {
            pendingList = new ArrayList<OrionECheckinInsuranceCoverage>();
        } else {
            pendingList.clear();
        }

        // Any status other than "On File" goes to pending. For example, a coverage with status
        // "Delete" is pending and later shows as pending removal.
        for (OrionECheckinInsuranceCoverage coverage : insurance.getOrionECheckinInsuranceCoverageArray()) {
            // During a pending-only refresh, on-file entries from the response are ignored, so
            // onFileList keeps its earlier contents.
            if (STATUS_ON_FILE.equalsIgnoreCase(coverage.getStatus())) {
                if (!refreshPendingOnly) {
                    onFileList.add(coverage);
                }
            } else {
                pendingList.add(coverage);
            }
        }

        // Update the layout depending on what items exist.
        ECheckinHeaderView echeckinHeaderView = findViewById(R.id.echeckin_header_view);
        TextView addInsuranceMessage = findViewById(R.id.add_insurance_message);
        // Standalone mode shows the no-insurance header and message only when nothing is on file.
        // Pending items do not count here, unlike in the other two modes.
        if (mMode == InsuranceMode.STANDALONE_MODE) {
            if (!onFileList.isEmpty()) {
                echeckinHeaderView.setVisibility(View.GONE);
                addInsuranceMessage.setVisibility(View.GONE);
            } else {
                echeckinHeaderView.setupView(getContext().getResources().getString(R.string.shc_echeckinNoInsuranceOnFileMessage), "");
                echeckinHeaderView.setVisibility(View.VISIBLE);
                addInsuranceMessage.setVisibility(View.VISIBLE);
            }
        } else if (mMode == InsuranceMode.ECHECKIN_MODE) {
            // eCheckin always shows the header. It reads "no insurance" only when nothing is on
            // file and nothing is pending approval; otherwise it asks the user to confirm.
            echeckinHeaderView.setVisibility(View.VISIBLE);
            if (onFileList.isEmpty() && !hasPendingApproval()) {
                echeckinHeaderView.setupView(getContext().getResources().getString(R.string.shc_echeckinNoInsuranceOnFileMessage), "");
                addInsuranceMessage.setVisibility(View.VISIBLE);
            } else {
                echeckinHeaderView.setupView(getContext().getResources().getString(R.string.shc_echeckinInsuranceConfirm), "");
                addInsuranceMessage.setVisibility(View.GONE);
            }
        } else {
            // Appointment scheduling mode uses the same condition as eCheckin but hides the header
            // when coverage exists.
            if (onFileList.isEmpty() && !hasPendingApproval()) {
                echeckinHeaderView.setupView(getContext().getResources().getString(R.string.shc_echeckinNoInsuranceOnFileMessage), "");
                echeckinHeaderView.setVisibility(View.VISIBLE);
                addInsuranceMessage.setVisibility(View.VISIBLE);
            } else {
                echeckinHeaderView.setVisibility(View.GONE);
                addInsuranceMessage.setVisibility(View.GONE);
            }
        }

        // The on-file section and the remove control are rebuilt or hidden only on a full refresh,
        // together with onFileList.
        if (!refreshPendingOnly) {
            if (onFileList != null && onFileList.size() > 0) {
                onFileInfoLayout.setVisibility(VISIBLE);
                removeInsuranceLayout.setVisibility(VISIBLE);
                fillOnFileInsuranceDetails();
            } else {
                onFileInfoLayout.setVisibility(View.GONE);
                removeInsuranceLayout.setVisibility(View.GONE);
            }
        }

        // The pending section is filled only when there are pending items. An empty list leaves
        // the pending views as they were.
        if (pendingList != null && pendingList.size() > 0) {
            Log.d(TAG, "SHCEcheckinFlow : There are " + pendingList.size() + " pendingList items. ");
            fillPendingInsuranceDetails();
        }

        // Revalidates because the coverage counts feed the page state. Validation also runs for a
        // pending-only refresh.
        validatePage();
    }

    /**
     * Shows the select self pay question
     */
    private void showSelfPayButtons() {
        // Shows the self pay section and wires the radio group. Each choice updates mIsSelfPay and
        // the warning visibility, then revalidates.
        TextView warningText = findViewById(R.id.self_pay_warning_text);
        mSelfPayView.setVisibility(View.VISIBLE);

        // Only appointment scheduling replaces the warning text; eCheckin keeps the text from the
        // layout.
        if (mMode == InsuranceMode.APPOINTMENT_SCHEDULING_MODE) {
            warningText.setText(R.string.shc_apptUseSelfPayWarning);
        }
        RadioGroup selfPayRadioGroup = findViewById(R.id.self_pay_radio_group);

        // Checking a button in code through setChecked also triggers this listener, so
        // preSelectSelfPay and updateSelfPayButtonAfterRefresh update mIsSelfPay too.
        selfPayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.use_insurance_button) {
                    mIsSelfPay = false;
                    warningText.setVisibility(View.INVISIBLE);
                    validatePage();

                    // Choosing insurance with nothing on file and nothing pending approval prompts
                    // the user to add insurance. The page stays incomplete until coverage exists.
                    if (onFileList.isEmpty() && !hasPendingApproval()) {
                        showAddInsuranceDialog();
                    }
                } else if (checkedId == R.id.self_pay_button) {
                    mIsSelfPay = true;
                    warningText.setVisibility(View.VISIBLE);
                    validatePage();
                }
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. The field changes only through the radio
     * group listener that setChecked triggers.
     */
    private void preSelectSelfPay(boolean mIsSelfPay) {
        if (mIsSelfPay) {
            mUseSelfPayButton.setChecked(true);
        } else {
            mUseInsuranceButton.setChecked(true);
        }
    }

    // SHC - Don't update self pay button when there is no coverage
    private void updateSelfPayButtonAfterRefresh() {
        // After a refresh that has on-file or pending-approval coverage, the selection moves to
        // insurance when the self pay section is visible. If insurance was already checked,
        // setChecked does not change anything and the listener does not fire.
        if (mSelfPayView.getVisibility() == VISIBLE && (!onFileList.isEmpty() || hasPendingApproval())) {
            mUseInsuranceButton.setChecked(true);
        }
    }

    /**
     * Checks whether any pendingList item is not a pending removal.
     *
     * @return true if such an item exists, false otherwise.
     */
    private boolean hasPendingApproval() {
        // Example: a pending list with statuses "Delete" and "Pending" returns true on the second
        // item, while a list with only "Delete" returns false.
        boolean hasPending = false;
        for (int i = 0; i < pendingList.size(); i++) {
            if (!STATUS_DELETE.equalsIgnoreCase(pendingList.get(i).getStatus())) {
                hasPending = true;
                break;
            }
        }
        return hasPending;
    }

    /**
     * Replaces the on-file container instead of appending to it, so repeated full refreshes do not
     * duplicate items. The UPDATEINSURANCE feature is read each time to choose the section title
     * and whether fields are editable.
     */
    private void fillOnFileInsuranceDetails() {
        // If the outer layout exists, then we need to remove it
        if (onFileOuterLayout != null) {
            // Only the previous container is removed; any other children of onFileInfoLayout stay
            // in place.
            onFileInfoLayout.removeView(onFileOuterLayout);
        }

        onFileOuterLayout = new LinearLayout(getContext());
        onFileOuterLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        onFileOuterLayout.setLayoutParams(layoutParams);

        boolean hasUpdateInsuranceFeature = WPUtil.isFeatureEnabled("UPDATEINSURANCE");
        TextView verifiedTitle = findViewById(R.id.onfile_description);
        if (!hasUpdateInsuranceFeature) {
            verifiedTitle.setText(getContext().getResources().getString(R.string.shc_echeckinVerifiedInsuranceNonEditableText));
        } else {
            verifiedTitle.setText(getContext().getResources().getString(R.string.shc_echeckinVerifiedInsuranceEditableText));
        }

        // The loop index is passed as each item's counter. It later selects the coverage to remove
        // and decides which item has no divider.
        for (int i = 0; i < onFileList.size(); i++) {
            onFileOuterLayout.addView(getOnFileInsuranceItem(onFileList.get(i), i, hasUpdateInsuranceFeature));
        }

        onFileInfoLayout.addView(onFileOuterLayout);
    }

    /**
     * Shows the pending title and rebuilds the pending list from scratch. removeAllViews keeps
     * repeated refreshes from stacking old entries.
     */
    private void fillPendingInsuranceDetails() {
        LinearLayout pendingTitleLayout = findViewById(R.id.pending_insurance_title);
        pendingTitleLayout.setVisibility(View.VISIBLE);

        LinearLayout pendingVerificationLayout = findViewById(R.id.pending_insurance_list_container);
        pendingVerificationLayout.removeAllViews();
        pendingVerificationLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < pendingList.size(); i++) {
            pendingVerificationLayout.addView(getPendingVerificationInsuranceItem(pendingList.get(i)));
            View divider = new View(getContext());
            // The divider is 2 pixels high, since LinearLayout.LayoutParams sizes are in pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(getResources().getColor(R.color.shcLightWhite));
            // A divider is created on every pass but added only between items. With three pending
            // items the container holds item, divider, item, divider, item.
            if (i != pendingList.size() - 1) {
                pendingVerificationLayout.addView(divider);
            }
        }
    }

    /**
     * Fills an item with pending insurance details
     * Combines the plan or payor name and the pending status
     */
    private LinearLayout getPendingVerificationInsuranceItem(OrionECheckinInsuranceCoverage pending) {
        // Inflates a fresh row on each call, without a parent.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.echeckin_insurance_item_view, null);
        TextView payorName = view.findViewById(R.id.payor_name);
        TextView description = view.findViewById(R.id.description);

        // Prefers the plan name and falls back to the payor name. If both are empty, the text
        // stays as inflated.
        if (!TextUtils.isEmpty(pending.getPlanName())) {
            payorName.setText(pending.getPlanName());
        } else if (!TextUtils.isEmpty(pending.getPayorName())) {
            payorName.setText(pending.getPayorName());
        }

        // A "Delete" status shows pending removal; any other non-on-file status shows pending
        // approval.
        if (STATUS_DELETE.equalsIgnoreCase(pending.getStatus())) {
            description.setText(R.string.shc_echeckin_insurance_pending_removal);
        } else {
            description.setText(R.string.shc_echeckin_insurance_pending_approval);
        }
        return view;
    }

    /**
     * Fills an item with insurance details
     * Combines 'Payor name', 'subscriber name', and a membership number
     */

    private LinearLayout getOnFileInsuranceItem(final OrionECheckinInsuranceCoverage coverage, final int counter,
                                                boolean hasUpdateInsuranceFeature) {
        // Builds one on-file row with plan or payor name, subscriber name and member number
        // fields. It also wires its remove and photo buttons and makes the fields editable or
        // read-only depending on the feature flag.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.on_file_insurance_item_view, null);

        EditText payorName = view.findViewById(R.id.payor_name_edittext);
        String planName = coverage.getPlanName();
        // The && binds tighter than ||, so the payor name is shown when the plan name is empty or
        // starts with "mc " in any case. For example, "MC Basic" shows the payor name, while "Mc"
        // (no trailing space) shows "Mc". updateCoverageList applies the same rule.
        if (TextUtils.isEmpty(planName) || planName.length() > 1 && planName.toLowerCase().startsWith("mc ")) {
            payorName.setText(coverage.getPayorName());
        } else {
            payorName.setText(planName);
        }
        mPayorNames.add(coverage.getPayorName());

        EditText subscriberName = view.findViewById(R.id.subscriber_name_edittext);
        subscriberName.setText(coverage.getSubscriberName());

        EditText membershipNumber = view.findViewById(R.id.member_number_edittext);
        // The member id is shown when it is not empty, and the subscriber number otherwise.
        if (!TextUtils.isEmpty(coverage.getMemberId())) {
            membershipNumber.setText(coverage.getMemberId());
        } else {
            membershipNumber.setText(coverage.getSubscriberNumber());
        }

        // Remove buttons
        final Button removeButton = view.findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WorkflowActivity) getContext()).hideKeyboard();
                // The captured counter is stored before the dialog opens, so the Yes button acts
                // on this row. Another remove tap before Yes would change it.
                removeCounter = counter;
                showRemoveConfirmationDialog();
            }
        });

        // Upload Insurance card Photo button
        Button insuranceCardPhotoButton = view.findViewById(R.id.insurance_card_photos_button);
        insuranceCardPhotoButton.setOnClickListener(view1 -> {
            UpdateInsuranceCardPhotosFragment dialog = UpdateInsuranceCardPhotosFragment.newInstance(coverage.getCoverageID(), coverage.getPayorName());
            // Shows the photo dialog for this coverage's id and payor name only if no fragment
            // with the shared tag is attached. Rapid taps therefore open one dialog.
            if (((MyChartActivity) getContext()).getSupportFragmentManager().findFragmentByTag(UPDATE_INSURANCE_CARD_PHOTOS_FRAGMENT_TAG) == null) {
                dialog.show(((MyChartActivity) getContext()).getSupportFragmentManager(), UPDATE_INSURANCE_CARD_PHOTOS_FRAGMENT_TAG);
            }
        });

        // The photo button is hidden when the coverage reports that a card cannot be uploaded.
        if (!coverage.isCanUploadCard()) {
            insuranceCardPhotoButton.setVisibility(View.GONE);
        }

        View dividerView = view.findViewById(R.id.divider_view);
        // Every row but the last shows its divider. The last keeps the visibility from the
        // inflated layout.
        if (counter != onFileList.size() - 1) {
            dividerView.setVisibility(View.VISIBLE);
        }

        // With the feature, the fields stay editable and every edit revalidates. Without it, each
        // field is disabled, made unfocusable and given no input type, so the keyboard cannot
        // open, and its background is set to white.
        if (hasUpdateInsuranceFeature) {
            setListeners(payorName, subscriberName, membershipNumber, removeButton);
        } else {
            payorName.setEnabled(false);
            payorName.setFocusable(false);
            payorName.setFocusableInTouchMode(false);
            payorName.setInputType(InputType.TYPE_NULL);
            payorName.setBackgroundColor(getContext().getColor(R.color.White));

            subscriberName.setEnabled(false);
            subscriberName.setFocusable(false);
            subscriberName.setFocusableInTouchMode(false);
            subscriberName.setInputType(InputType.TYPE_NULL);
            subscriberName.setBackgroundColor(getContext().getColor(R.color.White));

            membershipNumber.setEnabled(false);
            membershipNumber.setFocusable(false);
            membershipNumber.setFocusableInTouchMode(false);
            membershipNumber.setInputType(InputType.TYPE_NULL);
            membershipNumber.setBackgroundColor(getContext().getColor(R.color.White));
        }

        return view;
    }

    /**
     * Any focus change on a field, gaining or losing, hides that row's remove button, so a row
     * being edited cannot be removed from the same screen state.
     */
    private void setListeners(EditText payorName, EditText subscriberName, EditText membershipNumber, final Button removeButton) {
        payorName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                removeButton.setVisibility(View.GONE);
            }
        });
        subscriberName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                removeButton.setVisibility(View.GONE);
            }
        });
        membershipNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                removeButton.setVisibility(View.GONE);
            }
        });

        // Only afterTextChanged does work. Each change reruns validatePage, which in standalone
        // mode marks the page complete as soon as an edit differs from the stored values.
        payorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePage();
            }
        });
        subscriberName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePage();
            }
        });
        membershipNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validatePage();
            }
        });
    }


    /**
     * Asks the user to confirm removal of the coverage at removeCounter. Yes calls
     * removeInsurance; No only closes the dialog through the adapter.
     */
    private void showRemoveConfirmationDialog() {
        final Context context = getContext();

        // removeCounter must be a valid onFileList index here. It comes from the row counter,
        // which matched onFileList when the rows were built.
        OrionECheckinInsuranceCoverage item = onFileList.get(removeCounter);
        Log.d(TAG, "SHCEcheckinFlow | Remove button is clicked on item " + removeCounter + "1");

        // The message names the raw plan name, even when the row showed the payor name instead.
        String message = getResources().getString(R.string.shc_echeckinRemoveInsuranceDialogMessage, item.getPlanName());
        String title = getResources().getString(R.string.generic_remove);

        SHCMessageDialog removeInsuranceDialog = new SHCMessageDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(message)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        MessageDlgButtonDescriptor YesButton = new MessageDlgButtonDescriptor();
        YesButton.title = getResources().getString(R.string.generic_yes);
        YesButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
        YesButton.listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeInsurance();
            }
        };

        MessageDlgButtonDescriptor NoButton = new MessageDlgButtonDescriptor();
        NoButton.title = getResources().getString(R.string.generic_no);
        NoButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;
        NoButton.listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        ArrayList<MessageDlgButtonDescriptor> buttonList = new ArrayList<>();
        buttonList.add(YesButton);
        buttonList.add(NoButton);
        // The adapter gets the dialog and the two buttons in Yes, No order, and the dialog's list
        // view shows them.
        PopupButtonListAdapter buttonAdapter = new PopupButtonListAdapter(context, removeInsuranceDialog, buttonList);
        removeInsuranceDialog.getButtonListView().setAdapter(buttonAdapter);

        ((MyChartActivity) getContext()).displayPopupMessage(removeInsuranceDialog, false);
    }

    /**
     * Through Update insurance API, we will send remove request to Orion.
     */
    private void removeInsurance() {
        // Sends a single delete entry for the coverage at removeCounter, then reloads everything
        // on success. A failure leaves the page unchanged and shows an error.
        String csn;
        String csnType;
        JSONArray coverageUpdateList = new JSONArray();
        OrionECheckinInsuranceCoverage coverage = onFileList.get(removeCounter);
        JSONObject eachObject = buildJSON(coverage);
        try {
            // The coverage fields from buildJSON plus the delete status code make up the removal
            // request. If adding the status fails, the exception is ignored and the entry is sent
            // without it.
            eachObject.put("status", InsuranceStatus.SHCECheckInInsuranceDelete.geteCheckInStepID());
        } catch (JSONException e) {
        }

        coverageUpdateList.put(eachObject);

        // In eCheckin the request is tied to the appointment's CSN. Other modes send an empty CSN
        // with type "NONE".
        if (mMode == InsuranceMode.ECHECKIN_MODE) {
            csn = ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN();
            csnType = "CSN";
        } else {
            csn = "";
            csnType = "NONE";
        }

        OrionApi.updateInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, csnType, coverageUpdateList,
                new OrionCompletionHandler() {
                    @Override
                    public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                        // A null connection error counts as success. The full refresh with spinner
                        // then rebuilds both lists, so the removed coverage shows up under its new
                        // status.
                        if (orionAPIResult.getConnectionError() == null) {
                            refreshPage(false, false);
                        } else {
                            MyHealthDebugLog.getInstance().debugCheckin("Update Insurance failed: " +
                                    orionAPIResult.getConnectionError().getErrorCode() + ", ErrorMessage: " +
                                    orionAPIResult.getConnectionError().getMessage());
                            // API errors and other connection errors show different messages under
                            // the same title. Both are logged first with code and message.
                            if (orionAPIResult.getConnectionError().isApiError()) {
                                ((org.lanvedor.myhealth.workflowframework.WorkflowActivity)
                                        getContext()).showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry),
                                        getContext().getResources().getString(R.string.shc_echeckinAPIError),
                                        false, SHCMessageDialog.DialogType.ErrorDialog);
                            } else {
                                ((org.lanvedor.myhealth.workflowframework.WorkflowActivity)
                                        getContext()).showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry),
                                        getContext().getResources().getString(R.string.shc_echeckinGenericServerError),
                                        false, SHCMessageDialog.DialogType.ErrorDialog);
                            }
                        }


                    }
                });
    }

    /**
     * Create json object to pass to UpdateInsurance call.
     */
    private JSONObject buildJSON(OrionECheckinInsuranceCoverage coverage) {
        // Builds the base entry for an update request from the coverage's identifying fields.
        // Callers then add "status" and, for edits, "comments".
        JSONObject coverageObject = new JSONObject();

        try {
            coverageObject.put("planName", coverage.getPlanName());
            coverageObject.put("subscriberFName", null);
            coverageObject.put("payorId", null);
            coverageObject.put("fromDate", coverage.getFromDate());
            coverageObject.put("groupName", null);
            coverageObject.put("groupNumber", null);
            coverageObject.put("coverageID", coverage.getCoverageID());
            coverageObject.put("planName", coverage.getPlanName());
            coverageObject.put("subscriberLName", null);
            coverageObject.put("memberId", coverage.getMemberId());
            coverageObject.put("subscriberNumber", coverage.getSubscriberNumber());
            coverageObject.put("payorName", coverage.getPayorName());

        } catch (JSONException e) {
            // On failure the partly filled object is returned rather than null, so callers can
            // always add fields to it.
            return coverageObject;
        }

        return coverageObject;
    }

    /**
     * This is called when we need to refresh the data in the page.
     */
    public void refreshPage(final boolean silentRefresh, final boolean refreshPendingOnly) {
        // silentRefresh skips both showing and hiding the spinner, so the two stay paired.
        // refreshPendingOnly is passed on to processInsuranceResponse.
        if (!silentRefresh) {
            ((org.lanvedor.myhealth.workflowframework.WorkflowActivity) getContext()).showSpinner();
        }

        OrionApi.getInsurance(SHCMiscUtilities.getCurrentUserRelationshipId(), new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
                if (!silentRefresh) {
                    ((org.lanvedor.myhealth.workflowframework.WorkflowActivity)
                            getContext()).hideSpinner();
                }
                if (orionAPIResult.getConnectionError() == null) {
                    OrionECheckinInsuranceCoverages coverages = orionAPIResult.responseObject
                            .getResponse(new OrionECheckinInsuranceCoverages());
                    // The self pay update runs after the lists are rebuilt, since it reads
                    // onFileList and pendingList to decide whether to switch to insurance.
                    processInsuranceResponse(coverages, refreshPendingOnly);
                    updateSelfPayButtonAfterRefresh();
                } else {
                    MyHealthDebugLog.getInstance().debugCheckin("Get Insurance FAIL ErrorCode: " +
                            orionAPIResult.getConnectionError().getErrorCode() + ", ErrorMessage: " +
                            orionAPIResult.getConnectionError().getMessage());
                    // A failed fetch leaves the current lists and views untouched and only shows
                    // the error.
                    if (orionAPIResult.getConnectionError().isApiError()) {
                        ((org.lanvedor.myhealth.workflowframework.WorkflowActivity)
                                getContext()).showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry),
                                getContext().getResources().getString(R.string.shc_echeckinAPIError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    } else {
                        ((org.lanvedor.myhealth.workflowframework.WorkflowActivity)
                                getContext()).showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry),
                                getContext().getResources().getString(R.string.shc_echeckinGenericServerError),
                                false, SHCMessageDialog.DialogType.ErrorDialog);
                    }
                }
            }
        });
    }

    /**
     * Builds the update requests for the on-file insurances that were edited on the page
     * or that have new card photo documents.
     *
     * @return The JSON array of insurance coverage updates
     */

    public JSONArray getEditedInsuranceCoverages(List<String> frontDocIds, List<String> backDocIds) {
        // Compares each on-file row's three fields with the stored coverage, ignoring case, and
        // returns update entries for rows that differ or have new photo document ids. An empty
        // array means nothing to send. frontDocIds and backDocIds, when not null, must hold an
        // entry for each coverage index.
        JSONArray coverageUpdateList = new JSONArray();
        if (onFileOuterLayout != null) {
            if (onFileList != null && onFileList.size() > 0) {
                // Tracks the onFileList position separately from the child index, so children that
                // are not LinearLayouts are skipped without losing alignment with the coverages.
                int coverageListIndex = 0;

                for (int i = 0; i < onFileOuterLayout.getChildCount(); i++) {
                    if (onFileOuterLayout.getChildAt(i) instanceof LinearLayout) {
                        LinearLayout outerLinearLayout = (LinearLayout) onFileOuterLayout.getChildAt(i);
                        // Gets all the values from the views
                        EditText planNameUiElement = (EditText) outerLinearLayout.getChildAt(0);
                        // Fields are read by position, as children 0, 1 and 2 of the row, so the
                        // row layout must keep plan name, subscriber name and member number in
                        // that order as EditTexts.
                        EditText subscriberNameUiElement = (EditText) outerLinearLayout.getChildAt(1);
                        EditText memberIdUiElement = (EditText) outerLinearLayout.getChildAt(2);

                        // Gets the stored members of insurances objects
                        OrionECheckinInsuranceCoverage coverage = onFileList.get(coverageListIndex);

                        // Null fields are treated as empty strings, so an empty field matches a
                        // missing value.
                        if (coverage != null) {
                            final String planName = coverage.getPlanName() == null ? "" : coverage.getPlanName();
                            final String subscriberName = coverage.getSubscriberName() == null ? "" : coverage.getSubscriberName();
                            final String memberNumber = coverage.getSubscriberNumber() == null ? "" : coverage.getSubscriberNumber();
                            // With null lists, as validatePage passes, only text edits count. A
                            // non-empty photo id alone is enough to create an entry.
                            final String frontDocId = frontDocIds != null ? frontDocIds.get(coverageListIndex) : null;
                            final String backDocId = backDocIds != null ? backDocIds.get(coverageListIndex) : null;

                            // Only a change beyond letter case triggers a request. For example,
                            // "smith" against a stored "Smith" does not.
                            if (!planName.equalsIgnoreCase(planNameUiElement.getText().toString()) ||
                                    !subscriberName.equalsIgnoreCase(subscriberNameUiElement.getText().toString()) ||
                                    !memberNumber.equalsIgnoreCase(memberIdUiElement.getText().toString()) ||
                                    !TextUtils.isEmpty(frontDocId) || !TextUtils.isEmpty(backDocId)) {
                                Log.d(TAG, "SHCEcheckinFlow | Get / Update Insurance, values are edited, So JSON request is created");
                                updateCoverageList(coverageUpdateList, coverage, planNameUiElement.getText().toString(),
                                        subscriberNameUiElement.getText().toString(), memberIdUiElement.getText().toString(),
                                        frontDocId, backDocId);
                            } else {
                                Log.d(TAG, "SHCEcheckinFlow | Get / Update Insurance, values are NOT edited, So JSON request is NOT created\"");
                            }

                            // The index advances only for non-null coverages, keeping the photo id
                            // lists and onFileList aligned.
                            coverageListIndex++;
                        }
                    }

                }
            }
        }

        return coverageUpdateList;
    }

    /**
     * Adds up to two entries for one coverage: a photo-only entry when any document id is present,
     * and an edit entry when at least one field differs. The edit entry's comments text lists each
     * change as old and new values.
     */
    private void updateCoverageList(JSONArray coverageUpdateList, OrionECheckinInsuranceCoverage coverage, String uiPlanName,
                                    String uiSubscriberName, String uiMemberId, String frontDocId, String backDocId) {
        // Build JSON for inurance card photos
        if (!TextUtils.isEmpty(frontDocId) || !TextUtils.isEmpty(backDocId)) {
            // The photo entry carries only the status, the coverage id and the card objects that
            // have ids. For example, a front id alone yields a "cardFront" object with no
            // "cardBack".
            JSONObject eachCardPhotosObject = new JSONObject();

            try {
                eachCardPhotosObject.put("status", InsuranceStatus.SHCECheckInInsuranceEditPhotoOnly.geteCheckInStepID());
                eachCardPhotosObject.put("coverageID", coverage.getCoverageID());

                if (!TextUtils.isEmpty(frontDocId)) {
                    JSONObject eachDocObject = new JSONObject();
                    eachDocObject.put("documentId", frontDocId);
                    eachCardPhotosObject.put("cardFront", eachDocObject);
                }

                if (!TextUtils.isEmpty(backDocId)) {
                    JSONObject eachDocObject = new JSONObject();
                    eachDocObject.put("documentId", backDocId);
                    eachCardPhotosObject.put("cardBack", eachDocObject);
                }
                coverageUpdateList.put(eachCardPhotosObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Build JSON for insurance updates
        try {
            // Change descriptions are appended to this string. An empty result means no edit entry
            // is added.
            String comment = "";

            // Check for plan name
            String oldPlanName = coverage.getPlanName();
            // The displayed name is rebuilt with the same rule as the row, so an unchanged field
            // showing the payor name adds no plan comment. For example, a plan name "mc basic"
            // with payor "North" shown as "North" and left alone produces nothing here.
            if (TextUtils.isEmpty(oldPlanName) || oldPlanName.length() > 1 && oldPlanName.toLowerCase().startsWith("mc ")) {
                oldPlanName = coverage.getPayorName();
            }
            // Both values empty means no change. Otherwise a case-insensitive difference adds a
            // comment with old then new value.
            if (!TextUtils.isEmpty(uiPlanName) || !TextUtils.isEmpty(oldPlanName)) {
                if (!uiPlanName.equalsIgnoreCase(oldPlanName)) {
                    comment += getResources().getString(R.string.shc_echeckinInsurancePlanNameUpdate, oldPlanName, uiPlanName);
                }
            }

            // Check for subscriber name
            String oldSubscriberName = coverage.getSubscriberName();
            if ((!TextUtils.isEmpty(uiSubscriberName) || !TextUtils.isEmpty(oldSubscriberName))) {
                if (!uiSubscriberName.equalsIgnoreCase(oldSubscriberName)) {
                    comment += getResources().getString(R.string.shc_echeckinInsuranceSubscriberNameUpdate, coverage.getSubscriberName(), uiSubscriberName);
                }
            }

            // Check for member id
            String oldMemberId;
            // The old member value follows the display rule: member id when present, else
            // subscriber number.
            if (!TextUtils.isEmpty(coverage.getMemberId())) {
                oldMemberId = coverage.getMemberId();
            } else {
                oldMemberId = coverage.getSubscriberNumber();
            }

            // The comment says whether the member number or the subscriber number changed,
            // whichever one the row displayed.
            if ((!TextUtils.isEmpty(uiMemberId) || !TextUtils.isEmpty(oldMemberId))) {
                if (!uiMemberId.equalsIgnoreCase(oldMemberId)) {
                    if (!TextUtils.isEmpty(coverage.getMemberId())) {
                        comment += getResources().getString(R.string.shc_echeckinInsuranceMemberNumberUpdate, coverage.getMemberId(), uiMemberId);
                    } else {
                        comment += getResources().getString(R.string.shc_echeckinInsuranceSubscriberNumberUpdate, coverage.getSubscriberNumber(), uiMemberId);
                    }
                }
            }

            // The edit entry reuses buildJSON and adds the edit status code and the collected
            // comments.
            if (!TextUtils.isEmpty(comment)) {
                JSONObject eachObject = buildJSON(coverage);
                eachObject.put("status", InsuranceStatus.SHCECheckInInsuranceEdit.geteCheckInStepID());
                eachObject.put("comments", comment);

                coverageUpdateList.put(eachObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Displays a dialog that relates to self pay if no insurance.
     */
    private void showAddInsuranceDialog() {
        // The dialog is built on the first call and reused. The message string is still looked up
        // on every call.
        String message = getResources().getString(R.string.shc_echeckinAddnsuranceDialogMessage);
        if (mAddInsuranceDialog == null) {
            mAddInsuranceDialog = new SHCMessageDialog.Builder(getContext())
                    .setTitle(getResources().getString(R.string.shc_echeckinAddInsurance))
                    .setMessage(message)
                    .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                    .create();
        }
        // The dialog is shown against the page's root view each time it is called.
        mAddInsuranceDialog.showWindow(getRootView());
    }

    /**
     * Validates the insurance page.
     */
    @Override
    public ValidationResult validatePage() {
        // Runs the parent validation first. Only if that passes are the mode rules applied; a
        // failure always marks the page incomplete. The parent's result is returned unchanged, and
        // the page state is set as a side effect.
        ValidationResult validationResult = super.validatePage();

        if (validationResult.mPassed) {
            if (mMode == InsuranceMode.STANDALONE_MODE) {
                // Standalone mode is complete only when at least one on-file row has a text edit.
                // Photo uploads are not counted because null id lists are passed.
                JSONArray insuranceDeleteList = getEditedInsuranceCoverages(null, null);
                if (insuranceDeleteList.length() > 0) {
                    setPageState(PageState.Complete);
                } else {
                    setPageState(PageState.Incomplete);
                }
            } else {
                // A hidden self pay section, as when setupLayout got a null self pay value, needs
                // no choice, so the page is complete.
                if (mSelfPayView.getVisibility() != View.VISIBLE) {
                    setPageState(PageState.Complete);
                } else if (mUseInsuranceButton.isChecked()) {
                    // Insurance is accepted only with something on file or pending approval. Self
                    // pay is always accepted, and no selection leaves the page incomplete.
                    if (onFileList.isEmpty() && !hasPendingApproval()) {
                        setPageState(PageState.Incomplete);
                    } else {
                        setPageState(PageState.Complete);
                    }
                } else if (mUseSelfPayButton.isChecked()) {
                    setPageState(PageState.Complete);
                } else {
                    setPageState(PageState.Incomplete);
                }
            }
        } else {
            setPageState(PageState.Incomplete);
        }
        return validationResult;
    }

    /**
     * Returns null before setupLayout, or when setupLayout got null. Otherwise it returns the
     * current radio choice.
     */
    public Boolean getIsSelfPay() {
        return mIsSelfPay;
    }
}
