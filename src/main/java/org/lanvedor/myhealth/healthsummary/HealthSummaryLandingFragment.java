/*
 * Builds the Health Summary landing screen. It inflates the layout, then checks the ALLERGIES,
 * IMMUNIZATIONS and HEALTHISSUES features in turn. For each one WPUtil reports enabled, it fills
 * in that category's icon, title and summary and makes the category visible and clickable. The
 * fragment is the one click listener for all categories, and onClick uses the tapped view's id to
 * start AllergyActivity, ImmunizationsActivity or HealthIssuesActivity.
 */
package org.lanvedor.myhealth.healthsummary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.WPUtil;

/**
 * Fragment for displaying the Landing Page of the Health Summary.
 * Shows a category (icon, title and summary) for each enabled feature: Allergies, Immunizations and Health Issues.
 */
public class HealthSummaryLandingFragment extends MyChartFragment implements View.OnClickListener {

    private static final String TAG = "HealthSummaryLandingFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.health_summary_landing_fragment, container, false);

        // A disabled feature's category is left as the layout declares it; only enabled ones are
        // made visible here.
        if (WPUtil.isFeatureEnabled("ALLERGIES"))
        {
            setupCategory(view, R.id.allergies_category, R.drawable.icn_allergies, R.string.healthsummary_allergiestitle, R.string.healthsummary_allergies_summary);
        }

        if (WPUtil.isFeatureEnabled("IMMUNIZATIONS"))
        {
            setupCategory(view, R.id.immunizations_category, R.drawable.icn_immunizations, R.string.healthsummary_immunizationstitle, R.string.healthsummary_immunizations_summary);
        }

        if (WPUtil.isFeatureEnabled("HEALTHISSUES"))
        {
            setupCategory(view, R.id.health_issues_category, R.drawable.icn_healthissues, R.string.healthsummary_healthissuestitle, R.string.healthsummary_health_issues_summary);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the category containers are given this listener, so the id is always one of the
        // three below; any other id does nothing.
        if(view.getId() == R.id.allergies_category)
        {
            startActivity(new Intent(getContext(), AllergyActivity.class));
        }
        else if(view.getId() == R.id.immunizations_category)
        {
            startActivity(new Intent(getContext(), ImmunizationsActivity.class));
        }
        else if(view.getId() == R.id.health_issues_category)
        {
            startActivity(new Intent(getContext(), HealthIssuesActivity.class));

        }
    }


    /**
     * resId must name a container that holds icon_imageview, title_textview and subtitle_textview
     * children, because each one is looked up and used without a null check.
     */
    private void setupCategory(View parent_view, int resId, int iconDrawable, int titleRes, int subtitleRes){
        ViewGroup categoryView = parent_view.findViewById(resId);
        ((ImageView)categoryView.findViewById(R.id.icon_imageview)).setImageDrawable(AppCompatResources.getDrawable(getContext(), iconDrawable));
        ((TextView)categoryView.findViewById(R.id.title_textview)).setText(titleRes);
        ((TextView)categoryView.findViewById(R.id.subtitle_textview)).setText(subtitleRes);
        // The click is registered on the whole container, so onClick sees the container's id
        // (resId) and not the id of the child that was touched.
        categoryView.setOnClickListener(this);
        categoryView.setVisibility(View.VISIBLE);
    }

}
