package org.lanvedor.myhealth.patienteducation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

/**
 * This is used to navigate from the PatientEducationLandingFragment to the PatientEducationTitlesFragment Fragment
 */
public class PatientEducationLandingFragmentDirections
{
    /**
     * Holds only static factory methods and is not meant to be instantiated.
     */
    private PatientEducationLandingFragmentDirections()
    {
    }

    public static NavDirections actionLandingFragmentToPatientEducationTitlesFragment()
    {
        // The action carries no arguments, so the titles fragment gets an empty argument bundle.
        return new ActionOnlyNavDirections(R.id.action_landing_fragment_to_patient_education_titles_fragment);
    }
}
