/*
 * Shows a screen of inpatient goal cards for mobility and pain, filled from three asynchronous
 * requests made through the InpatientDataManager singleton in onViewCreated: mobility goal, fall
 * risk and pain goal. Each callback, on success or error, marks its request as answered and calls
 * displayData, which draws nothing until all three are answered. So the order in which responses
 * arrive does not matter, and the fall-risk flag is settled before the mobility card is set up.
 * Tapping a card navigates through PatientGoalsFragmentDirections and logs a page-load event. Each
 * card appears only if the current security profile grants its security point.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.inpatient.patientgoals.goalviews.MobilityStatusView;
import org.lanvedor.myhealth.inpatient.patientgoals.goalviews.PainStatusView;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientFallRisk;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionSecurityProfile;

/**
 * A fragment to display card based mobility and pain goals
 */
public class PatientGoalsFragment extends MyChartFragment {

    private MobilityStatusView mMobilityCardView;
    private PainStatusView mPainCardView;
    private TextView mErrorTextView;
    /**
     * Goals collected from the success callbacks, in the order the responses arrive. It is cleared
     * at each view creation so a recreated view does not repeat goals.
     */
    private final ArrayList<OrionInpatientGoal> mInpatientGoals = new ArrayList<>();
    /**
     * Base name given to the show-once key helper; the stored flag decides whether the fall
     * prevention agreement is shown before the mobility goal screen.
     */
    private static final String SHOW_FALL_PREVENTION_AGREEMENT_ACTIVITY = "show_fall_prevention_agreement_activity";
    private View mContentLayout;
    /**
     * True only when the fall-risk response has a risk chance above zero; passed to the mobility
     * card and to both mobility-related navigation actions.
     */
    private boolean mHasFallRisk = false;

    /**
     * Completion flags, one per request; displayData checks all three, so a failed request still
     * counts as answered and cannot block the screen.
     */
    private boolean mGotResponseForMobility = false;
    private boolean mGotResponseForPain = false;
    private boolean mGotResponseForFallRisk = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.patient_goals_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentLayout = view.findViewById(R.id.allgoals_layout);
        mErrorTextView = view.findViewById(R.id.errorView);

        // Set up mobility card view
        mMobilityCardView = view.findViewById(R.id.mobilitycard_view);
        // When the show-once preference is unset or true, the agreement screen opens first;
        // otherwise the mobility goal screen opens directly. Both receive the current fall-risk
        // flag.
        mMobilityCardView.setOnClickListener(mobilitycardview -> {
            // The default of true means a missing preference is treated as "agreement not yet
            // shown".
            if (PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getBoolean(SHCMiscUtilities.getSharedPreferenceShowOnceKey(SHOW_FALL_PREVENTION_AGREEMENT_ACTIVITY, true), true)) {
                navigateToFallPreventionAgreementFragment();
            } else {
                navigateToMobilityGoalFragment();
            }
            // The event is logged after navigating, whichever destination was chosen.
            HashMap<String, Object> mobilitygoallkeys = new HashMap<>();
            mobilitygoallkeys.put("action", "pageLoad");
            OrionApi.logEvent(OrionLogEventType.MOBILITY_GOAL, mobilitygoallkeys, null);
        });

        // Set up pain card view
        mPainCardView = view.findViewById(R.id.paincard_view);
        mPainCardView.setOnClickListener(v -> {
            navigateToPainGoalFragment();
            HashMap<String, Object> paingoallkeys = new HashMap<>();
            paingoallkeys.put("action", "pageLoad");
            OrionApi.logEvent(OrionLogEventType.PAIN_GOAL, paingoallkeys, null);
        });

        InpatientDataManager inpatientDataManager = InpatientDataManager.getInstance();

        // The flags are reset before any request starts, so a callback from these requests is
        // never mistaken for an earlier answer.
        showSpinner();
        mInpatientGoals.clear();
        mGotResponseForMobility = false;
        mGotResponseForPain = false;
        mGotResponseForFallRisk = false;

        // Mobility call
        inpatientDataManager.getMobilityGoalFromOrion(new InpatientDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                dismissSpinner();
                mGotResponseForMobility = true;

                // A null goal is skipped, so a success with no goal counts the same as an error
                // and adds no card.
                if (inpatientDataManager.getMobilityGoal() != null) {
                    mInpatientGoals.add(inpatientDataManager.getMobilityGoal());
                }
                displayData();
            }

