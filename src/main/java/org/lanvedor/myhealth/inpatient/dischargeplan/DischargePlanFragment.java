/*
 * Shows a patient's inpatient discharge plan: title, description, a step picture, transport
 * details, a "what you should know" list, and a button leading to a more detailed screen.
 * onViewCreated finds the views, shows a spinner and observes the plan LiveData from
 * DischargePlanViewModel. Each emitted value hides the spinner and either fills the screen through
 * showData or, when it is null, shows the error view. showData clears the dynamic containers
 * before adding rows, so a repeated emission rebuilds them instead of appending. The Learn More
 * button passes the current plan to the next screen through DischargePlanFragmentDirections.
 */
package org.lanvedor.myhealth.inpatient.dischargeplan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlan;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlanDetail;

public class DischargePlanFragment extends MyChartFragment {

    private ScrollView mScrollView;

    private TextView mTitleTextView, mDescriptionTextView;
    private ImageView mStepImageView;

    private ViewGroup mDischargeDetailsLayout;
    private TextView mWhenUpdatedTextView;
    private LinearLayout mTransportIconsLayout;
    private LinearLayout mTransportLabelsLayout;
    private TextView mWarningTextView;

    private LinearLayout mWhatYouShouldKnowLayout;

    private Button mLearnMoreButton;

    private TextView mErrorView;

    /**
     * The last plan delivered by the LiveData; both showData and the Learn More click read it.
     */
    private OrionInpatientDischargePlan mDischargePlan;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.inpatient_discharge_plan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mScrollView = view.findViewById(R.id.scrollview);
        mTitleTextView = view.findViewById(R.id.title_textview);
        mDescriptionTextView = view.findViewById(R.id.description_textview);
        mStepImageView = view.findViewById(R.id.step_imageview);
        mDischargeDetailsLayout = view.findViewById(R.id.discharge_details_layout);
        mWhenUpdatedTextView = view.findViewById(R.id.when_updated_textview);
        mTransportIconsLayout = view.findViewById(R.id.transport_icons_layout);
        mTransportLabelsLayout = view.findViewById(R.id.transport_labels_layout);
        mWarningTextView = view.findViewById(R.id.discharge_details_warning_textview);
        mWhatYouShouldKnowLayout = view.findViewById(R.id.what_you_should_know_layout);
        mLearnMoreButton = view.findViewById(R.id.learn_more_button);
        mErrorView = view.findViewById(R.id.error_textview);

        // The spinner stays up until the first emission; the observer dismisses it on every value,
        // including null.
        showSpinner();
        // Scoping the view model to this fragment lets it outlive configuration changes, so a
        // recreated view observes the same LiveData and gets its latest value straight away.
        DischargePlanViewModel dischargePlanViewModel =
                new ViewModelProvider(this).get(DischargePlanViewModel.class);
        LiveData<OrionInpatientDischargePlan> orionInpatientDischargePlanLiveData =
                dischargePlanViewModel.getOrionInpatientDischargePlanLiveData();

