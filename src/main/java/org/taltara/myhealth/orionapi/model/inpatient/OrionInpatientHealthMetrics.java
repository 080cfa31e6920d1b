/*
 * Holds an inpatient's primary problem text and the array of lab result groups read from the
 * 'healthmetrics' key; both are set once in init() and returned by getters.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

/**
 * Contains the health metrics of an inpatient, incl. primary problem and lab results.
 */
public class OrionInpatientHealthMetrics extends OrionModelExtended {

     String                         primaryProblem;
     /**
      * Each element is one named test with all its readings, as built by
      * OrionInpatientLabResultGroup.
      */
     OrionInpatientLabResultGroup[] healthmetrics;

    @Override
    protected void init() {

        primaryProblem  = ((String) getValue("primaryProblem", String.class));
        healthmetrics   = getOrionModelArray(OrionInpatientLabResultGroup.class, "healthmetrics");
    }

    public OrionInpatientLabResultGroup[] getHealthmetrics() {
        return healthmetrics;
    }

    public String getPrimaryProblem() {
        return primaryProblem;
    }

}
