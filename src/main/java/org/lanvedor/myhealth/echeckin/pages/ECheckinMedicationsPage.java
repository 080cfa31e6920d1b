/*
 * Shows a patient's medications, split into on file, pending add and pending removal, together
 * with their pharmacies, and lets the user add, remove, restore and select them. One of three
 * setup methods has to run first. E-check-in mode sends add and remove screens through the hosting
 * WorkflowActivity's activity results. Standalone mode launches them through the containing
 * fragment's launchers. Pharmacies-only mode shows just a pickup pharmacy list inside
 * SHCSelectPickupPharmacyActivity. Fetched data is kept in one response field, and populateLayout
 * rebuilds each section from it. Row views report taps back through the ActionRequestedListener
 * methods, which call the API and then refetch one section. Pharmacy selection is tracked in the
 * original/current selected fields and in pharmacyViewMappings.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.PatientAccess;
import epic.mychart.medications.MedicationBodyActivity;
import epic.mychart.medications.MedicationsStandaloneFragment;
import epic.mychart.medications.SHCSelectPickupPharmacyActivity;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.lanvedor.myhealth.echeckin.AddMedicationActivity;
import org.lanvedor.myhealth.echeckin.AddPharmacyActivity;
import org.lanvedor.myhealth.echeckin.ECheckinEngine;
import org.lanvedor.myhealth.echeckin.RemoveMedicationActivity;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPatientMedicationsAndPharmacies;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPharmacy;
import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;
import org.taltara.myhealth.orionapi.model.rxrenewals.OrionMedicationRenewal;

/**
 * Every row view this page builds gets the page itself as its listener, so the overridden listener
 * methods below receive all row actions.
 */
public class ECheckinMedicationsPage extends WorkflowPage implements MedicationPharmacyCustomView.ActionRequestedListener{

    /**
     * Section containers from the inflated XML; they stay null until a setup method looks them up,
     * and populateLayout dereferences them without checks.
     */
    private LinearLayout medsOnFileLayout;
    private LinearLayout medsToBeAddedLayout;
    private LinearLayout medsToBeRemovedLayout;
    private LayoutInflater inflator;

    private LinearLayout addNewMedicationLayout;
    private LinearLayout addNewPharmacyLayout;
    private LinearLayout pharmaciesLayout;
    /**
     * Inner layouts are rebuilt on each populate and kept in fields so the next populate can
     * remove the old one from its container first; without that removal, rows would pile up on
     * every refresh.
     */
    private LinearLayout onFileInnerLayout;
    private LinearLayout pendingAddInnerLayout;
    private LinearLayout pendingRemoveInnerLayout;
    private LinearLayout pharmaciesInnerLayout;

    /**
     * Source for every rebuild; replaced wholesale by each successful refresh. populateLayout and
     * isDuplicateMedicationName read it without a null check.
     */
    private OrionPatientMedicationsAndPharmacies medicationsAndPharmaciesOrionResponseData;
    /**
     * Decides spinner versus loading dialog, activity result versus fragment launcher, and whether
     * on-file rows open a detail screen.
     */
    private boolean isEcheckinMode;
    /**
     * Cleared the first time populatePharmacies meets an encounter pharmacy and never set back
     * here, so only that first one becomes originalSelectedPharmacy.
     */
    private boolean isInitialSetup = true;
    private boolean isStandalonePharmaciesOnly = false;
    /**
     * Pharmacy id to its row view; cleared on each pharmacy rebuild. Only pharmacies with a
     * non-empty address get an entry, so a lookup by any other id returns null.
     */
    HashMap<String, View> pharmacyViewMappings = new HashMap<>();

    /**
     * Cached by refreshMedicationsAndPharmaciesOnPage so its callback can dismiss the same dialog
     * and check whether the fragment is still added.
     */
    private MyChartFragment mMyChartFragment;

    /**
     * hasSelectedPharmacyChanged compares these two by id; the original is set once, while the
     * current one follows taps, refreshes and removals.
     */
    private OrionPharmacy originalSelectedPharmacy;
    private OrionPharmacy currentlySelectedPharmacy;

    /**
     * Request type values handed to deleteRestorePatientMedication to pick between deleting a
     * pending medication and restoring a removed one.
     */
    final int DeletePendingMedRequestType = 4;
    final int RestoreDeletedMedRequestType = 5;

    /**
     * Read when the add-pharmacy row is tapped, so the latest setUserPreferredZipcode value is
     * used; empty string until then.
     */
    private String userPreferredZipcodeForNewPharmacy = "";
    /**
     * A non-empty id makes the next pharmacy rebuild select that pharmacy. The e-check-in id is
     * cleared once it has been selected; the standalone one is not cleared in this class.
     */
    private String addedPharmacyIdForStandaloneOnly = "";
    private String addedPharmacyIdForECheckin = "";

    /**
     * Appended from setupLayoutForStandalone, handed to each on-file row, and its size is compared
     * with the on-file count in validatePage.
     */
    ArrayList<OrionMedicationRenewal> mMedicationRenewals = new ArrayList<OrionMedicationRenewal>();
    /**
     * Filled only in pharmacies-only mode; getPickupPharmaciesListToDisplay lists these before
     * nearby pharmacies.
     */
    ArrayList<OrionPharmacy> mOwningPharmacies = new ArrayList<>();

    /**
     * Builds the view without a state-change listener; no data is shown until a setup method runs.
     */
    public ECheckinMedicationsPage(Context context, String pageId) {

        super(context);

        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflator.inflate(R.layout.echeckin_medications_view, null);

        mPageId = pageId;

        setContentView(layout);

        // Marks this page as the medications step of check-in for the workflow framework.
        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInMedications.geteCheckInStepID();
    }