            @Override
            public void OrionCallError() {
                dismissSpinner();
                mGotResponseForMobility = true;

                displayData();
            }
        });

        // Fall Risk call
        inpatientDataManager.getFallRiskFromOrion(new InpatientDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                // Example: a risk chance of 0 or a null result gives false; a risk chance of 1
                // gives true.
                mGotResponseForFallRisk = true;
                OrionInpatientFallRisk orionInpatientFallRisk = inpatientDataManager.getFallRisk();

                if (orionInpatientFallRisk != null && orionInpatientFallRisk.getRiskChance() > 0) {
                    mHasFallRisk = true;
                } else {
                    mHasFallRisk = false;
                }

                displayData();
            }

            @Override
            public void OrionCallError() {
                // An error is treated as no fall risk.
                mGotResponseForFallRisk = true;
                mHasFallRisk = false;

                displayData();
            }
        });

        // Pain call
        inpatientDataManager.getPainGoals(new InpatientDataManager.OrionResultListener() {
            @Override
            public void OrionCallSuccess() {
                // The spinner is dismissed by the mobility and pain callbacks only; the fall-risk
                // callbacks do not call it.
                dismissSpinner();
                mGotResponseForPain = true;

                if (inpatientDataManager.getPainGoal() != null) {
                    mInpatientGoals.add(inpatientDataManager.getPainGoal());
                }
                displayData();
            }

            @Override
            public void OrionCallError() {
                dismissSpinner();
                mGotResponseForPain = true;
                displayData();
            }
        });
    }

    /**
     * Returns at once until every flag is set, so only the last callback to arrive draws the
     * cards. An empty goal list shows the no-data message instead of the content.
     */
    protected void displayData() {
        if (mGotResponseForMobility && mGotResponseForPain && mGotResponseForFallRisk) {
            if (mInpatientGoals.size() == 0) {
                showNoDataMessage();
            } else {
                mContentLayout.setVisibility(View.VISIBLE);
                // With a null profile no card is initialized, even though the content layout has
                // just been made visible.
                OrionSecurityProfile securityProfile = SHCApplication.getCurrentSecurityProfile();

                for (OrionInpatientGoal goal : mInpatientGoals) {
                    OrionInpatientGoal.GoalType goalType = goal.getGoalType();
                    // A goal type without a case here is ignored, since the switch has no default.
                    switch (goalType) {
                        case Mobility:
                            if (securityProfile != null && securityProfile.hasSecurityPoints("INPPATIENTGOALSMOBILITY")) {
                                initializeMobilityCard(goal);
                            }
                            break;
                        case Pain:
                            if (securityProfile != null && securityProfile.hasSecurityPoints("INPPATIENTGOALSPAIN")) {
                                initializePainCard(goal);
                            }
                            break;
                    }
                }
            }
        }
    }

    private void initializePainCard(OrionInpatientGoal goal) {
        // Assumes a goal reporting the Pain type is an OrionInpatientPainGoal; any other class
        // would throw ClassCastException here.
        OrionInpatientPainGoal orionInpatientPainGoal = (OrionInpatientPainGoal) goal;

        mPainCardView.setupLayout(orionInpatientPainGoal, true);
        mPainCardView.setVisibility(View.VISIBLE);
    }

    private void initializeMobilityCard(OrionInpatientGoal goal) {
        OrionInpatientMobilityGoal orionInpatientMobilityGoal = (OrionInpatientMobilityGoal) goal;
        // The fall-risk flag is set before setupLayout, and it is final by this point because
        // displayData runs only after the fall-risk response.
        mMobilityCardView.setHasFallRisk(mHasFallRisk);
        mMobilityCardView.setupLayout(orionInpatientMobilityGoal);
        mMobilityCardView.setVisibility(View.VISIBLE);
    }

    private void showNoDataMessage() {
        // Hides the whole card area and shows the no-goals text in its place.
        mContentLayout.setVisibility(View.GONE);
        mErrorTextView.setText(R.string.no_goals_message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

    private void navigateToFallPreventionAgreementFragment() {
        NavController controller = NavHostFragment.findNavController(this);
        // The first argument is true to show the agree button on the agreement screen; the second
        // passes the fall-risk result.
        controller.navigate(PatientGoalsFragmentDirections.actionPatientGoalsFragmentToFallPreventionAgreementFragment(true, mHasFallRisk));
    }

    private void navigateToMobilityGoalFragment() {
        NavController controller = NavHostFragment.findNavController(this);
        controller.navigate(PatientGoalsFragmentDirections.actionPatientGoalsFragmentToMobilityGoalFragment(mHasFallRisk));
    }

    private void navigateToPainGoalFragment() {
        NavController controller = NavHostFragment.findNavController(this);
        controller.navigate(PatientGoalsFragmentDirections.actionPatientGoalsFragmentToPainGoalFragment());
    }
}
