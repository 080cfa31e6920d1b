package org.lanvedor.myhealth.patienteducation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

/**
 * The PatientEducationLandingFragment displays the 2 main categories:
 *      1) Assigned Education Materials
 *      2) Knowledgebase Library
 *
 *      For each category this landing page displays a category view.
 */
public class PatientEducationLandingFragment extends MyChartFragment implements View.OnClickListener
{
    private static final String TAG = "PatientEducationLandingFragment";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both categories use the same item layout and differ only in the resources passed to
        // setupCategory.
        View v = inflater.inflate(R.layout.patient_education_landing_fragment, container, false);
        setupCategory(v, R.id.assigned_education_category, R.drawable.ic_icn_assigned_ed_materials, R.string.assigned_education_title, R.string.assigned_education_summary);
        setupCategory(v, R.id.knowledgebase_library_category, R.drawable.ic_icn_healthwise_knowledgebase_library, R.string.knowledgebase_library_title, R.string.knowledgebase_library_summary);
        return v;
    }

    /**
     * this is used to set up a category in the PatientEducationLandingFragment.
     * we will have a category view for the Assigned Education Materials and the Knowledgebase Library
     * for each category we want to display an icon and a title and a summary.
     *
     * @param view the view
     * @param id the Category id
     * @param icon res id of the icon drawable
     * @param title res id of the title
     * @param summary res id of the summary
     */
    private void setupCategory(View view, @IdRes int id, @DrawableRes int icon, @StringRes int title, @StringRes int summary)
    {
        // id must name a ViewGroup in this layout that contains icon_imageview, title_textview and
        // subtitle_textview. Otherwise the lookups return null and the calls below fail.
        ViewGroup categoryView = view.findViewById(id);
        ((ImageView)categoryView.findViewById(R.id.icon_imageview)).setImageDrawable(AppCompatResources.getDrawable(requireActivity(), icon));
        ((TextView)categoryView.findViewById(R.id.title_textview)).setText(title);
        ((TextView)categoryView.findViewById(R.id.subtitle_textview)).setText(summary);
        // One listener serves both categories. onClick tells them apart by view id, so the ids
        // passed here must be the ones checked there.
        categoryView.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Handles navigation for the 2 Patient Education categories using the following Ids:
     *      R.id.assigned_education_category => Navigate to the patient education titles fragment
     *      R.id.knowledgebase_library_category => Navigate to default browser
     */
    @Override
    public void onClick(View view)
    {
        // Clicks from any other view are ignored.
        if (view.getId() == R.id.assigned_education_category)
        {
            NavDirections action = PatientEducationLandingFragmentDirections.actionLandingFragmentToPatientEducationTitlesFragment();
            // The action id must be reachable from the current destination of the nav controller,
            // or navigate throws IllegalArgumentException.
            NavHostFragment.findNavController(this).navigate(action);
        }
        else if (view.getId() == R.id.knowledgebase_library_category)
        {
            //go to https://www.healthwise.net/stanford in default browser
            Uri uri = Uri.parse("https://www.healthwise.net/stanford");
            // The implicit ACTION_VIEW intent opens the page in whichever app handles web links,
            // outside the navigation graph.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);
        }
    }
}