    /**
     * Same as the other constructor, except that the listener is handed to the superclass.
     */
    public ECheckinMedicationsPage(Context context, String pageId, PageStateChangeListener stateChangeListener) {
        super(stateChangeListener, context);

        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflator.inflate(R.layout.echeckin_medications_view, null);

        mPageId = pageId;

        setContentView(layout);

        mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInMedications.geteCheckInStepID();
    }

    /**
     * Must run before any refresh, because populateLayout reads the response data and the layout
     * fields found here. Results from the add screens (REQUEST_CODE_ADD_NEW_MEDICATION_RESULT for
     * medication, REQUEST_CODE_ADD_NEW_PHARMACY_RESULT for pharmacy) arrive in the
     * WorkflowActivity's activity result.
     */
    public void setupLayoutForEcheckin(OrionPatientMedicationsAndPharmacies medicationsAndPharmaciesResponse) {

        this.medicationsAndPharmaciesOrionResponseData = medicationsAndPharmaciesResponse;
        // Set before populateLayout so the rows are built in check-in mode.
        isEcheckinMode = true;

        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);

        medsOnFileLayout = (LinearLayout) findViewById(R.id.medications_onfile_container);
        medsToBeAddedLayout = (LinearLayout) findViewById(R.id.medications_asked_to_add_container);
        medsToBeRemovedLayout = (LinearLayout) findViewById(R.id.medications_asked_to_remove_container);

        addNewMedicationLayout = (LinearLayout) findViewById(R.id.addMedicationLayout);
        addNewPharmacyLayout = (LinearLayout) findViewById(R.id.addPharmacyLayout);
        pharmaciesLayout = (LinearLayout) findViewById(R.id.pharmacies_container);

