/*
 * Describes one lab test over time: its name, units, reference range, flags, an education link and
 * every reading as OrionInpatientLabResult entries. init() reads the numbers and replaces a null
 * highest or rangeHigh with Double.MAX_VALUE and a null lowest or rangeLow with Double.MIN_VALUE.
 * The helper methods then answer display questions from these fields, such as which reading is
 * latest and whether range numbers or an education link exist.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientLabResultGroup extends OrionModelExtended {

     String name;
     String referenceRange;
     String units;
     String lastRecorded;
     boolean isImportant;
     boolean isGraphable;

     double highest;
     double lowest;
     double rangeHigh;
     double rangeLow;

     OrionInfoEducation education;
     OrionInpatientLabResult[] allReadings;

    @Override
    protected void init() {

        // Unlike the other strings, name is read without a type argument and only cast.
        name            = (String)  getValue("name");

        // Null values fall back to sentinels checked in hasHighLowRangeNumbers()
        highest         = getJSONObject().isNull("highest") ? Double.MAX_VALUE : ((double) getValue("highest"));
        lowest          = getJSONObject().isNull("lowest") ? Double.MIN_VALUE : ((double) getValue("lowest"));
        rangeHigh       = getJSONObject().isNull("rangeHigh") ? Double.MAX_VALUE : ((double) getValue("rangeHigh"));
        rangeLow        = getJSONObject().isNull("rangeLow") ? Double.MIN_VALUE : ((double) getValue("rangeLow"));



        referenceRange  = (String)  getValue("referenceRange", String.class);
        units           = (String)  getValue("units", String.class);
        lastRecorded    = (String)  getValue("lastRecorded", String.class);

        isImportant     = (Boolean) getValue("isImportant", Boolean.class);
        isGraphable     = (Boolean) getValue("isGraphable", Boolean.class);

        education       = getOrionModel(OrionInfoEducation.class, "education");
        allReadings     = getOrionModelArray(OrionInpatientLabResult.class, "allReadings");
    }

    // Get the latest lab result
    public OrionInpatientLabResult getLatestTestResult() {
        // Takes the last element of allReadings as the latest, so the readings must be non-empty
        // and in time order; an empty array throws ArrayIndexOutOfBoundsException.
        return allReadings[allReadings.length - 1];
    }

    // Returns true if the lab result has an education url
    public boolean hasEducation () {
        // False when there is no education object or its URL is the empty string.
        return education != null && !education.getURL().equals("") ? true : false;
    }

    // Returns true if the reference range is set and differs from the units
    public boolean hasReferenceRange() {
        // For example a referenceRange of '3.5-5.0' with units 'mmol/L' gives true, while an empty
        // range or one equal to the units string gives false.
        return !referenceRange.equals("") && !referenceRange.equals(units);
    }

    public OrionInpatientLabResult[] getAllReadings() { return allReadings; }

    public OrionInfoEducation getEducation () {
        return education;
    }
    public double getHighest() { return highest; }
    public String getLastRecorded() { return lastRecorded; }
    public double getLowest() { return  lowest; }
    public String getName () { return name; }
    public double getRangeHigh() {return rangeHigh;}
    public double getRangeLow() {return rangeLow;}
    public String getReferenceRange() { return referenceRange; }
    public String getUnits() { return units; }

    public boolean hasHighLowRangeNumbers() {
        // True only when both rangeHigh and rangeLow were non-null in the JSON; highest and lowest
        // are not checked here.
        return rangeHigh != Double.MAX_VALUE && rangeLow != Double.MIN_VALUE;
    }

    public boolean isGraphable() { return isGraphable; }
    public boolean isImportant() { return isImportant; }
}
