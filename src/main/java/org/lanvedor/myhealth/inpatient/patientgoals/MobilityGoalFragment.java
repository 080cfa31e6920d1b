/*
 * Shows the patient's current mobility goal: the level name, completion status and last update
 * time, a step tracker with one step per mobility level, the list of mobility plan items and an
 * assistance note. onViewCreated reads the goal from the InpatientDataManager instance and the
 * hasFallRisk navigation argument, fills mSteps and hands the steps to the tracker view. Tapping a
 * tracker step other than the current one calls onButtonTouched, which reads mSteps to show a
 * callout. The learn more button opens the mobility level screen and the info menu item opens the
 * fall prevention agreement.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHCColorIndicatorView;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;

import org.lanvedor.myhealth.futureappointmentviews.SHCShadowTrackerView;
import org.lanvedor.myhealth.futureappointmentviews.SHCTrackerView;
import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.model.SHCWorkflowStepDescriptor;
import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityLevel;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityPlanItem;

/**
 * Fragment that shows the patient's current mobility goal, its levels and the mobility plan.
 */
public class MobilityGoalFragment extends MyChartFragment implements SHCTrackerView.OnStepButtonTouchedListener {
    /**
     * Kept as a field because onButtonTouched compares the tapped step with the tracker's current
     * step.
     */
    private SHCTrackerView mMobilityLevelView;
    /**
     * Filled in onViewCreated and indexed by step number in onButtonTouched; each descriptor's
     * position equals its step index.
     */
    private final ArrayList<SHCWorkflowStepDescriptor> mSteps = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not invoked and the info item does not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mobility_goal_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The goal is used without a null check, so the data manager must already hold it when
        // this screen is shown.
        final OrionInpatientMobilityGoal mobilityGoal = InpatientDataManager.getInstance().getMobilityGoal();

        final FragmentActivity activity = requireActivity();
        activity.setTitle(mobilityGoal.getCurrentLevelName());

        TextView fallRiskTextView = view.findViewById(R.id.fall_risk_textview);
        // hasFallRisk only reveals the fall risk notice; when it is false, the view keeps the
        // visibility the layout gives it.
        boolean hasFallRisk = MobilityGoalFragmentArgs.fromBundle(requireArguments()).getHasFallRisk();
        if (hasFallRisk) {
            fallRiskTextView.setVisibility(View.VISIBLE);
        }

        TextView currentLevelNameTextView = view.findViewById(R.id.tv_current_level_name);
        currentLevelNameTextView.setText(mobilityGoal.getCurrentLevelName());

        SHCColorIndicatorView mobilityStatusColorView = view.findViewById(R.id.view_mobility_status_indicator);
        TextView mobilityStatusTextView = view.findViewById(R.id.tv_mobility_status);
        // A completed goal gets a green indicator and the completed text; any other goal is shown
        // as in progress in yellow.
        if (mobilityGoal.isCompleted()) {
            mobilityStatusColorView.setColor(getResources().getColor(R.color.shcGreen));
            mobilityStatusTextView.setText(getString(R.string.mobility_goal_status_completed));
        } else {
            mobilityStatusColorView.setColor(getResources().getColor(R.color.shcYellow));
            mobilityStatusTextView.setText(getString(R.string.mobility_goal_status_in_progress));
        }

        TextView whenUpdatedTextView = view.findViewById(R.id.tv_when_updated);
        whenUpdatedTextView.append("Updated: ");
        // getUpdatedTime must return text that parses as a long, which is then formatted as day of
        // week, date and time; any other text throws NumberFormatException.
        whenUpdatedTextView.append(SHCDateUtils.formatDayOfWeekDateTime(Long.parseLong(mobilityGoal.getUpdatedTime())));

        // The tracker view showing the mobility levels.
        mMobilityLevelView = view.findViewById(R.id.view_mobility_level);
        // The shadow view for the tracker view.
        SHCShadowTrackerView mobilityLevelShadowView = view.findViewById(R.id.view_mobility_level_shadow);