        // This page must sit in a WorkflowActivity; the cast in the listener fails otherwise.
        addNewMedicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addMedicationIntent = new Intent(getContext(), AddMedicationActivity.class);
                addMedicationIntent.putExtra("MedicationMode", isEcheckinMode);
                ((WorkflowActivity)getContext()).startActivityForResult(addMedicationIntent, Constants.REQUEST_CODE_ADD_NEW_MEDICATION_RESULT);
            }
        });

        String headerViewSubtitle = getContext().getResources().getString(R.string.shc_echeckinMedicationsLine1);
        headerView.setupView(headerViewSubtitle, "");

        addNewPharmacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addPharmacyIntent = new Intent(getContext(), AddPharmacyActivity.class);
                addPharmacyIntent.putExtra("UserPreferredZipcode", userPreferredZipcodeForNewPharmacy);
                ((WorkflowActivity)getContext()).startActivityForResult(addPharmacyIntent, Constants.REQUEST_CODE_ADD_NEW_PHARMACY_RESULT);
            }
        });

        // Builds both the medication and pharmacy sections from the response just stored.
        populateLayout(true, true);
    }

    /**
     * Standalone medications screen hosted in a fragment; the given renewals are appended to
     * mMedicationRenewals, and a null or empty list leaves it unchanged.
     */
    public void setupLayoutForStandalone(OrionPatientMedicationsAndPharmacies medicationsAndPharmaciesResponse, ArrayList<OrionMedicationRenewal> pendingRenewals) {

        // Sets the bottom button title for the standalone screen.
        mBottomButtonTitle = getContext().getString(R.string.medicationrefill_title);

        isEcheckinMode = false;

        this.medicationsAndPharmaciesOrionResponseData = medicationsAndPharmaciesResponse;

        if(pendingRenewals != null && pendingRenewals.size() > 0) {
            mMedicationRenewals.addAll(pendingRenewals);
        }

        // The check-in header is hidden because this screen is not part of check-in.
        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setVisibility(View.GONE);

        medsOnFileLayout = (LinearLayout) findViewById(R.id.medications_onfile_container);
        medsToBeAddedLayout = (LinearLayout) findViewById(R.id.medications_asked_to_add_container);
        medsToBeRemovedLayout = (LinearLayout) findViewById(R.id.medications_asked_to_remove_container);
        addNewMedicationLayout = (LinearLayout) findViewById(R.id.addMedicationLayout);
        addNewPharmacyLayout = (LinearLayout) findViewById(R.id.addPharmacyLayout);
        pharmaciesLayout = (LinearLayout) findViewById(R.id.pharmacies_container);

        addNewMedicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addMedicationIntent = new Intent(getContext(), AddMedicationActivity.class);
                addMedicationIntent.putExtra("MedicationMode", isEcheckinMode);
                // isEcheckinMode is read at click time, so the branch follows whatever mode the
                // page is in when tapped.
                if (isEcheckinMode) {
                    ((WorkflowActivity) getContext()).startActivityForResult(addMedicationIntent, Constants.REQUEST_CODE_ADD_NEW_MEDICATION_RESULT);
                } else {
                    // FragmentManager.findFragment walks up from this view to its owning fragment
                    // and throws IllegalStateException if the view is not inside one.
                    MedicationsStandaloneFragment standaloneFragment = FragmentManager.findFragment(ECheckinMedicationsPage.this);
                    standaloneFragment.getAddRemoveMedicationLauncher().launch(addMedicationIntent);
                }
            }
        });

        addNewPharmacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addPharmacyIntent = new Intent(getContext(), AddPharmacyActivity.class);
                addPharmacyIntent.putExtra("UserPreferredZipcode", userPreferredZipcodeForNewPharmacy);
                if (isEcheckinMode) {
                    ((WorkflowActivity) getContext()).startActivityForResult(addPharmacyIntent, Constants.REQUEST_CODE_ADD_NEW_PHARMACY_RESULT);
                } else {
                    MedicationsStandaloneFragment standaloneFragment = FragmentManager.findFragment(ECheckinMedicationsPage.this);
                    standaloneFragment.getAddPharmacyLauncher().launch(addPharmacyIntent);
                }
            }
        });

        // Builds both sections; the pharmacy list here is the fetched pharmacies in server order.
        populateLayout(true, true);
    }

    /**
     * Pickup pharmacy picker: hides all medication UI and the pharmacies title, and merges nearby
     * and existing pharmacies into a single list with at most one selected.
     */
    public void setupLayoutForStandalonePharmaciesOnly(ArrayList<OrionPharmacy> nearbyPharmacies, ArrayList<OrionPharmacy> existingPharmacies, OrionPharmacy selectedPharmacy) {

        isEcheckinMode = false;
        isStandalonePharmaciesOnly = true;

        ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        headerView.setVisibility(View.GONE);

        findViewById(R.id.medications_onfile_container).setVisibility(View.GONE);
        findViewById(R.id.medications_asked_to_add_container).setVisibility(View.GONE);
        findViewById(R.id.medications_asked_to_remove_container).setVisibility(View.GONE);
        findViewById(R.id.addMedicationLayout).setVisibility(View.GONE);

        addNewPharmacyLayout = (LinearLayout) findViewById(R.id.addPharmacyLayout);
        pharmaciesLayout = (LinearLayout) findViewById(R.id.pharmacies_container);

        TextView pharmacyTitle = (TextView) findViewById(R.id.pharmacies_title);
        pharmacyTitle.setVisibility(View.GONE);

        // existingPharmacies must be non-null; it is appended, not replaced.
        mOwningPharmacies.addAll(existingPharmacies);

        // Since a pharmacy is already selected, we need to mark it. This is also the same selected pharmacy
        // we need to return if no new addition and/or selection is performed.
        if(selectedPharmacy != null) {
            selectedPharmacy.setSelected(true);
            originalSelectedPharmacy = selectedPharmacy;
            currentlySelectedPharmacy = originalSelectedPharmacy;
        }

        LinearLayout.LayoutParams noOnfileTextViewParamsBasic = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noOnfileTextViewParamsBasic.setMargins(SHCMiscUtilities.dpToPixels(16, getContext()), SHCMiscUtilities.dpToPixels(16, getContext()), SHCMiscUtilities.dpToPixels(16, getContext()), SHCMiscUtilities.dpToPixels(16, getContext()));

        LinearLayout.LayoutParams linearLayoutParamChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Created here because populatePharmacies adds rows to pharmaciesInnerLayout without
        // creating it; populateLayout normally does this step.
        pharmaciesInnerLayout = new LinearLayout(getContext());
        pharmaciesInnerLayout.setOrientation(LinearLayout.VERTICAL);
        pharmaciesInnerLayout.setLayoutParams(linearLayoutParamChild);

        addNewPharmacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addPharmacyIntent = new Intent(getContext(), AddPharmacyActivity.class);
                addPharmacyIntent.putExtra("UserPreferredZipcode", userPreferredZipcodeForNewPharmacy);
                ((SHCSelectPickupPharmacyActivity)getContext()).getAddPharmacyLauncher().launch(addPharmacyIntent);
            }
        });

        // No medication response exists in this mode, so the list comes only from the arguments.
        populatePharmacies(getPickupPharmaciesListToDisplay(nearbyPharmacies), noOnfileTextViewParamsBasic);
    }

    /**
     * Builds the list to show and sets selection flags on it. In pharmacies-only mode with a
     * selection, the order is the selected pharmacy, then owned ones with other ids, then nearby
     * ones whose id is not yet listed, all of the latter unselected. For example, selected A,
     * owned [A, B] and nearby [B, C] give [A, B, C]. Without a selection, owned pharmacies come
     * first, then nearby ones not among the owned. Standalone medications mode returns the nearby
     * list unchanged, and e-check-in mode returns an empty list.
     */
    private ArrayList<OrionPharmacy> getPickupPharmaciesListToDisplay(ArrayList<OrionPharmacy> nearbyPharmacies) {

        ArrayList<OrionPharmacy> pharmacyList = new ArrayList<OrionPharmacy>();

        // Ids already added, used to drop later pharmacies with the same id.
        ArrayList<String> currentPharmacyIds = new ArrayList<>();

        if (isStandalonePharmaciesOnly) {

            if(currentlySelectedPharmacy != null) {
                pharmacyList.add(0, currentlySelectedPharmacy);
                currentPharmacyIds.add(currentlySelectedPharmacy.getId());

                if (!mOwningPharmacies.isEmpty()) {
                    for (OrionPharmacy pharmacy : mOwningPharmacies) {
                        // The selected pharmacy is already at index 0, so its owned copy is
                        // skipped rather than listed twice.
                        if (!pharmacy.getId().equals(currentlySelectedPharmacy.getId())) {
                            pharmacy.setSelected(false);
                            pharmacyList.add(pharmacy);
                            currentPharmacyIds.add(pharmacy.getId());
                        }
                    }
                }

                if (!nearbyPharmacies.isEmpty()) {
                    for (OrionPharmacy pharmacy : nearbyPharmacies) {
                        if (!currentPharmacyIds.contains(pharmacy.getId())) {
                            pharmacy.setSelected(false);
                            pharmacyList.add(pharmacy);
                            currentPharmacyIds.add(pharmacy.getId());
                        }
                    }
                }
            } else {
                // Owned pharmacies are not checked against each other here, so duplicates among
                // them are kept.
                if (!mOwningPharmacies.isEmpty()) {
                    for (OrionPharmacy pharmacy : mOwningPharmacies) {
                        pharmacy.setSelected(false);
                        pharmacyList.add(pharmacy);
                        currentPharmacyIds.add(pharmacy.getId());
                    }
                }

                if (!nearbyPharmacies.isEmpty()) {
                for (OrionPharmacy pharmacy : nearbyPharmacies) {
                    // Every nearby pharmacy is unselected, including ones skipped as duplicates of
                    // owned pharmacies.
                    pharmacy.setSelected(false);
                    // Nearby ids are not added to currentPharmacyIds in this branch, so nearby
                    // pharmacies are only checked against owned ones.
                    if (!currentPharmacyIds.contains(pharmacy.getId())) {
                        pharmacyList.add(pharmacy);
                    }
                }
            }
            }
        } else if (!isEcheckinMode && !isStandalonePharmaciesOnly) {
            // isStandalonePharmaciesOnly is already false on this branch, so this condition comes
            // down to not being in check-in mode.
            pharmacyList.addAll(nearbyPharmacies);
        }
        return pharmacyList;
    }

    /**
     * Refetches the medications and pharmacies and rebuilds one section only: true rebuilds the
     * medications, false rebuilds the pharmacies.
     */
    public void refreshMedicationsAndPharmaciesOnPage(boolean showMedications) {

        // Any WorkflowActivity host uses its spinner even outside check-in; only other hosts fall
        // back to the fragment's loading dialog.
        if(isEcheckinMode || getContext() instanceof WorkflowActivity) {
            ((WorkflowActivity)getContext()).showSpinner();
        } else {
            mMyChartFragment = (MyChartFragment) FragmentManager.findFragment(this);
            mMyChartFragment.showLoadingDialog();
        }
        // The CSN comes from the check-in engine's current appointment in check-in mode;
        // standalone requests send an empty string.
        String csn = isEcheckinMode ? ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN() : "";
        OrionApi.getMedicationsAndPharmacies(SHCMiscUtilities.getCurrentUserRelationshipId(), csn, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {

                // Uses the same test as before the call, so whichever indicator was shown is the
                // one hidden.
                if(isEcheckinMode || getContext() instanceof WorkflowActivity) {
                    ((WorkflowActivity) getContext()).hideSpinner();
                } else {
                    if(mMyChartFragment != null) {
                        mMyChartFragment.dismissDialog();
                        // Stops before touching views when the fragment has been removed while the
                        // request was running.
                        if(!mMyChartFragment.isAdded()) {
                            return;
                        }
                    }
                }
                // On a connection error, nothing more happens: the old data and rows stay and no
                // message is shown.
                if(result.getConnectionError() == null) {
                     // A fresh object is filled from the response and replaces the stored data
                     // before the rebuild reads it.
                     OrionPatientMedicationsAndPharmacies medsPharmacies = result.getResponseObject().getResponse(new OrionPatientMedicationsAndPharmacies());
                     medicationsAndPharmaciesOrionResponseData = medsPharmacies;
                    if(showMedications) {
                        populateLayout(true, false);
                    } else {
                        populateLayout(false, true);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the requested sections from medicationsAndPharmaciesOrionResponseData. Each section
     * drops its previous inner layout, creates a new one, fills it with row views or a
     * placeholder, and reattaches it. The stored response must be non-null.
     */
    private void populateLayout(boolean refreshMedications, boolean refreshPharmacies) {

        // 16dp margins on every side for the placeholder texts shown when a section is empty.
        LinearLayout.LayoutParams noOnfileTextViewParamsBasic = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noOnfileTextViewParamsBasic.setMargins(SHCMiscUtilities.dpToPixels(16, getContext()), SHCMiscUtilities.dpToPixels(16, getContext()), SHCMiscUtilities.dpToPixels(16, getContext()), SHCMiscUtilities.dpToPixels(16, getContext()));

        LinearLayout.LayoutParams linearLayoutParamChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ArrayList<OrionPrescription> onFilePrescriptions;
        ArrayList<OrionPrescription> pendingAddPrescriptions;
        ArrayList<OrionPrescription> pendingRemovePrescriptions;

        if(refreshMedications) {
            // Without prescriptions, all three lists are null: the on-file section shows its
            // placeholder and both pending sections are hidden.
            if (medicationsAndPharmaciesOrionResponseData.hasPrescriptions()) {
                onFilePrescriptions = medicationsAndPharmaciesOrionResponseData.getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus.OnFile);
                pendingAddPrescriptions = medicationsAndPharmaciesOrionResponseData.getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus.AddPending);
                pendingRemovePrescriptions = medicationsAndPharmaciesOrionResponseData.getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus.RemovePending);
            } else {
                onFilePrescriptions = null;
                pendingAddPrescriptions = null;
                pendingRemovePrescriptions = null;
            }

            if (onFileInnerLayout != null) {
                medsOnFileLayout.removeView(onFileInnerLayout);
            }
            onFileInnerLayout = new LinearLayout(getContext());
            onFileInnerLayout.setOrientation(LinearLayout.VERTICAL);
            onFileInnerLayout.setLayoutParams(linearLayoutParamChild);

            // On-file rows get the pending renewals and, outside check-in, a tap opens the detail
            // screen.
            if (onFilePrescriptions != null && !onFilePrescriptions.isEmpty()) {
                for (final OrionPrescription prescription : onFilePrescriptions) {
                    MedicationPharmacyCustomView medCustomView = new MedicationPharmacyCustomView(getContext());
                    medCustomView.setPendingRenewals(mMedicationRenewals);
                    medCustomView.setupLayoutForPrescription(prescription, isEcheckinMode, this);

                    if (!isEcheckinMode) {
                            medCustomView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startMedicationDetailActivity(prescription);
                                }
                            });
                    }
                    onFileInnerLayout.addView(medCustomView);
                }
                medsOnFileLayout.addView(onFileInnerLayout);
            } else {
                TextView noOnfileText = new TextView(getContext());
                noOnfileText.setLayoutParams(noOnfileTextViewParamsBasic);
                noOnfileText.setText(getContext().getString(R.string.shc_echeckinMedications_nomeds_onfile));

                onFileInnerLayout.addView(noOnfileText);
                medsOnFileLayout.addView(onFileInnerLayout);
            }

            if (pendingAddInnerLayout != null) {
                medsToBeAddedLayout.removeView(pendingAddInnerLayout);
            }
            pendingAddInnerLayout = new LinearLayout(getContext());
            pendingAddInnerLayout.setOrientation(LinearLayout.VERTICAL);
            pendingAddInnerLayout.setLayoutParams(linearLayoutParamChild);

            // Pending-add and pending-remove sections are shown only when they have items; when
            // hidden, the new empty inner layout is never attached.
            if (pendingAddPrescriptions != null && !pendingAddPrescriptions.isEmpty()) {
                for (OrionPrescription prescription : pendingAddPrescriptions) {
                    MedicationPharmacyCustomView medCustomView = new MedicationPharmacyCustomView(getContext());
                    medCustomView.setupLayoutForPrescription(prescription, isEcheckinMode, this);
                    pendingAddInnerLayout.addView(medCustomView);
                }
                medsToBeAddedLayout.addView(pendingAddInnerLayout);
                medsToBeAddedLayout.setVisibility(View.VISIBLE);
            } else {
                medsToBeAddedLayout.setVisibility(View.GONE);
            }

            if (pendingRemoveInnerLayout != null) {
                medsToBeRemovedLayout.removeView(pendingRemoveInnerLayout);
            }
            pendingRemoveInnerLayout = new LinearLayout(getContext());
            pendingRemoveInnerLayout.setOrientation(LinearLayout.VERTICAL);
            pendingRemoveInnerLayout.setLayoutParams(linearLayoutParamChild);

            if (pendingRemovePrescriptions != null && !pendingRemovePrescriptions.isEmpty()) {
                for (OrionPrescription prescription : pendingRemovePrescriptions) {
                    MedicationPharmacyCustomView medCustomView = new MedicationPharmacyCustomView(getContext());
                    medCustomView.setupLayoutForPrescription(prescription, isEcheckinMode, this);
                    pendingRemoveInnerLayout.addView(medCustomView);
                }
                medsToBeRemovedLayout.addView(pendingRemoveInnerLayout);
                medsToBeRemovedLayout.setVisibility(View.VISIBLE);
            } else {
                medsToBeRemovedLayout.setVisibility(View.GONE);
            }

            // Outside check-in, the page state depends on the medication lists and renewals, so it
            // is recomputed after each medication rebuild.
            if(!isEcheckinMode) {
                validatePage();
            }
        }

        if(refreshPharmacies) {
            if (pharmaciesInnerLayout != null) {
                pharmaciesLayout.removeView(pharmaciesInnerLayout);
            }
            // Clears the old mappings so selection lookups cannot reach rows that were just
            // removed.
            if(!pharmacyViewMappings.isEmpty()) {
                pharmacyViewMappings.clear();
            }
            pharmaciesInnerLayout = new LinearLayout(getContext());
            pharmaciesInnerLayout.setOrientation(LinearLayout.VERTICAL);
            pharmaciesInnerLayout.setLayoutParams(linearLayoutParamChild);

            if(!isEcheckinMode) {
                TextView pharmacyTitle = (TextView) findViewById(R.id.pharmacies_title);
                pharmacyTitle.setText(getContext().getString(R.string.shc_standalone_pharmacy_title));
            }
            // getPharmacies must be non-null, since Arrays.asList and the length check dereference
            // it.
            OrionPharmacy[] pharmacies = medicationsAndPharmaciesOrionResponseData.getPharmacies();
            if(isEcheckinMode) {
                ArrayList<OrionPharmacy> pharmacyList = new ArrayList<OrionPharmacy>(Arrays.asList(pharmacies));
                populatePharmacies(pharmacyList, noOnfileTextViewParamsBasic);
                // Runs after populatePharmacies because selectAddedPharmacyForECheckin looks up
                // row views in pharmacyViewMappings, which populatePharmacies fills.
                if(!TextUtils.isEmpty(addedPharmacyIdForECheckin) && pharmacies.length > 0) {
                    selectAddedPharmacyForECheckin(pharmacyList);
                }
            } else {
                ArrayList<OrionPharmacy> pharmacies1 = new ArrayList<OrionPharmacy>(Arrays.asList(pharmacies));
                // The session key is replaced on each rebuild and stored only when pharmacies
                // exist, so an empty response leaves no key at all.
                if(Session.exists("CurrentPickupPharmacies")) {
                    Session.remove("CurrentPickupPharmacies");
                }
                if(pharmacies.length > 0) {
                    // A newly added pharmacy becomes the selected one before the list is built, so
                    // getPickupPharmaciesListToDisplay puts it first.
                    if(isStandalonePharmaciesOnly && !TextUtils.isEmpty(addedPharmacyIdForStandaloneOnly)) {
                        for(OrionPharmacy pharmacy : pharmacies1) {
                            if(pharmacy.getId().equals(addedPharmacyIdForStandaloneOnly)) {
                                pharmacy.setSelected(true);
                                currentlySelectedPharmacy = pharmacy;
                            } else {
                                pharmacy.setSelected(false);
                            }
                        }
                    }

                    Session.add("CurrentPickupPharmacies", pharmacies1);
                }
                populatePharmacies(getPickupPharmaciesListToDisplay(pharmacies1), noOnfileTextViewParamsBasic);
            }
        }
    }

    /**
     * Adds a row for each pharmacy with an address and tracks the encounter pharmacy as the
     * selection; an empty list gets a placeholder text instead. pharmaciesInnerLayout must already
     * exist and be detached.
     */
    private void populatePharmacies(ArrayList<OrionPharmacy> pharmacies, LinearLayout.LayoutParams noOnfileTextViewParamsBasic) {

        if(pharmacies.size() > 0) {
            for (OrionPharmacy pharmacy : pharmacies) {
                // When several pharmacies are flagged as the encounter pharmacy, the last one in
                // the list ends up as currentlySelectedPharmacy.
                if (pharmacy.getIsEncounter()) {
                    if(isInitialSetup) {
                        originalSelectedPharmacy = pharmacy;
                        currentlySelectedPharmacy = originalSelectedPharmacy;
                        isInitialSetup = false;
                    } else {
                        currentlySelectedPharmacy = pharmacy;
                    }
                }
                // Pharmacies without an address get no row and no mapping, but they can still
                // become the selected pharmacy above.
                if (!TextUtils.isEmpty(pharmacy.getPharmacyAddress())) {
                    MedicationPharmacyCustomView pharmacyCustomView = new MedicationPharmacyCustomView(getContext());
                    pharmacyCustomView.setupLayoutForPharmacy(pharmacy, isEcheckinMode, isStandalonePharmaciesOnly, this);
                    pharmaciesInnerLayout.addView(pharmacyCustomView);
                    pharmacyViewMappings.put(pharmacy.getId(), pharmacyCustomView);
                }
            }
            pharmaciesLayout.addView(pharmaciesInnerLayout);
            if(isStandalonePharmaciesOnly) {
                // mScrollviewContainer comes from WorkflowPage; the picker is scrolled to the top
                // so the first, selected pharmacy is visible.
                mScrollviewContainer.scrollTo(0, 0);
            }
        } else {
            TextView noOnfileText = new TextView(getContext());
            noOnfileText.setText(getContext().getString(R.string.shc_echeckin_pharmacy_nopharmacy_onfile));
            noOnfileText.setLayoutParams(noOnfileTextViewParamsBasic);
            pharmaciesInnerLayout.addView(noOnfileText);
            pharmaciesLayout.addView(pharmaciesInnerLayout);
        }
    }

    /**
     * Marks only the pharmacy whose id matches addedPharmacyIdForECheckin as selected, checks its
     * row, and clears the id so later refreshes keep the user's choice.
     */
    private void selectAddedPharmacyForECheckin(ArrayList<OrionPharmacy> pharmacies) {
        for(OrionPharmacy pharmacy : pharmacies) {
            if(pharmacy.getId().equals(addedPharmacyIdForECheckin)) {
                pharmacy.setSelected(true);
                currentlySelectedPharmacy = pharmacy;
                MedicationPharmacyCustomView pharmacyCustomView = (MedicationPharmacyCustomView) pharmacyViewMappings.get(pharmacy.getId());
                pharmacyCustomView.selectPharmacy();

                addedPharmacyIdForECheckin = "";
            } else {
                pharmacy.setSelected(false);
            }
        }
    }

    /**
     * Only check-in mode opens the remove screen; in standalone mode this call does nothing. The
     * outcome returns through the WorkflowActivity's activity result.
     */
    @Override
    public void removeActiveMedication(OrionPrescription prescription) {
        if(isEcheckinMode) {
            Intent removeMedicationIntent = new Intent(getContext(), RemoveMedicationActivity.class);
            removeMedicationIntent.putExtra("MedicationName", prescription.getName());
            removeMedicationIntent.putExtra("MedicationId", prescription.getId());
            ((WorkflowActivity) getContext()).startActivityForResult(removeMedicationIntent, Constants.REQUEST_CODE_REMOVE_MEDICATION_RESULT);
        }
    }

    /**
     * Passes the prescription and whether another on-file medication has the same name to the
     * detail screen.
     */
    private void startMedicationDetailActivity(OrionPrescription prescription) {
        Intent intent = new Intent(getContext(), MedicationBodyActivity.class);
        intent.putExtra("ORION_PRESCRIPTION", prescription);
        intent.putExtra("PRESCRIPTION_NAME_DUPLICATE", isDuplicateMedicationName(prescription));
        getContext().startActivity(intent);
    }

    /**
     * Counts the on-file medications whose name equals this one's, case-sensitively; the count
     * includes the medication itself. For example, with names [X, X, Y], X gives 2 and returns
     * true, while Y gives 1 and returns false.
     */
    private boolean isDuplicateMedicationName(OrionPrescription medication)
    {
        ArrayList<OrionPrescription> onFilePrescriptions = medicationsAndPharmaciesOrionResponseData.getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus.OnFile);
        if (onFilePrescriptions != null && onFilePrescriptions.isEmpty() == false)
        {
            int nameMatchCount = 0;
            for (OrionPrescription med : onFilePrescriptions)
            {
                if (med.getName().equals(medication.getName()))
                {
                    nameMatchCount++;
                }
            }

            if (nameMatchCount > 1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the server to delete a medication that is pending addition, then refetches and rebuilds
     * only the medication section on success.
     */
    @Override
    public void removePendingMedication(OrionPrescription prescription) {
        if(isEcheckinMode) {
            ((WorkflowActivity)getContext()).showSpinner();
        } else {
            MyChartFragment myChartFragment = FragmentManager.findFragment(this);
            myChartFragment.showLoadingDialog();
        }

        // The empty string and DeletePendingMedRequestType are passed to the API together with the
        // prescription's name and reference id.
        OrionApi.deleteRestorePatientMedication(SHCMiscUtilities.getCurrentUserRelationshipId(), prescription.getName(), prescription.getReferenceId(), "", DeletePendingMedRequestType, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(isEcheckinMode) {
                    ((WorkflowActivity)getContext()).hideSpinner();
                } else {
                    // The fragment is found again inside the callback, so the view must still be
                    // attached to it when the response arrives.
                    MyChartFragment myChartFragment = FragmentManager.findFragment(ECheckinMedicationsPage.this);
                    myChartFragment.dismissDialog();
                }

                if(result.getConnectionError() == null) {
                    refreshMedicationsAndPharmaciesOnPage(true);
                } else {
                    ((MyChartActivity)getContext()).displayErrorMessage(getResources().getString(R.string.shc_echeckin_remove_medication_server_error_message), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                }
            }
        });
    }

    /**
     * Asks the server to restore a medication that is pending removal. Outside check-in, the
     * session renewable list is updated before the refresh, so the validatePage call that runs
     * inside the rebuild already sees it.
     */
    @Override
    public void restoreActiveMedication(final OrionPrescription prescription) {
        if(isEcheckinMode) {
            ((WorkflowActivity)getContext()).showSpinner();
        } else {
            MyChartFragment myChartFragment = FragmentManager.findFragment(this);
            myChartFragment.showLoadingDialog();
        }

        OrionApi.deleteRestorePatientMedication(SHCMiscUtilities.getCurrentUserRelationshipId(), prescription.getName(), prescription.getReferenceId(), "", RestoreDeletedMedRequestType, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(isEcheckinMode) {
                    ((WorkflowActivity)getContext()).hideSpinner();
                } else {
                    MyChartFragment myChartFragment = FragmentManager.findFragment(ECheckinMedicationsPage.this);
                    myChartFragment.dismissDialog();
                }
                if(result.getConnectionError() == null) {
                    if(!isEcheckinMode) {
                        updateRenewableMedicationsList(prescription);
                    }
                    refreshMedicationsAndPharmaciesOnPage(true);
                } else {
                    ((MyChartActivity)getContext()).displayErrorMessage(getResources().getString(R.string.shc_echeckin_restore_medication_server_error_message), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                }
            }
        });
    }

    /**
     * Adds the prescription to the session's renewable list only when refills are allowed, the
     * MEDSREFILL feature is on, the prescription is refillable, and no pending renewal has the
     * same medication name.
     */
    private void updateRenewableMedicationsList(OrionPrescription prescription) {
        boolean isRenewalFlowEligibleForPatient = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL");
        if(isRenewalFlowEligibleForPatient && prescription.getRefillDetails().isRefillable()) {
            ArrayList<OrionMedicationRenewal> pendingRenewals = (ArrayList<OrionMedicationRenewal>) Session.get("CurrentPendingRenewalMedications");
            ArrayList<OrionPrescription> renewableMedications = (ArrayList<OrionPrescription>) Session.get("CurrentRenewableMedications");

            boolean isAlreadyPartOfPendingRenewals = false;

            if(pendingRenewals != null && !pendingRenewals.isEmpty()) {
                for(OrionMedicationRenewal renewal : pendingRenewals) {
                    if(renewal.getMedicationName().equals(prescription.getName())) {
                        isAlreadyPartOfPendingRenewals = true;
                        break;
                    }
                }
            }

            if(!isAlreadyPartOfPendingRenewals) {
                renewableMedications.add(prescription);
                // Removes and then adds the key so the session holds the updated list.
                Session.remove("CurrentRenewableMedications");
                Session.add("CurrentRenewableMedications", renewableMedications);
            }
        }
    }

    /**
     * Outside pharmacies-only mode, the previously selected row is unchecked when another pharmacy
     * is chosen. In pharmacies-only mode, tapping the same pharmacy keeps its row checked, while
     * choosing another only clears the previous model's flag. Either way the picker activity is
     * then told the workflow is complete.
     */
    @Override
    public void pharmacyIsSelected(OrionPharmacy selectedPharmacy) {
        if(!isStandalonePharmaciesOnly) {
            if (currentlySelectedPharmacy != null && !currentlySelectedPharmacy.getId().equals(selectedPharmacy.getId())) {
                // The previous pharmacy must have a row in pharmacyViewMappings; pharmacies
                // without an address have none.
                MedicationPharmacyCustomView preSelectPharmacyCustomView = (MedicationPharmacyCustomView) pharmacyViewMappings.get(currentlySelectedPharmacy.getId());
                preSelectPharmacyCustomView.unselectPharmacy();
            }
            currentlySelectedPharmacy = selectedPharmacy;
        } else {
            // Only one item can be checked if invoked during Standalone Pharmacies Only workflow.
            if(currentlySelectedPharmacy != null) {
                if(currentlySelectedPharmacy.getId().equals(selectedPharmacy.getId())) {
                    MedicationPharmacyCustomView preSelectedPharmacyCustomView = (MedicationPharmacyCustomView) pharmacyViewMappings.get(currentlySelectedPharmacy.getId());
                    preSelectedPharmacyCustomView.selectPharmacy();
                } else {
                    currentlySelectedPharmacy.setSelected(false);
                }
            }
            currentlySelectedPharmacy = selectedPharmacy;
            ((SHCSelectPickupPharmacyActivity)getContext()).workflowIsCompleted();
        }
    }

    /**
     * Removes a pharmacy on the server and, on success, rebuilds only the pharmacy section. In
     * check-in mode the current selection is cleared before the call, whichever pharmacy is being
     * removed.
     */
    @Override
    public void removePharmacy(OrionPharmacy pharmacyToDelete) {
        if(isEcheckinMode) {
            ((WorkflowActivity)getContext()).showSpinner();
            if (currentlySelectedPharmacy != null) {
                MedicationPharmacyCustomView selectedPharmacyCustomView = (MedicationPharmacyCustomView) pharmacyViewMappings.get(currentlySelectedPharmacy.getId());
                selectedPharmacyCustomView.unselectPharmacy();
                currentlySelectedPharmacy = null;
            }
        } else {
            MyChartFragment myChartFragment = FragmentManager.findFragment(this);
            myChartFragment.showLoadingDialog();
        }
        String csn = isEcheckinMode ? ECheckinEngine.getCheckinEngineInstance().getEpicAppointment().getCSN() : "";
        OrionApi.updatePharmacy(SHCMiscUtilities.getCurrentUserRelationshipId(), pharmacyToDelete.getId(), false, csn, 3, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                if(isEcheckinMode) {
                    ((WorkflowActivity)getContext()).hideSpinner();
                } else {
                    MyChartFragment myChartFragment = FragmentManager.findFragment(ECheckinMedicationsPage.this);
                    myChartFragment.dismissDialog();
                }

                // On failure, a server error message is shown; the selection cleared above is not
                // restored.
                if(result.getConnectionError() == null) {
                    refreshMedicationsAndPharmaciesOnPage(false);
                } else {
                    ((MyChartActivity)getContext()).displayErrorMessage(getResources().getString(R.string.shc_echeckin_remove_pharmacy_server_error_message), getResources().getString(R.string.dialog_title_we_are_sorry), false);
                }
            }
        });
    }

    /**
     * True when a pharmacy is now selected and either none was selected at first or its id
     * differs. For example, original A and current B gives true, original A and current A gives
     * false, and any null current gives false.
     */
    public boolean hasSelectedPharmacyChanged() {
        if(originalSelectedPharmacy == null && currentlySelectedPharmacy != null) {
            return true;
        } else if(originalSelectedPharmacy != null && currentlySelectedPharmacy != null) {
            return !originalSelectedPharmacy.getId().equals(currentlySelectedPharmacy.getId());
        } else {
            return false;
        }
    }

    /**
     * Always returns a new, empty ValidationResult; its only effect is to set the page state, and
     * only outside check-in once data is loaded. With refills eligible, the page is Incomplete
     * when every on-file medication already has a renewal or the patient is admitted, and Complete
     * when the session renewable list is non-empty. For example, 3 on file and 3 renewals gives
     * Incomplete, while 3 on file, 1 renewal and a session list of 2 gives Complete.
     */
    @Override
    public ValidationResult validatePage() {
        ValidationResult result = new ValidationResult();
        if(!isEcheckinMode) {
            if(medicationsAndPharmaciesOrionResponseData != null) {
                // The page is complete only when renewable medications are left in the session.
                boolean isRenewalFlowEligibleForPatient = WPUtil.allowRxRefill() && WPUtil.isFeatureEnabled("MEDSREFILL");
                if (isRenewalFlowEligibleForPatient) {
                    ArrayList<OrionPrescription> onFilePrescriptions = medicationsAndPharmaciesOrionResponseData.getPrescriptionsWithStatus(OrionPrescription.PrescriptionStatus.OnFile);
                    PatientAccess currentPatient = WPUtil.getCurrentPatient();
                    if ((onFilePrescriptions.size() == mMedicationRenewals.size() || (currentPatient != null && currentPatient.isAdmitted()))) {
                        setPageState(PageState.Incomplete);
                    } else {
                        ArrayList<OrionPrescription> pendingRenewals = (ArrayList<OrionPrescription>) Session.get("CurrentRenewableMedications");
                        if (pendingRenewals != null && !pendingRenewals.isEmpty()) {
                            setPageState(PageState.Complete);
                        } else {
                            setPageState(PageState.Incomplete);
                        }
                    }
                } else {
                    setPageState(PageState.Incomplete);
                }
            }
        }
        return result;
    }

    /**
     * Null when nothing is selected, for example after removing a pharmacy in check-in mode.
     */
    public OrionPharmacy getSelectedPharmacy() {
        return currentlySelectedPharmacy;
    }

    /**
     * Set before the refresh that follows adding a pharmacy in check-in, so that refresh selects
     * the new pharmacy.
     */
    public void setAddedPharmacyIdForECheckin(String addedPharmacy) {
        addedPharmacyIdForECheckin = addedPharmacy;
    }

    /**
     * Read only in pharmacies-only mode, where the next pharmacy rebuild selects the matching
     * pharmacy.
     */
    public void setAddedPharmacyIdForStandalone(String addedPharmacy) {
        addedPharmacyIdForStandaloneOnly = addedPharmacy;
    }

    /**
     * Stored and passed to the add-pharmacy screen on the next tap of the add-pharmacy row.
     */
    public void setUserPreferredZipcode(String zip) {
        userPreferredZipcodeForNewPharmacy = zip;
    }
}