        // getViewLifecycleOwner ties the observer to the view, so it is removed when the view is
        // destroyed and never writes to views that no longer exist.
        orionInpatientDischargePlanLiveData.observe(getViewLifecycleOwner(), orionInpatientDischargePlan -> {
            dismissSpinner();
            mDischargePlan = orionInpatientDischargePlan;
            if (mDischargePlan != null) {
                showData();
            } else {
                showErrorMessage();
            }
        });
    }

    private void showData() {
        // Guards direct calls; when called from the observer the plan is already non-null.
        if (mDischargePlan == null) {
            showErrorMessage();
            return;
        }
        mScrollView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        mTitleTextView.setText(mDischargePlan.getTitle());
        mDescriptionTextView.setText(mDischargePlan.getDescription());
        // Picks a drawable by name from the step number: step 3 looks up "ic_discharge_step_3".
        // getIdentifier returns 0 when no drawable has that name.
        mStepImageView.setImageResource(
                getResources().getIdentifier(
                        "ic_discharge_step_" + mDischargePlan.getStep(), "drawable", requireActivity().getPackageName()));

        // Cleared first because append adds to the existing text, which would otherwise pile up on
        // each emission.
        mWhenUpdatedTextView.setText("");
        mWhenUpdatedTextView.append("Updated: ");
        // lastUpdated is a numeric string; Long.parseLong throws NumberFormatException for
        // anything else, including null or empty.
        mWhenUpdatedTextView.append(SHCDateUtils.formatDateTime(Long.parseLong(mDischargePlan.getLastUpdated())));
        // The icon row and the label row are rebuilt from scratch; each present field adds one
        // child to each layout, so the two rows stay in step.
        mTransportIconsLayout.removeAllViews();
        mTransportLabelsLayout.removeAllViews();
        String transportType = mDischargePlan.getTransportType();
        String transportDestination = mDischargePlan.getTransportDestination();
        // The details block is hidden only when both type and destination are null or empty.
        if (TextUtils.isEmpty(transportType) && TextUtils.isEmpty(transportDestination)) {
            // hide discharge details
            mDischargeDetailsLayout.setVisibility(View.GONE);
        }
        else {
            mDischargeDetailsLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(transportType)) {
                // Inflated with a null parent, so the item gets its layout params from addView
                // below; that is why the params are read and changed only after adding.
                ImageView transportIcon = new ImageView(requireContext());
                View transportItem = LayoutInflater.from(requireContext())
                        .inflate(R.layout.discharge_details_transport_item, null);
                TextView tvTransportItem = transportItem.findViewById(R.id.item_textview);
                tvTransportItem.setText(beautify(transportType));

                Drawable iconDrawable = getResources().getDrawable(R.drawable.icn_ride);
                iconDrawable.setTint(getResources().getColor(R.color.shcPrimaryGray));
                transportIcon.setImageDrawable(iconDrawable);

                mTransportIconsLayout.addView(transportIcon);
                mTransportLabelsLayout.addView(transportItem);

                LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) transportIcon.getLayoutParams();
                iconLp.gravity = Gravity.CENTER_VERTICAL;
                // Zero width with weight 1 splits the row evenly: with both type and destination
                // present, each icon and each label takes half the width, so icon n lines up with
                // label n.
                iconLp.width = 0;
                iconLp.weight = 1;
                LinearLayout.LayoutParams labelLp = (LinearLayout.LayoutParams) transportItem.getLayoutParams();
                // Labels fill the row height, while icons are centered vertically instead.
                labelLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                labelLp.width = 0;
                labelLp.weight = 1;
            }

            if (!TextUtils.isEmpty(transportDestination)) {
                ImageView transportIcon = new ImageView(requireContext());
                View transportItem = LayoutInflater.from(requireContext())
                        .inflate(R.layout.discharge_details_transport_item, null);
                TextView tvTransportItem = transportItem.findViewById(R.id.item_textview);
                tvTransportItem.setText(beautify(transportDestination));

                Drawable iconDrawable = getResources().getDrawable(R.drawable.icn_location);
                iconDrawable.setTint(getResources().getColor(R.color.shcPrimaryGray));
                transportIcon.setImageDrawable(iconDrawable);

                mTransportIconsLayout.addView(transportIcon);
                mTransportLabelsLayout.addView(transportItem);

                LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) transportIcon.getLayoutParams();
                iconLp.gravity = Gravity.CENTER_VERTICAL;
                iconLp.width = 0;
                iconLp.weight = 1;
                LinearLayout.LayoutParams labelLp = (LinearLayout.LayoutParams) transportItem.getLayoutParams();
                labelLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                labelLp.width = 0;
                labelLp.weight = 1;
            }
        }

        // ResourcesCompat resolves the drawable against the current theme before it is tinted
        // green for the warning line.
        Drawable exclamationIcon = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_exclamation, requireContext().getTheme());
        exclamationIcon.setTint(getResources().getColor(R.color.shcGreen, requireContext().getTheme()));
        mWarningTextView.setCompoundDrawablesWithIntrinsicBounds(exclamationIcon, null, null, null);

        mWhatYouShouldKnowLayout.removeAllViews();
        // Adds one row per plan detail, each with its text and a gray-tinted icon chosen by
        // getIconId; an empty array leaves the section empty.
        for (int i = 0; i < mDischargePlan.getPlanDetails().length; i++) {
            OrionInpatientDischargePlanDetail planDetail = mDischargePlan.getPlanDetails()[i];
            View row = LayoutInflater.from(requireContext())
                    .inflate(R.layout.mobility_plan_row, null);

            TextView planItemTextView = row.findViewById(R.id.tv_mobility_plan_item);
            planItemTextView.setText(planDetail.getText());

            int iconId = getIconId(planDetail.getIconUrl());
            Drawable planItemIcon = ResourcesCompat.getDrawable(getResources(), iconId, requireContext().getTheme());
            planItemIcon.setTint(getResources().getColor(R.color.shcPrimaryGray, requireContext().getTheme()));
            planItemTextView.setCompoundDrawablesWithIntrinsicBounds(planItemIcon, null, null, null);

            mWhatYouShouldKnowLayout.addView(row);
        }

        // The lambda reads mDischargePlan when tapped, so it passes whichever plan was delivered
        // last; the Directions constructor throws if that value is null.
        mLearnMoreButton.setOnClickListener(view -> {
            NavHostFragment.findNavController(this).navigate(
                    DischargePlanFragmentDirections.actionDischargePlanFragmentToDischargePlanLearnMoreFragment(mDischargePlan));
        });
    }

    private void showErrorMessage() {
        mScrollView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a semicolon list into a comma list, e.g. "Car;Home" becomes "Car, Home"; a string that
     * already holds a comma is returned untouched, even if it also holds semicolons.
     */
    private String beautify(String s) {
        if (s.contains(",")) {
            return s;
        }
        return s.replaceAll(";", ", ");

    }

    /**
     * Maps a plan detail's icon name to a drawable; the match is exact and case-sensitive, and any
     * other name falls back to the generic plan icon. A null name makes the String switch throw
     * NullPointerException.
     */
    private int getIconId(String iconName) {
        int iconId;
        switch (iconName) {
            case "jewelry":
                iconId = R.drawable.jewelry;
                break;
            case "staff":
                iconId = R.drawable.staff;
                break;
            case "walkAssistance":
                iconId = R.drawable.walk_assistance;
                break;
            case "meds":
                iconId = R.drawable.meds;
                break;
            case "clock":
                iconId = R.drawable.clock;
                break;
            case "hand":
                iconId = R.drawable.hand;
                break;
            case "questionBubble":
                iconId = R.drawable.question_bubble;
                break;
            default:
                iconId = R.drawable.plan;
                break;
        }
        return iconId;
    }
}