        // One step per mobility level, with its icon, name and description.
        mSteps.clear();
        // Step i is built from level i, so the tracker's steps follow the order of the goal's
        // levels array.
        for (int i = 0; i < mobilityGoal.getMobilityLevels().length; i++) {
            final OrionInpatientMobilityLevel mobilityLevel = mobilityGoal.getMobilityLevels()[i];

            SHCWorkflowStepDescriptor step = new SHCWorkflowStepDescriptor(i);
            step.iconId = PatientGoalsUtil.getIconId(mobilityLevel.getIcon());
            step.stepStatusIconId = R.drawable.ic_check;
            step.title = mobilityLevel.getName();
            step.message = mobilityLevel.getDescription();
            mSteps.add(step);
        }

        mMobilityLevelView.setListener(this);
        mMobilityLevelView.setMode(SHCTrackerView.SHCTrackerViewMode.SIMPLE);
        // Subtracting one turns the goal's current level into the zero-based step index used
        // above: a current level of 3 selects step 2, the third entry in the levels array.
        mMobilityLevelView.setCurrentWorkflow(mobilityGoal.getCurrentLevel() - 1);
        mMobilityLevelView.renderWorkflowSteps(mSteps);
        // The shadow view gets the same step count as the tracker.
        mobilityLevelShadowView.setNumOfSteps(mSteps.size());

        LinearLayout mobilityPlanLayout = view.findViewById(R.id.layout_mobility_plan);
        // One row is inflated for each plan item and appended in array order; each row shows the
        // item's description with its icon at the start, tinted primary gray.
        for (int i = 0; i < mobilityGoal.getMobilityPlan().getItems().length; i++) {
            final OrionInpatientMobilityPlanItem mobilityPlanItem = mobilityGoal.getMobilityPlan().getItems()[i];

            View planItemView = LayoutInflater.from(requireContext()).inflate(R.layout.mobility_plan_row, null);

            TextView mobilityPlanItemTextView = planItemView.findViewById(R.id.tv_mobility_plan_item);
            mobilityPlanItemTextView.setText(mobilityPlanItem.getDescription());
            // The icon resource comes from PatientGoalsUtil, as it does for the level steps.
            @SuppressWarnings("deprecation") Drawable start = ResourcesCompat.getDrawable(getResources(), PatientGoalsUtil.getIconId(mobilityPlanItem.getIcon()), requireActivity().getTheme());
            start.setTint(requireContext().getColor(R.color.shcPrimaryGray));
            mobilityPlanItemTextView.setCompoundDrawablesWithIntrinsicBounds(start, null, null, null);

            mobilityPlanLayout.addView(planItemView);
        }

        Button learnMoreButton = view.findViewById(R.id.learn_more_button);
        learnMoreButton.setOnClickListener(
                v -> navigateToMobilityLevelFragment()
        );

        TextView assistanceInfoTextView = view.findViewById(R.id.tv_assistance_info);
        // The assistance note comes from an HTML string resource, so its markup is rendered rather
        // than shown as plain text.
        assistanceInfoTextView.setText(Html.fromHtml(getString(R.string.mobility_goal_attention_dialog_message)));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.mobility_goal_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the info item is handled here; every selection is still passed to super, and
        // super's result is returned.
        if (item.getItemId() == R.id.action_info) {
            navigateToFallPreventionAgreementFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onButtonTouched(int step, View stepButtonView) {
        // For any step other than the current one, show a callout that describes the step.
        if (step != mMobilityLevelView.getCurrentWorkflow()) {
            // step is an index into mSteps, which holds one descriptor per level in the order the
            // tracker was rendered.
            final SHCWorkflowStepDescriptor stepDescription = mSteps.get(step);
            // The callout is anchored to the tapped step's button view and shows no title image.
            new SHCMessageDialog.Builder(requireContext())
                    .setTitle(stepDescription.title)
                    .setMessage(stepDescription.message)
                    .showTitleImage(false)
                    .setDialogType(SHCMessageDialog.DialogType.Callout)
                    .create()
                    .showCallout(stepButtonView);
        }
    }

    private void navigateToMobilityLevelFragment() {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(MobilityGoalFragmentDirections.actionMobilityGoalFragmentToMobilityLevelFragment());
    }

    private void navigateToFallPreventionAgreementFragment() {
        final NavController navController = NavHostFragment.findNavController(this);
        // Both arguments are false; when the agreement screen receives showAgreeButton as false,
        // it hides its agree button and registers no scroll listeners.
        navController.navigate(MobilityGoalFragmentDirections.actionMobilityGoalFragmentToFallPreventionAgreementFragment(false, false));
    }
}
