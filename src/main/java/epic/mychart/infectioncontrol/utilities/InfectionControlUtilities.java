package epic.mychart.infectioncontrol.utilities;

import epic.mychart.infectioncontrol.models.CovidStatus;
import epic.mychart.utilities.WPUtil;

import java.io.Serializable;

/**
 * Utilities for the InfectionControl Module.
 */
public class InfectionControlUtilities
{
    /**
     * Distinguishes the two kinds of health card a CovidStatus can offer.
     */
    public enum HealthCardType implements Serializable
    {
        VACCINE,
        TEST_RESULT
    }

    public final static String FEATURE_LAB_DETAILS = "LABDETAILS";
    public final static String FEATURE_IMMUNIZATIONS = "IMMUNIZATIONS";

    /**
     * Determines if the given CovidStatus can display Vaccination health cards
     *
     * @param covidStatus the CovidStatus used to determine card display
     * @return true if the given CovidStatus can display Vaccination health cards, false if not
     */
    public static boolean canShowVaccHealthCards(CovidStatus covidStatus)
    {
        // Requires both the IMMUNIZATIONS feature and the status flag. A null covidStatus throws
        // NullPointerException after the feature lookup.
        boolean isWpEnabled = WPUtil.isFeatureEnabled(FEATURE_IMMUNIZATIONS);
        return covidStatus.vaccHealthCardAvailable() && isWpEnabled;
    }

    /**
     * Determines if the given CovidStatus can display Test Result health cards
     *
     * @param covidStatus the CovidStatus used to determine card display
     * @return true if the given CovidStatus can display Test Result health cards, false if not
     */
    public static boolean canShowTestHealthCards(CovidStatus covidStatus)
    {
        // Requires both the LABDETAILS feature and the status flag. A null covidStatus throws here
        // too.
        boolean isWpEnabled = WPUtil.isFeatureEnabled(FEATURE_LAB_DETAILS);
        return covidStatus.testHealthCardAvailable() && isWpEnabled;
    }
}
